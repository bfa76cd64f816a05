/*
 * Builds a fixed help screen that lists usage text and pairs each chart symbol image from
 * BiorhythmCanvas with its caption. The static icon arrays must already hold images when this form
 * is built. The only command, Back, opens a new PersonList.
 */
package ralrirel.biorhythm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** help text explaining usage and chart symbols */
class HelpForm extends Form implements CommandListener {

  HelpForm() {
    super("Help");
    append("Select 'Add Person' to add a person to the list.\n"+
    "Select a person's name to view his/her biorythms or to remove this person.\n\n");
    append("Chart symbols:\n");
    // Each icon is appended just before its caption so the two appear together in the form's
    // layout order.
    append(BiorhythmCanvas.summaryIcons[0]);
      append("Green curve: physical fitness.\n");
    append(BiorhythmCanvas.summaryIcons[1]);
      append("Red curve: emotional fitness.\n");
    append(BiorhythmCanvas.summaryIcons[2]);
      append("Yellow curve: mental fitness.\n");
    append(BiorhythmCanvas.summaryIcons[3]);
      append("Blue curve: Average fittness\n");
    // A blank line separates the curve group from the good/bad group.
    append(" \n");
    append(BiorhythmCanvas.goodIcon);
      append("All curves high.\n");
    append(BiorhythmCanvas.badIcon);
      append("All curves low.\n");
    append(" \n");
    // Only indexes 1 and 2 of levelIcons are explained here.
    append(BiorhythmCanvas.levelIcons[1]);
      append("\"critical\" day: Two of physical, emotional, or mental curve crossing zero line on same day.\n");
    append(BiorhythmCanvas.levelIcons[2]);
      append("\"very critical\" day: all three curves (physical, emotional, and mental) crossing zero line on same day.\n");
    addCommand(new Command("Back", Command.BACK, 1));
    setCommandListener(this);
  }
  
  /**
   * Every command leads to the list, because Back is the only command added.
   */
  public void commandAction(Command c, Displayable s) {
    // back button
      Biorhythm.show(new PersonList());
  }
}
