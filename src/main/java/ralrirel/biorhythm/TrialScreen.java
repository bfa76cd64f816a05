package ralrirel.biorhythm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** Form showing the number of trial launches left */
public class TrialScreen extends Form implements CommandListener, Runnable{
  Command launchCommand = new Command("Launch", Command.OK, 1);

  TrialScreen() {
    super("Biorhythm");
    addCommand(new Command("Exit", Command.BACK, 2));
    setCommandListener(this);
    // Clamped at zero, so a launchCount of 12 shows "0" rather than "-2".
    append(String.valueOf(Math.max(0, 10-Biorhythm.launchCount)));
    append(" trial launches left. Get the full version at www.vendor.example. The developer appreciates your support.\n");
    // From 11 launches on, the prompt is left out and run() offers no 'Launch', only 'Exit'.
    if (Biorhythm.launchCount>=11) return;
    append("\nPlease select 'Launch' to start.");
  }
  public void commandAction(Command c, Displayable s) {
    if (c.getCommandType()==Command.OK) {
      // The count is saved before the start screen is shown, so the launch is recorded even if the
      // app is closed right after.
      Biorhythm.launchCount++;
      Biorhythm.saveData(false);
      Biorhythm.show(new StartScreen());
    } else {
      // Any command other than OK exits the application.
      Biorhythm.instance.destroyApp(true);
    }
  }

  /** 
  *    load the chart and list images, then offer the launch command while trial launches are left
  */
  public void run() {
    // 'Launch' is added only after the images are loaded, so it cannot be chosen earlier.
    BiorhythmCanvas.loadImages();
    PersonList.loadImages();
    if (Biorhythm.launchCount<11) addCommand(launchCommand);
  };
}
