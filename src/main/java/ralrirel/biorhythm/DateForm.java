/*
 * Asks for a single day for an already chosen person and validates it with the same rules as the
 * add form, without any time fields. A valid date is turned into milliseconds at local midnight
 * and passed, with the person's index and name, to a BiorhythmCanvas. Cancel returns to that
 * person's PersonMenu.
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

/** Form for entering a date for which a person's biorhythm is shown */
class DateForm extends Form implements CommandListener {
  TextField monthField, dayField, yearField;
  /**
   * Index into PersonList.names, carried through to the canvas or back to the menu.
   */
  int personIndex; // index of the person
  DateForm(int personIdx) {
    super("Date");
    personIndex = personIdx;
    append(
    "Enter date and select 'Go'\n");
    append(monthField=new TextField("Month", "", 2, TextField.NUMERIC));
    append(dayField=new TextField("Day", "", 2, TextField.NUMERIC));
    append(yearField=new TextField("Year (YYYY)", "", 4, TextField.NUMERIC));
    addCommand(new Command("Go", Command.OK, 1));
    addCommand(new Command("Cancel", Command.CANCEL, 1));
    setCommandListener(this);
  }
  public void commandAction(Command c, Displayable s) {
    if (c.getCommandType()==Command.OK) {
      String report="";
      // These defaults are only placeholders; any failed parse adds a message and stops before
      // they are used.
      int day=1, month=1, year=1970;
      // A 4-digit length is required even though a shorter value would parse.
      if ( yearField.getString().length()!=4 ) report+="Year must be specified using 4 digits.\n";
      // The first empty field ends the checks, so only one "empty" message appears.
      try {
        day = Integer.parseInt(dayField.getString());
        if ( day<1 || day>31 ) report+="Day must be beweeen 1 and 31.\n";
        month = Integer.parseInt(monthField.getString());
        if (month<1 || month>12) report+="Month must be beweeen 1 and 12.\n";
        year = Integer.parseInt(yearField.getString());
      }catch (NumberFormatException nfe) {
         report+="One or more fields are empty.\n";
      }
      if ( !(report.equals("")) ) {
        Biorhythm.show(new Alert("Error",report, null, AlertType.ERROR));
        return;
      }
      Calendar myCal = Calendar.getInstance();
      long myTime;
      try {
        myCal.set(myCal.DAY_OF_MONTH, day);
        myCal.set(myCal.MONTH,month-1);
        myCal.set(myCal.YEAR,year);
        // Time is forced to 00:00:00, so the chart starts at the start of the chosen day.
        myCal.set(myCal.HOUR_OF_DAY, 0);
        myCal.set(myCal.MINUTE,0);
        myCal.set(myCal.SECOND, 0);
        myTime=myCal.getTime().getTime();
      } catch (Exception e) {
        Biorhythm.show(new Alert("Error","This date does not exist.", null, AlertType.ERROR));
        return;
      }
      // The name is looked up by index, so the index must still be valid in PersonList.names.
      Biorhythm.show(new BiorhythmCanvas(
        personIndex,
        myTime,
        PersonList.names.elementAt(personIndex).toString(),
        1));
    } else {
      // cancel/back
      Biorhythm.show(new PersonMenu(personIndex));
    }
  }
}
