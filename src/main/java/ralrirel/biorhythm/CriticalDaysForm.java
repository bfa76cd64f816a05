/*
 * Finds the days in roughly the next 100 on which two or three of the three cycles change sign,
 * and lists each with an icon. The work runs on a background thread that the constructor starts. A
 * Calculating item is shown until run replaces it, and Back returns to the PersonMenu for the same
 * person index.
 */
package ralrirel.biorhythm;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

/**
 * Lists the days within the next 100 days on which at least two of the
 * cycles cross zero.
 */
class CriticalDaysForm extends Form implements CommandListener, Runnable {
  int index;
  StringItem status = new StringItem("", "Calculating");

  CriticalDaysForm(final int index) {
    super("Critical Days");
    this.index = index;
    append(status);
    setCommandListener(this);

    addCommand(new Command("Back", Command.BACK, 1));
    (new Thread(this)).start();
  }

  public void run() {
    long         birthday = ((Long) PersonList.birthdays.elementAt(index)).longValue();
    Calendar     today = Calendar.getInstance();
    today.setTime(new Date(System.currentTimeMillis()));
    Calendar     day = Calendar.getInstance();
    // Only today's calendar date is copied onto a Calendar built from Date(0), so the clock time
    // comes from Date(0) and not from now; one day is then subtracted.
    day.setTime(new Date(0));
    day.set(Calendar.DATE, today.get(Calendar.DATE));
    day.set(Calendar.YEAR, today.get(Calendar.YEAR));
    day.set(Calendar.MONTH, today.get(Calendar.MONTH));
    long         dayMillis = 24 * 60 * 60 * 1000;
    day.setTime(new Date(day.getTime().getTime() - dayMillis));

    int[]        phase = new int[3];
    Vector       days = new Vector();

    // Phase in yesterday
    for (int i = 0; i < 3; i++) {
      // Maps the time since birth within the cycle onto a 0-511 index into curveTable; for
      // example, a quarter of the period gives 512/4 = 128, and a date before birth leaves a
      // negative remainder, hence the +512.
      phase[i] = (int) (((day.getTime().getTime() - birthday) % BiorhythmCanvas.cyclePeriods[i]) * 512 / BiorhythmCanvas.cyclePeriods[i]);

      if (phase[i] < 0)
        phase[i] += 512;
      phase[i] = BiorhythmCanvas.curveTable[phase[i]] > 256 ? 1 : -1;
    }

    // Scan within 100 days
    long endDay = today.getTime().getTime() + 100 * dayMillis; // 100 days ahead

    while (day.getTime().getTime() < endDay) {
      int[] newphase = new int[3];

      int   changes = 0;

      for (int i = 0; i < 3; i++) { // Sign of each cycle on this day
        int p = (int) (((day.getTime().getTime() - birthday) % BiorhythmCanvas.cyclePeriods[i]) * 512 / BiorhythmCanvas.cyclePeriods[i]);

        if (p < 0)
          p += 512;
        newphase[i] = BiorhythmCanvas.curveTable[p] > 256 ? 1 : -1;

        // Each sign is +1 or -1, so the product is below 1 exactly when the sign differs from the
        // day before.
        if ((newphase[i] * phase[i]) < 1) {
          changes++;
        }
      }

      phase = newphase;

      if (changes > 1) {
        // Two changes pick levelIcons[1] and three pick levelIcons[2]; the label is the date one
        // day before the scanned day.
        days.addElement(new ImageItem(PersonMenu.formatDate(new Long(day.getTime().getTime() - dayMillis)),
            BiorhythmCanvas.levelIcons[changes - 1], 0, ""));
      }

      day.setTime(new Date(day.getTime().getTime() + dayMillis));
    }

    // Removes the Calculating status item.
    delete(0);

    if (days.size() == 0) {
      append("No critical days within next 100 days (2 or 3 zero-crossings)");
    } else {
      append("Critical days within next 100 days:\n");

      for (int i = 0; i < days.size(); i++) {
        append((ImageItem) days.elementAt(i));
      }
    }
  }

  public void commandAction(Command command, Displayable s) {
    Biorhythm.show(new PersonMenu(index));
  }
}
