/*
 * Collects a name, a birth date and an optional birth time, checks them, and converts them to
 * milliseconds through a Calendar. On success the name and the time are appended at the same index
 * of the parallel vectors PersonList.names and PersonList.birthdays, and the data is saved. Any
 * check failure shows one alert listing every problem found and adds nothing. Both Ok after a
 * successful add and Cancel end on a fresh PersonList.
 */
package ralrirel.biorhythm;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/** Form for adding a person to the list PersonList */
class AddPersonForm extends Form implements CommandListener {
  /**
   * Kept as fields so commandAction can read their text when a command fires.
   */
  TextField nameField, monthField, dayField, yearField, hourField, minuteField;
  AddPersonForm() {
    super("AddPerson");
    append("Enter name and birthday. Then select 'Ok'.\n");
    append(nameField=new TextField("Name:", "", 64, TextField.ANY));
    append(new StringItem("Date of Birth:\n", null));
    append(monthField=new TextField("Month", "", 2, TextField.NUMERIC));
    append(dayField=new TextField("Day", "", 2, TextField.NUMERIC));
    append(yearField=new TextField("Year (YYYY)", "", 4, TextField.NUMERIC));
    append(new StringItem("Hour of Birth (leave empty if not known):\n", null));
    append(hourField=new TextField("Hour (0-23)", "", 2, TextField.NUMERIC));
    append(minuteField=new TextField("Minute (0-59)", "", 2, TextField.NUMERIC));
    addCommand(new Command("Ok", Command.OK, 1));
    addCommand(new Command("Cancel", Command.CANCEL, 2));
    setCommandListener(this);
  }
  public void commandAction(Command c, Displayable s) {
    if (c.getCommandType()==Command.OK) {
      String report="";
      // These defaults matter for the time: an empty hour field leaves 12:00. An hour such as "7"
      // with an empty minute field gives 07:00.
      int day=1, month=1, year=1970, hour=12, minute=0;
      // This check is separate from parsing because "199" parses fine but is rejected here.
      if ( yearField.getString().length()!=4 ) report+="Year must be specified using 4 digits.\n";
      // One catch covers all three parses, so the first empty field skips the rest. For example,
      // an empty day means the month is never range-checked.
      try {
        day = Integer.parseInt(dayField.getString());
        if ( day<1 || day>31 ) report+="Day must be beweeen 1 and 31.\n";
        month = Integer.parseInt(monthField.getString());
        if (month<1 || month>12) report+="Month must be beweeen 1 and 12.\n";
        year = Integer.parseInt(yearField.getString());
      }catch (NumberFormatException nfe) {
         report+="One or more fields are empty.\n";
      }
      // The empty catch makes a missing time acceptable. If the hour is empty, the minute field is
      // never read.
      try {
        hour = Integer.parseInt(hourField.getString());
        if (hour<0 || hour>23) report+="Hour must be beweeen 0 and 23.\n";
        minute = Integer.parseInt(minuteField.getString());
        if (minute<0 || minute>59) report+="Minute must be beweeen 0 and 59.\n";
      }catch (NumberFormatException nfe) {
      }
      // Any collected message blocks the add, so no partial person is stored.
      if ( !(report.equals("")) ) {
        Biorhythm.show(new Alert("Error",report, null, AlertType.ERROR));
        return;
      }
      // Every field this code sets is overwritten, so only the date and time of the instance are
      // replaced.
      Calendar myCal = Calendar.getInstance();
      long myTime;
      try {
        myCal.set(myCal.DAY_OF_MONTH, day);
        // Calendar months run 0..11, so a form month of 1 (January) becomes 0.
        myCal.set(myCal.MONTH,month-1);
        myCal.set(myCal.YEAR,year);
        myCal.set(myCal.HOUR_OF_DAY, hour);
        myCal.set(myCal.MINUTE,minute);
        myCal.set(myCal.SECOND, 0);
        // Any exception from the sets above or from this conversion is reported as a date that
        // does not exist.
        myTime=myCal.getTime().getTime();
      } catch (Exception e) {
        Biorhythm.show(new Alert("Error","This date does not exist.", null, AlertType.ERROR));
        return;
      }
      // perform only after myTime = ... , because an exception might be thrown there
      PersonList.names.addElement(nameField.getString());// add person
      // Wrapped in Long so the Vector can hold it. It lands at the same index as the name just
      // added.
      PersonList.birthdays.addElement(new Long(myTime));

      // Runs only after both vectors hold the new entry.
      Biorhythm.saveData(true); // save data
    }
    // ok or cancel
    Biorhythm.show(new PersonList());
  }
}
