/*
 * Shows a splash screen with an optional image and outlined title lines. A timer then replaces it
 * with the PersonList screen after 3000 ms. Cancel cancels that timer task and ends the
 * application, so the scheduled switch does not run afterwards.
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

class SplashCanvas extends Canvas implements CommandListener {

	static String[] lines={"Biorhythm","Calculator","","by Sampleware"};

	TimerTask splashTimer;

	Image splashImage=null;

	SplashCanvas() {

		// A missing or unreadable image leaves splashImage null, and the error is ignored.
		try {
			splashImage = Image.createImage("/splash.png");
		}
		catch (Exception e) { }

		(new Timer()).schedule(splashTimer=new TimerTask() {
			public void run() {
				Biorhythm.show(new PersonList());
			}
		},3000);
		addCommand(new Command("Cancel",Command.BACK,1));
		setCommandListener(this);
	}

	public void paint(Graphics g) {

		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());

		// The image is centred as if it were 100 by 100 pixels. For example, on a 240x320 screen
		// its top-left corner is at (70,110).
		g.drawImage(splashImage, (getWidth()-100)/2,(getHeight()-100)/2,Graphics.TOP | Graphics.LEFT);

		g.setColor(0x101010);
		Font f=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		g.setFont(f);
		// Places the text block so that all lines together are vertically centred. With 4 lines of
		// a 20-pixel font on a 320-pixel screen, y is (320-80)/2 = 120.
		int y=(getHeight()-lines.length*f.getHeight())/2;
		for (int j=0; j<lines.length; j++) {
			drawOutlinedString(g,lines[j],getWidth()/2,y+j*f.getHeight(),Graphics.TOP | Graphics.HCENTER);
		}
	}

	// Draws white text with a one-pixel black outline
	static void drawOutlinedString(Graphics g,String s, int x, int y, int anchor) {

		g.setColor(0x000000);
		g.drawString(s,x-1,y+1,anchor);
		g.drawString(s,x-1,y-1,anchor);
		g.drawString(s,x+1,y-1,anchor);
		g.drawString(s,x+1,y+1,anchor);
		g.drawString(s,x+1,y,anchor);
		g.drawString(s,x-1,y,anchor);
		g.drawString(s,x,y+1,anchor);
		g.drawString(s,x,y-1,anchor);

		g.setColor(0xffffff);
		g.drawString(s,x,y,anchor);
	}

	public void commandAction(Command c, Displayable d) {
		splashTimer.cancel();
		Biorhythm.instance.destroyApp(true);
	}
}
