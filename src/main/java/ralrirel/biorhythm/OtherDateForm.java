/*
 * Collects a month, a day and a four-digit year for one person, checks them, and opens a
 * BiorhythmChart for that date. Cancel returns to that person's PersonMenu. Each failed check
 * shows an error Alert and leaves the typed fields as they are.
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

class OtherDateForm extends Form implements CommandListener {

	int personIndex;

	TextField monthField;
	TextField dayField;
	TextField yearField;

	OtherDateForm(int personIndex) {
		super("Date");

		this.personIndex=personIndex;
		append("Enter date and select 'Go'\n");
		append(monthField=new TextField("Month","",2,TextField.NUMERIC));
		append(dayField=new TextField("Day","",2,TextField.NUMERIC));
		append(yearField=new TextField("Year","",4,TextField.NUMERIC));
		addCommand(new Command("Go",Command.OK,1));
		addCommand(new Command("Cancel",Command.CANCEL,1));
		setCommandListener(this);
	}
	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType()==Command.OK) {
			if (yearField.getString().length()!=4) {
				Biorhythm.show(new Alert("Error","Year must be specified using 4 digits.",null,AlertType.ERROR));
				return;
			}
			// Empty fields must be rejected here, because parseInt on an empty string throws
			// outside any try block.
			if (dayField.getString().length()==0 || monthField.getString().length()==0) {
				Biorhythm.show(new Alert("Error","Day and month must be specified.",null,AlertType.ERROR));
				return;
			}
			int day=Integer.parseInt(dayField.getString());
			// The day is checked against 1 to 31 only, not against the chosen month.
			if (day<1 || day>31) {
				Biorhythm.show(new Alert("Error","Day must be beweeen 1 and 31.",null,AlertType.ERROR));
				return;
			}
			int month=Integer.parseInt(monthField.getString());
			if (month<1 || month>12) {
				Biorhythm.show(new Alert("Error","Month must be beweeen 1 and 12.",null,AlertType.ERROR));
				return;
			}
			// The calendar starts from the current time, so only the day, month and year are
			// replaced, and the time of day comes from now.
			Calendar date=Calendar.getInstance();
			long millis;
			try {
				date.set(Calendar.DAY_OF_MONTH,day);
				// PersonMenu.toMonthIndex turns the typed month from 1 to 12 into the value that
				// Calendar.MONTH is set with.
				date.set(Calendar.MONTH,PersonMenu.toMonthIndex(month));
				date.set(Calendar.YEAR,Integer.parseInt(yearField.getString()));
				millis=date.getTime().getTime();
			}
			catch (Exception e) {
				// A parse or calendar failure in the try block lands here, so the form stays open.
				Biorhythm.show(new Alert("Error","This date does not exist.",null,AlertType.ERROR));
				return;
			}
			// The person's name is looked up in PersonList.names at the same index as the chart's
			// personIndex.
			Biorhythm.show(new BiorhythmChart(personIndex,millis,PersonList.names.elementAt(personIndex).toString(),1));
		}
		else
			Biorhythm.show(new PersonMenu(personIndex));
	}
}
