/*
 * Builds the main list and dispatches selections by row position. Row 0 adds a person, and rows
 * 1..k are the stored people, where k = birthdays.size(). The last three rows are Help,
 * About/Terms and Exit. For two people, Help is row 3, About row 4 and Exit row 5.
 */
package ralrirel.biorhythm;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {
	/**
	 * The names and birthdays vectors are parallel, shared by index with the person screens, and
	 * are expected to have equal size.
	 */
	public static Vector names = new Vector();
	public static Vector birthdays = new Vector();

	public static Image personImage = null;
	public static Image newPersonImage = null;
	
	public Command aboutCommand;
	public static void loadImages () {
		// If loading fails, the images stay null and rows are shown without icons.
		try {
			personImage = Image.createImage("/person.png");
			newPersonImage = Image.createImage("/newperson.png");
		}
		catch (Exception e) {}
	}
	public MainMenu () {
		super ("Biorhythm", List.IMPLICIT);
		
		append ("Add person...",newPersonImage);
		
		for (int n=0;n<names.size();++n) {
			append (names.elementAt(n).toString(),personImage);
		}
		
		append ("Help",null);
		append ("About/Terms",null);
		append ("Exit",null);
		addCommand(new Command("Exit", Command.EXIT, 2));
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable dis) {
		// The Exit command and selecting the last row both fall through to destroyApp.
		if (c.getCommandType() != Command.EXIT && (!(c == List.SELECT_COMMAND && getSelectedIndex() == birthdays.size()+3)))
		{
			if (c == aboutCommand || (c == List.SELECT_COMMAND && getSelectedIndex() == birthdays.size()+2)) {
				Biorhythm.show(new Alert ("About", "Biorhythm v2.0 (c) by Sample Soft (www.samplesoft.example). No warranties, whatsoever, are provided. Use at own risk. Terms of use apply (http://samplesoft.example/terms). An ad-free version can be obtained for a little price at www.samplesoft.example.",null,AlertType.INFO));
				return;
			}
			else
			if (c == List.SELECT_COMMAND && getSelectedIndex() == birthdays.size()+1) {
				Biorhythm.show (new HelpForm());
				return;
			}
			else
			if (c == List.SELECT_COMMAND) {
				// Add Person?
				if (getSelectedIndex() == 0)
				{
					Biorhythm.show(new AddPersonForm()); 
					return;
				}
				else
					Biorhythm.show (new PersonMenu (getSelectedIndex()-1));
			}
				
			return;
		}
			
		Biorhythm.instance.destroyApp(true);
	}
	
}
