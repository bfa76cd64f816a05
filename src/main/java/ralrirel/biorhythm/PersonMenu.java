package ralrirel.biorhythm;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** List for listing a person's options */
public class PersonMenu extends List  implements CommandListener {
  /**
   * Index into the parallel vectors PersonList.names and PersonList.birthdays; both must hold
   * this person at the same position.
   */
  int personIndex; // index of the person
  public PersonMenu(int personIdx) {
    super(PersonList.names.elementAt(personIdx).toString(), List.IMPLICIT);
    personIndex = personIdx;
    // The order of these entries must match the case numbers in commandAction's switch.
    append("Show today", null);
    append("Show other date", null);
    append("Critical days", null);
    append("Show Birthday", null);
    append("Remove "+PersonList.names.elementAt(personIdx).toString(), null);
    append("Main Menu", null);
    addCommand(new Command("Back", Command.BACK, 1));
    setCommandListener(this);
  };
  /** turn a form's month 1..12 into Calendar's 0..11 */
  static int toMonthIndex(int month) {
    return month-1;
  }
  /** convert a Long into String format */
  static String formatDate(Long l) {
    Calendar myCal = Calendar.getInstance();
    myCal.setTime(new Date(l.longValue()));
    // Month names are indexed by the 0-based Calendar.MONTH; substring(2,4) keeps the last two
    // digits of a four-digit year, e.g. 5 March 1987 gives "5 <name of month 2> 87".
    return "" +
       myCal.get(Calendar.DAY_OF_MONTH)+ " "+
       BiorhythmCanvas.monthNames[myCal.get(Calendar.MONTH)]+ " "+
       String.valueOf(myCal.get(Calendar.YEAR)).substring(2,4);
  }

  public void commandAction(Command c, Displayable s) {
    // Only list selections are handled here; the Back command skips the switch and returns to the
    // person list.
    if ( (c == SELECT_COMMAND) ) {
      switch (getSelectedIndex()) {
        case 0: // show current date
          Biorhythm.show(new BiorhythmCanvas(
          personIndex,
          System.currentTimeMillis() , // current date
          PersonList.names.elementAt(personIndex).toString(),
          0
          ));
          return;
        case 1: // other date
          Biorhythm.show(new DateForm(personIndex));
          return;
        case 2: // critical dates
          Biorhythm.show(new CriticalDaysForm(personIndex));
          return;
        case 3: // show bday
        {
          Calendar myCal = Calendar.getInstance();
          Long l = (Long)(PersonList.birthdays.elementAt(personIndex));
          myCal.setTime(new Date(l.longValue()));
          // Adding 100 and dropping the first character pads to two digits: minute 7 gives "107",
          // then "07".
          String minString = String.valueOf(myCal.get(Calendar.MINUTE)+100);
          String hourString = String.valueOf(myCal.get(Calendar.HOUR_OF_DAY)+100);
          String thisTimeString = formatDate(l)+", "
           +hourString.substring(1) + ":" +
           minString.substring(1) + "h";
         Biorhythm.show(new Alert(getTitle(), thisTimeString, null, AlertType.INFO));
        }
        return;
        case 4: // remove
          // Both vectors lose the same index so the names and birthdays stay aligned; execution
          // then falls through to the person list.
          PersonList.names.removeElementAt(personIndex);
          PersonList.birthdays.removeElementAt(personIndex);
          // fall through !!!
        default: // main menu
      }
    }
    // default case
    Biorhythm.show(new PersonList());
  }
}
