/*
 * Starts the program, keeps the single MIDlet instance for switching screens, and persists the
 * person list in the record store "crt". On first start it reads record 1 into PersonList's two
 * parallel vectors, then shows a TrialScreen and runs it on its own thread. The record holds an
 * int launch count followed by repeated pairs of a UTF name and a long birthday. On destroy the vectors
 * are written back in the same layout.
 */
package ralrirel.biorhythm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet itself. Loads and saves the persons' names and birthdays.
 */
public class Biorhythm extends MIDlet {

  /**
   * Set by the constructor so that static helpers such as show can reach the Display; it is
   * null until the platform constructs the MIDlet.
   */
  static Biorhythm instance = null;
  boolean started = false;
  static int launchCount = 0;

  public Biorhythm() {
    instance = this;
  }

  static void show(Displayable s) {
    Display.getDisplay(instance).setCurrent(s);
  }

  protected void destroyApp(boolean unconditional) {
    saveData(true);
    notifyDestroyed();
  }

  protected void pauseApp() {
  }

  protected void startApp() {
    // startApp runs again after every pause, so this flag stops the persons from being loaded and
    // appended a second time.
    if (!started) {
      started = true;
      // Load persons
      try {
        // Open the record store
        RecordStore rs = RecordStore.openRecordStore("crt", false);

        if (rs.getNumRecords() > 0) {
          ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
          DataInputStream dis = new DataInputStream(bais);

          launchCount = dis.readInt();

          // Reads pairs until the record is used up; any exception, including a missing store
          // because create is false, is swallowed and leaves the lists as loaded so far.
          while (dis.available() > 0) {
            PersonList.names.addElement(dis.readUTF());
            PersonList.birthdays.addElement(new Long(dis.readLong()));
          }
        }
        // Close the record store
        rs.closeRecordStore();
      } catch (Exception exception) {
        // Could not load data
      }

      TrialScreen trialScreen = new TrialScreen();
      show(trialScreen);
      new Thread(trialScreen).start();
    }
  }

  static void saveData(boolean showScreenOnErrors) {
    RecordStore rs = null;
    try {
      // Open the record store. Create it if necessary
      rs = RecordStore.openRecordStore("crt", true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // Launch count
      dos.writeInt(launchCount);

      // Names and birthdays
      for (int i = 0; i < PersonList.birthdays.size(); i++) {
        dos.writeUTF(PersonList.names.elementAt(i).toString());
        dos.writeLong(((Long) PersonList.birthdays.elementAt(i)).longValue());
      }

      dos.close();

      byte[] b = baos.toByteArray();
      // Record 1, which startApp reads, is overwritten in place, so a write that fails keeps
      // the data saved before; a new store gets it as its first record.
      if (rs.getNumRecords() > 0)
        rs.setRecord(1, b, 0, baos.size());
      else
        rs.addRecord(b, 0, baos.size());
    } catch (Exception exception) {
      if (showScreenOnErrors)
        show(new Alert("Error",
            "Could not save personal data. Memory Full?", null, AlertType.ERROR));
    }
    // Close the record store, also after a failed write
    try {
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  }

}
