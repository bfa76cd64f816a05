/*
 * Full-screen splash canvas that switches to the main menu after 3 seconds through a Timer. Cancel
 * stops the timer and exits the app. paint picks a layout by screen height, and drawOutlinedText
 * draws the site text with a white outline for the shorter layout.
 */
package ralrirel.biorhythm;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements CommandListener {
	public Image splashImage = null;
	
	public Font font;
	
	public TimerTask task;
	
	public SplashScreen () {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);		
		try {
			splashImage = Image.createImage("/splash.png");
		}
		catch (Exception e) {}
		// The task is kept in a field so commandAction can cancel it.
		new Timer ().schedule(task = new TimerTask () {
			public void run () {
				Biorhythm.show (new MainMenu ());
			}
		}, 3000);
		addCommand(new Command ("Cancel", Command.BACK, 1));
		setCommandListener(this);
	}
	
	public void paint (Graphics g) {
		g.setColor (0xffffff);
		g.fillRect (0,0,getWidth(),getHeight());		
		// Screens at least 113 pixels tall show the whole image centred.
		if (getHeight() >= 113)
			g.drawImage(splashImage, (getWidth()-splashImage.getWidth())/2, (getHeight()-splashImage.getHeight())/2, Graphics.TOP | Graphics.LEFT);
		else
		{
			// Shorter screens show a 101-pixel-high band, vertically centred; for a height of 80
			// its top is (80-101)/2 = -10.
			int clipHeight = 101;
			g.setClip (0,(getHeight()-clipHeight)/2,getWidth(),clipHeight);
			g.drawImage(splashImage, 0, (getHeight()-clipHeight)/2, Graphics.TOP | Graphics.LEFT);
			g.setColor (0x2147AD);
			// The clip is reset so the text can be drawn anywhere on the screen.
			g.setClip (0, 0,getWidth(),getHeight());
			g.setFont (Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			drawOutlinedText (g, "www.samplesoft.example", getWidth()-2, getHeight()-2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	/**
	 * Draws the string in white at all eight one-pixel neighbours and then in blue at the centre,
	 * which gives a one-pixel white outline.
	 */
	public static void drawOutlinedText (Graphics g, String s, int x, int y, int anchor) {
		g.setColor (0xffffff);
		g.drawString (s, x-1, y+1, anchor);
		g.drawString (s, x-1, y-1, anchor);
		g.drawString (s, x+1, y-1, anchor);
		g.drawString (s, x+1, y+1, anchor);
		g.drawString (s, x+1, y, anchor);
		g.drawString (s, x-1, y, anchor);
		g.drawString (s, x, y+1, anchor);
		g.drawString (s, x, y-1, anchor);
		g.setColor (0x2147AD);		
		g.drawString (s, x, y, anchor);
	}
	
	public void commandAction(Command c, Displayable dis) {
		// Cancelling first stops the timer from showing the main menu after the app has been asked
		// to exit.
		task.cancel();
		Biorhythm.instance.destroyApp(true);
	}	
}
