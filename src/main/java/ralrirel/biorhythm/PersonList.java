/*
 * Builds the main list from the shared name and birthday vectors that Biorhythm loads and saves,
 * and handles each selection by its position. Item 0 adds a person, and items 1 to n open the
 * person at the selected index minus 1. Help, About and Exit follow, so with n persons they sit at
 * n+1, n+2 and n+3.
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

/**
 * Main menu. Lists the stored persons and offers help, about and exit.
 */
class PersonList extends List implements CommandListener {

  /**
   * Parallel to birthdays: element i of each belongs to the same person, so both must always
   * change together.
   */
  static Vector names = new Vector();
  static Vector birthdays = new Vector();

  static Image personIcon = null;
  static Image newPersonIcon = null;
  Command aboutCommand;

  /**
   * Must run before the constructor for the icons to appear; if loading fails, the icons stay null
   * and the items show text only.
   */
  static void loadImages() {
    try {
      personIcon = Image.createImage("/person.png");
      newPersonIcon = Image.createImage("/newperson.png");
    } catch (Exception exception) {
    }
  }

  PersonList() {
    super("Biorhythm", List.IMPLICIT);
    append("Add person...", newPersonIcon);

    for (int i = 0; i < names.size(); i++) {
      append(names.elementAt(i).toString(), personIcon);
    }

    append("Help", null);
    append("About/Terms", null);
    append("Exit", null);
    addCommand(new Command("Exit", Command.EXIT, 2));
    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable s) {
    // For example, with two persons Help is at 3, About at 4 and Exit at 5.
    if ((command.getCommandType() == Command.EXIT) || (command == List.SELECT_COMMAND && getSelectedIndex() == (birthdays.size() + 3))) {
      Biorhythm.instance.destroyApp(true);
    } else if (command == aboutCommand || (command == List.SELECT_COMMAND && getSelectedIndex() == (birthdays.size() + 2))) {
      Biorhythm.show(new Alert(
          "About",
          "Biorhythm v2.1 Trial Version (c) by Northwind Apps (www.northwind.example). No warranties, whatsoever, are provided. "
              + "Use at own risk. Terms of use apply (http://northwind.example/terms).", null, AlertType.INFO));
    } else if (command == List.SELECT_COMMAND && getSelectedIndex() == (birthdays.size() + 1)) {
      Biorhythm.show(new HelpForm());
    } else if (command == List.SELECT_COMMAND) {
      if (getSelectedIndex() == 0) {
        Biorhythm.show(new AddPersonForm());
      } else {
        Biorhythm.show(new PersonMenu(getSelectedIndex() - 1));
      }
    }
  }
}
