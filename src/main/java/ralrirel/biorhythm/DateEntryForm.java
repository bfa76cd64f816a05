/*
 * Collects a month, day and four-digit year for the person at personIndex, then opens a
 * BiorhythmCanvas at that date. Go validates the fields and gathers every message into one error
 * alert. Once the fields pass, they are turned into a midnight timestamp with Calendar. Cancel
 * goes back to PersonMenu for the same person.
 */
package ralrirel.biorhythm;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class DateEntryForm extends Form implements CommandListener
{
	public TextField dayField;
	public TextField monthField;
	public TextField yearField;
	
	public int personIndex;
	
	public DateEntryForm(int personIndex)
	{
		super("Date");

		this.personIndex = personIndex;
				
		append("Enter date and select 'Go'\n");
		append(monthField = new TextField("Month","",2,TextField.NUMERIC));
		append(dayField = new TextField("Day","",2,TextField.NUMERIC));
		append(yearField = new TextField("Year (YYYY)","",4,TextField.NUMERIC));
		
		addCommand(new Command("Go", Command.OK, 1));

		addCommand(new Command("Cancel", Command.CANCEL, 1));
    	
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		if ( c.getCommandType() == Command.OK ) 
		{
			String errorString = "";
			int day = 1;
			int month = 1;
			int year = 1970;
			
			// Only the length of the raw text is checked, so "0999" passes and "999" fails.
			if ( yearField.getString().length() != 4 )
				errorString += "Year must be specified using 4 digits.\n";
				
			try 
			{													
				day = Integer.parseInt(dayField.getString());
																
				if ( day < 1 || day > 31 )
					errorString += "Day must be beweeen 1 and 31.\n";
					
				month = Integer.parseInt(monthField.getString());
				
				if ( month < 1 || month > 12 )
					errorString += "Month must be beweeen 1 and 12.\n";
					
				year = Integer.parseInt(yearField.getString());
				
			}
			catch(NumberFormatException nfe) 
			{
				// Parsing stops at the first blank or non-numeric field, so later range checks are
				// skipped, but messages added earlier are kept.
				errorString += "One or more fields are empty.\n";				
			}
			
			// All collected problems appear together in one alert, and the form stays open.
			if ( !errorString.equals("")  ) 
			{
				Biorhythm.show(new Alert("Error", errorString, null, AlertType.ERROR));
				return;
			}

			Calendar cal = Calendar.getInstance();

			long date = 0;
			
			try 
			{
				// Any exception thrown while setting the fields or reading the time is reported as
				// a nonexistent date.
				cal.set(Calendar.DATE,day);
				cal.set(Calendar.MONTH,PersonMenu.toMonthIndex(month));
				cal.set(Calendar.YEAR,year);
				// Hour, minute and second are zeroed so the value marks the start of the day in
				// the default time zone.
				cal.set(Calendar.HOUR_OF_DAY,0);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.SECOND,0);
				
				date = cal.getTime().getTime();
				
			}
			catch (Exception expe) 
			{
				Biorhythm.show(new Alert("Error", "This date does not exist.", null, AlertType.ERROR));
				return;				
			}
			
			// personIndex also indexes PersonList.names to get the name shown on the canvas.
			Biorhythm.show(new BiorhythmCanvas(personIndex, date, PersonList.names.elementAt(personIndex).toString(), 1));
						
		}
		else
			Biorhythm.show(new PersonMenu(personIndex));
				
	}
}
