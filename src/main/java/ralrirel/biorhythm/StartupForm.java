/*
 * Shows a "Starting..." form while a background thread loads the images for the canvas and the
 * person list. When loading ends, the thread moves to the splash screen through its own command
 * handler. Exit destroys the app.
 */
package ralrirel.biorhythm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class StartupForm extends Form implements CommandListener, Runnable
{
	
	public StartupForm()
	{
		super("Biorhythm");
		
		append("Starting...");

		addCommand(new Command("Exit",Command.BACK,2));
    	setCommandListener(this);
    		
    	new Thread(this).start();
		        
	}

	/**
	 * Field initializers run before the constructor body, so this is set before the thread uses
	 * it.
	 */
	public Command launchCommand = new Command("Launch", Command.OK, 1);
		
	public void commandAction(Command c,Displayable d)
	{
		if ( c.getCommandType() == Command.OK )
			Biorhythm.show(new SplashScreen()); 		
		else
			Biorhythm.instance.destroyApp(true);
	}

	public void run()
	{
		BiorhythmCanvas.loadImages();
		PersonList.loadImages();
		
        // continue with the splash screen
        commandAction(launchCommand, null);
	}
	
}
