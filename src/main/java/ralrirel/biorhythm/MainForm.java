/*
 * Builds the opening form, which shows the launches left from the shared Biorhythm.launchCount
 * and, while launches are allowed, loads the chart and list images on a background thread.
 * Choosing Launch increments and saves that count, then shows the splash screen. Any other command
 * ends the application.
 */
package ralrirel.biorhythm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class MainForm extends Form implements CommandListener, Runnable {

	Command launchCommand = new Command("Launch",Command.OK,1);
	static final boolean LAUNCH_ENABLED = true;

	MainForm() {
		super("Biorhythm");
		addCommand(new Command("Exit",Command.BACK,2));
		setCommandListener(this);

		append(String.valueOf(Math.max(0,10-Biorhythm.launchCount)));
		append(" trial launches left. Get the full version at www.sampleware.example. The developer appreciates your support.\n");

		// Returns before the prompt and the thread once the count reaches 11, so Launch is never
		// added. For example, a count of 3 shows 7 left and continues.
		if (!LAUNCH_ENABLED || Biorhythm.launchCount>=11) {
			return;
		}

		append("\nPlease select 'Launch' to start.");
		new Thread(this).start();
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType()==Command.OK) {
			Biorhythm.launchCount++;
			Biorhythm.saveData(false);
			Biorhythm.show(new SplashCanvas());
		}
		else {
			Biorhythm.instance.destroyApp(true);
		}
	}

	// Loads images in the background, then offers the launch command
	public void run() {
		BiorhythmChart.loadImages();
		PersonList.loadImages();
		addCommand(launchCommand);
	}
}
