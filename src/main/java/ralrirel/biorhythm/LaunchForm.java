/*
 * Shows "Starting..." while run loads the chart and menu images, then calls commandAction with
 * launchCommand to open the splash screen; that form is opened only from run.
 */
package ralrirel.biorhythm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class LaunchForm extends Form implements CommandListener,Runnable
{
	public Command launchCommand;
	
	public LaunchForm () {
		super ("Biorhythm");
		launchCommand = new Command("Launch",
					Command.OK, 1);		
			
		append("Starting...");					
		addCommand(new Command("Exit", Command.BACK, 2));
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable dis) {
		if (c.getCommandType() == Command.OK) {
			// Show splash screen.
			Biorhythm.show(new SplashScreen ());
		}
		else
			Biorhythm.instance.destroyApp(true);
	}	
	
	public void run () {
		// Load all graphics.
		BiorhythmChart.loadImages();
		MainMenu.loadImages();
		// The displayable is null, which works because commandAction looks only at the command
		// type.
		commandAction (launchCommand,null);
	}
}
