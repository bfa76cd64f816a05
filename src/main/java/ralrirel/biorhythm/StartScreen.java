/*
 * Shows a splash image for three seconds, after which a Timer task switches to a newly built
 * PersonList. Cancel stops that task and ends the program.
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

/**
 * Splash screen.<BR>
 * <BR>
 * Shows the splash image and switches to the person list after three seconds.<BR>
 */
class StartScreen extends Canvas implements CommandListener {
  Image splashImage = null;
  TimerTask timerTask;
  Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

  StartScreen() {
    try {
      splashImage = Image.createImage("/splash.png");
    } catch (Exception e) {}

    new Timer().schedule(timerTask = new TimerTask() {
      public void run() {
        Biorhythm.show(new PersonList());
      }
    }, 3000);

    addCommand(new Command("Cancel", Command.BACK, 1));
    setCommandListener(this);
  }

  public void paint(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());

    // Tall screens get the whole image centered. Shorter ones show only a 101-pixel band of it,
    // clipped and centered vertically. The clip is then reset so that the outlined text can be
    // drawn in the bottom-right corner.
    if (getHeight() >= 113) {
      g.drawImage(splashImage, (getWidth() - splashImage.getWidth()) / 2, (getHeight() - splashImage.getHeight()) / 2,
          Graphics.TOP | Graphics.LEFT);
    } else {
      int h = 101;
      g.setClip(0, (getHeight() - h) / 2, getWidth(), h);
      g.drawImage(splashImage, 0, (getHeight() - h) / 2, Graphics.TOP | Graphics.LEFT);

      g.setColor(0x2147AD);
      g.setClip(0, 0, getWidth(), getHeight());

      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      drawOutlinedText(g, "www.northwind.example", getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
    // Drawing the text in white at the eight one-pixel offsets and then in blue on top gives it a
    // white outline that keeps it readable over the image.
    g.setColor(0xFFFFFF);
    g.drawString(text, x - 1, y + 1, anchor);
    g.drawString(text, x - 1, y - 1, anchor);
    g.drawString(text, x + 1, y - 1, anchor);
    g.drawString(text, x + 1, y + 1, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.setColor(0x2147AD);
    g.drawString(text, x, y, anchor);
  }

  public void commandAction(Command c, Displayable d) {
    // Cancelling first keeps the timer from switching to the person list while the program is
    // being destroyed.
    timerTask.cancel();
    Biorhythm.instance.destroyApp(true);
  }
}
