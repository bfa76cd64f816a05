/*
 * Runs the biorhythm MIDlet end to end in MicroEmulator's headless device, with all tests sharing
 * one MIDlet in the same JVM, so its static person vectors, launch count and file record store
 * carry over from test to test. One-time setup fixes the zone to UTC, points user.home at a new
 * temp folder and starts the MIDlet, and before each test it is brought back to a person list,
 * restarting or launching it as needed. Helpers act as the user by fetching a screen's commands
 * through reflection and calling its listener directly. They then poll the display until a
 * different screen of the expected class is current, and assert on texts, command labels, chart
 * fields and the bytes of the saved record.
 */
package ralrirel.biorhythm;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs the MIDlet in MicroEmulator's headless device and drives it as a user's key presses do. */
public class BiorhythmTest {
  /**
   * Milliseconds per day; with the zone set to UTC, every whole multiple of it is a midnight.
   */
  static final long DAY = 24L * 3600L * 1000L;

  @BeforeClass
  public static void emulator() throws Exception {
    // With UTC as the default, plain millisecond arithmetic and Calendar fields read in the tests
    // agree, with no daylight-saving offsets.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    System.setProperty("java.awt.headless", "true");
    // File record stores in a fresh folder, so that a new start reads what the last one wrote.
    System.setProperty("user.home", Files.createTempDirectory("biorhythm").toString());
    // Biorhythm.instance is still null here, so restart skips its reset and only boots the
    // emulator.
    restart(0);
  }

  /** Each test starts on a person list of a running MIDlet. */
  @Before
  public void toPersonList() throws Exception {
    // A test that ends with Exit or Cancel leaves no running MIDlet, so the next test must start a
    // new one.
    if (!alive()) {
      restart(0);
    }
    // After a restart the trial screen is up and Launch leads through the splash to a list;
    // otherwise a new PersonList is shown so its rows match the current vectors.
    if (current() instanceof TrialScreen) {
      launch();
    } else {
      shown(new PersonList());
    }
  }

  /**
   * Any exception from getDisplay is taken to mean the MIDlet has been destroyed.
   */
  static boolean alive() {
    try {
      Display.getDisplay(Biorhythm.instance);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** Exits a running MIDlet with the given launch count and starts a new one, as a new phone VM. */
  static TrialScreen restart(int launchCount) throws Exception {
    // The screens' classes need the emulator's device, so the first start touches none of them.
    if (Biorhythm.instance != null) {
      if (alive()) {
        // The count is set before destroyApp so that this exit saves it; restart(3) then shows "7
        // trial launches left".
        Biorhythm.launchCount = launchCount;
        Biorhythm.instance.destroyApp(true);
      }
      // These statics outlive the MIDlet in this JVM; they are cleared so the new start holds only
      // what it reads from the store.
      PersonList.names.removeAllElements();
      PersonList.birthdays.removeAllElements();
      Biorhythm.launchCount = 0;
      // Reset so the wait below can see the new start fill it in again.
      PersonList.newPersonIcon = null;
    }
    // "--rms file" keeps the record stores on disk under user.home, and the system class loader
    // lets the tests read and reset the app's own static fields.
    org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
        "ralrirel.biorhythm.Biorhythm"});
    TrialScreen trial = (TrialScreen) await(TrialScreen.class, null);
    // Waits up to 100 × 50 ms = 5 s for start-up to load the icon, then 300 ms more before the
    // test goes on.
    for (int i = 0; i < 100 && PersonList.newPersonIcon == null; i++) {
      Thread.sleep(50);
    }
    Thread.sleep(300);
    return trial;
  }

  static PersonList launch() throws Exception {
    press(current(), "Launch");
    // The list must differ from the splash, though a splash could never pass as a PersonList
    // anyway.
    return (PersonList) await(PersonList.class, await(StartScreen.class, null));
  }

  static Displayable current() {
    return Display.getDisplay(Biorhythm.instance).getCurrent();
  }

  /** Waits until a screen of the given class other than before shows. */
  static Displayable await(Class type, Displayable before) throws Exception {
    // Polls up to 200 × 50 ms = 10 s. Skipping `before` keeps a screen of the same class that is
    // already up, such as the previous chart, from being taken for the new one.
    for (int i = 0; i < 200; i++) {
      Displayable d = current();
      // A chart counts only once its drawn flag is set, so tests read fields of a finished
      // drawing.
      if (type.isInstance(d) && d != before && !(d instanceof BiorhythmCanvas && !((BiorhythmCanvas) d).drawn)) {
        return d;
      }
      Thread.sleep(50);
    }
    fail("no " + type.getSimpleName() + " shown; current: " + current());
    return null;
  }

  /** Shows the screen and waits until it is current. */
  static Displayable shown(Displayable d) throws Exception {
    // The switch can happen later, so current() is polled until it returns this very screen.
    Biorhythm.show(d);
    for (int i = 0; i < 200 && current() != d; i++) {
      Thread.sleep(50);
    }
    assertSame(d, current());
    return d;
  }

  static Vector commands(Displayable d) throws Exception {
    // MIDP has no public way to list a screen's commands, so the non-public getCommands is read by
    // reflection.
    Method m = Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    return (Vector) m.invoke(d);
  }

  /** The labels of the screen's commands, sorted. */
  static String labels(Displayable d) throws Exception {
    // A TreeSet sorts and drops duplicates, so the result reads like "[Exit, Launch]" whatever
    // order the commands were added in.
    TreeSet labels = new TreeSet();
    Vector v = commands(d);
    for (int i = 0; i < v.size(); i++) {
      labels.add(((Command) v.elementAt(i)).getLabel());
    }
    return labels.toString();
  }

  static void press(Displayable d, String label) throws Exception {
    Vector v = commands(d);
    for (int i = 0; i < v.size(); i++) {
      if (((Command) v.elementAt(i)).getLabel().equals(label)) {
        ((CommandListener) d).commandAction((Command) v.elementAt(i), d);
        return;
      }
    }
    fail("no command " + label + " on " + d);
  }

  static Displayable select(List list, int index) throws Exception {
    assertSame(list, current());
    // Setting the index and sending SELECT_COMMAND does what pressing fire on that row does; the
    // wait then accepts any screen but the list.
    list.setSelectedIndex(index, true);
    ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
    return await(Displayable.class, list);
  }

  static String text(Form form) {
    String s = "";
    for (int i = 0; i < form.size(); i++) {
      if (form.get(i) instanceof StringItem) {
        // Only StringItem texts are joined, in item order; a form with none gives "".
        s += ((StringItem) form.get(i)).getText();
      }
    }
    return s;
  }

  /** Fills the form's text fields in order and presses the command. */
  static Displayable fill(Form form, String command, String[] values) throws Exception {
    assertSame(form, current());
    // `f` counts text fields only, so values map to fields in order and other items are skipped;
    // too few values throws ArrayIndexOutOfBoundsException.
    for (int i = 0, f = 0; i < form.size(); i++) {
      if (form.get(i) instanceof TextField) {
        ((TextField) form.get(i)).setString(values[f++]);
      }
    }
    press(form, command);
    return await(Displayable.class, form);
  }

  /** Adds a person through the person list; name, month, day, year, hour, minute. */
  static int addPerson(String[] fields) throws Exception {
    PersonList list = (PersonList) current();
    // Row 0 of the person list opens the add form; a valid entry must return to the list.
    Displayable next = fill((Form) select(list, 0), "Ok", fields);
    assertTrue(next instanceof PersonList);
    // The new person is taken to be appended, so its index is the last one.
    return PersonList.names.size() - 1;
  }

  static PersonMenu menu(int person) throws Exception {
    // Row 0 is the add entry, so person p sits in row p + 1.
    return (PersonMenu) select((List) current(), person + 1);
  }

  static DataInputStream record() throws Exception {
    // The whole state lives in record 1 of store "crt": an int launch count, then a UTF name and a
    // long birthday per person. Opening with create false throws if nothing was saved yet.
    RecordStore rs = RecordStore.openRecordStore("crt", false);
    byte[] b = rs.getRecord(1);
    rs.closeRecordStore();
    return new DataInputStream(new ByteArrayInputStream(b));
  }

  /** Checks that the saved record holds the launch count and these persons, and nothing more. */
  static void assertSaved(int launchCount, Vector names, Vector birthdays) throws Exception {
    DataInputStream in = record();
    assertEquals(launchCount, in.readInt());
    for (int i = 0; i < names.size(); i++) {
      assertEquals(names.elementAt(i), in.readUTF());
      assertEquals(((Long) birthdays.elementAt(i)).longValue(), in.readLong());
    }
    // No bytes may remain after the listed persons, so extra persons in the record fail the check.
    assertEquals(0, in.available());
  }

  /** Midnight of the given day, in the tests' UTC time zone. */
  static long midnight(int daysFromToday) {
    // Division truncates to today's UTC midnight; at 2.5 days after the epoch, daysFromToday 1
    // gives (2 + 1) × DAY.
    return (System.currentTimeMillis() / DAY + daysFromToday) * DAY;
  }

  /** The person's birthday as year-month(0..11)-day hour:minute:second. */
  static String birthday(int person) {
    Calendar c = Calendar.getInstance();
    c.setTime(new Date(((Long) PersonList.birthdays.elementAt(person)).longValue()));
    // Calendar.MONTH counts from 0, so February 29, 1996 reads "1996-1-29".
    return c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DATE) + " "
        + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
  }

  @Test
  public void startShowsTrialLaunchesLeftAndOffersLaunch() throws Exception {
    TrialScreen trial = restart(3);
    assertEquals("7 trial launches left. Get the full version at www.vendor.example. The developer"
        + " appreciates your support.\n\nPlease select 'Launch' to start.", text(trial));
    assertEquals("[Exit, Launch]", labels(trial));
  }

  @Test
  public void launchCountsAndKeepsTheLaunchThenSplashLeadsToList() throws Exception {
    restart(4);
    press(current(), "Launch");
    StartScreen splash = (StartScreen) await(StartScreen.class, null);
    assertEquals("[Cancel]", labels(splash));
    assertTrue(await(PersonList.class, splash) instanceof PersonList);
    // The saved 4 became 5 once Launch was pressed, both in memory and in the record's first int.
    assertEquals(5, Biorhythm.launchCount);
    assertEquals(5, record().readInt());
  }

  @Test
  public void cancelOnSplashExits() throws Exception {
    restart(0);
    press(current(), "Launch");
    press(await(StartScreen.class, null), "Cancel");
    assertFalse(alive());
    // Checks again after 3.5 s, so nothing the splash had scheduled brings the MIDlet back.
    Thread.sleep(3500);
    assertFalse(alive());
  }

  @Test
  public void trialEndsAfterElevenLaunches() throws Exception {
    TrialScreen trial = restart(11);
    assertTrue(text(trial).startsWith("0 trial launches left."));
    assertFalse(text(trial).contains("Launch"));
    assertEquals("[Exit]", labels(trial));
    // A count of 10 also shows 0 left yet still offers Launch, unlike 11.
    trial = restart(10);
    assertEquals("[Exit, Launch]", labels(trial));
    assertTrue(text(trial).startsWith("0 trial launches left."));
    // Leaves a low saved count, so later tests are not stuck on an expired trial.
    restart(0);
  }

  @Test
  public void personListOpensItsScreensByPosition() throws Exception {
    int ann = addPerson(new String[] {"Ann", "4", "12", "1980", "", ""});
    int n = PersonList.names.size();
    PersonList list = (PersonList) current();
    // Besides one row per person the list has four: add at 0, help at n + 1, about at n + 2 and
    // exit at n + 3.
    assertEquals(n + 4, list.size());
    assertTrue(select(list, 0) instanceof AddPersonForm);
    // select leaves a new screen current, so shown brings the same list back before each
    // selection.
    assertEquals("Ann", select((List) shown(list), ann + 1).getTitle());
    assertTrue(select((List) shown(list), n + 1) instanceof HelpForm);
    Alert about = (Alert) select((List) shown(list), n + 2);
    assertEquals("About", about.getTitle());
    assertTrue(about.getString().startsWith("Biorhythm v2.1 Trial Version"));
  }

  @Test
  public void addPersonAddsAndSaves() throws Exception {
    int n = PersonList.names.size();
    int bob = addPerson(new String[] {"Bob", "2", "29", "1996", "23", "59"});
    int cy = addPerson(new String[] {"Cy", "12", "1", "2001", "", ""});
    assertEquals(n + 2, PersonList.names.size());
    assertEquals(n + 2, PersonList.birthdays.size());
    assertEquals("Cy", PersonList.names.elementAt(cy));
    // The leap day is accepted, and empty hour and minute fields give Cy a 12:00 time.
    assertEquals("1996-1-29 23:59:0", birthday(bob));
    assertEquals("2001-11-1 12:0:0", birthday(cy));
    assertSaved(Biorhythm.launchCount, PersonList.names, PersonList.birthdays);
    // A save that the full store refuses keeps the record saved before it.
    String longName = new String(new char[60000]).replace('\0', 'x');
    for (int i = 0; i < 20; i++) {
      PersonList.names.addElement(longName);
      PersonList.birthdays.addElement(new Long(0));
    }
    fill((Form) select((List) current(), 0), "Ok", new String[] {"Cal", "1", "1", "1980", "", ""});
    // Cuts off the padding and Cal, so the check expects the record saved before the refused one.
    PersonList.names.setSize(cy + 1);
    PersonList.birthdays.setSize(cy + 1);
    assertSaved(Biorhythm.launchCount, PersonList.names, PersonList.birthdays);
  }

  @Test
  public void addPersonReportsBadFieldsAndAddsNothing() throws Exception {
    // Each case holds the six field values and, seventh, the whole alert text; every message ends
    // in a newline and several are joined in one alert.
    String[][] cases = {
        {"Dee", "13", "32", "87", "", "", "Year must be specified using 4 digits.\n"
            + "Day must be beweeen 1 and 31.\nMonth must be beweeen 1 and 12.\n"},
        {"Dee", "", "1", "1980", "", "", "One or more fields are empty.\n"},
        {"Dee", "1", "1", "1980", "24", "60", "Hour must be beweeen 0 and 23.\n"
            + "Minute must be beweeen 0 and 59.\n"}};
    int n = PersonList.names.size();
    for (int i = 0; i < cases.length; i++) {
      // The error alert is current after each round, so a new list is shown to reach the form
      // again.
      Form form = (Form) select((List) shown(new PersonList()), 0);
      Alert error = (Alert) fill(form, "Ok", cases[i]);
      assertEquals("Error", error.getTitle());
      assertEquals(cases[i][6], error.getString());
    }
    assertEquals(n, PersonList.names.size());
    assertEquals(n, PersonList.birthdays.size());
  }

  /** Draws the chart once more and returns the line of its date range. */
  static String header(BiorhythmCanvas chart) {
    // Written from the anonymous class below, so a one-element array holds the captured string.
    final String[] range = new String[1];
    J2SEMutableImage image = new J2SEMutableImage(chart.getWidth(), chart.getHeight());
    Graphics2D g = (Graphics2D) image.getImage().getGraphics();
    g.setClip(0, 0, chart.getWidth(), chart.getHeight());
    chart.offscreenGraphics = new J2SEDisplayGraphics(g, image) {
      public void drawString(String s, int x, int y, int anchor) {
        // Keeps the last drawn string with " - " after its first character; null if none was
        // drawn.
        if (s.indexOf(" - ") > 0) {
          range[0] = s;
        }
      }
    };
    // run draws on the test's thread into the recording graphics, so the range is known when it
    // returns.
    chart.run();
    return range[0];
  }

  @Test
  public void chartMovesZoomsAndGoesBack() throws Exception {
    int eve = addPerson(new String[] {"Eve", "7", "4", "1990", "", ""});
    // Menu row 0 opens the week chart, range 0, with the person's birthday as origin.
    BiorhythmCanvas week = (BiorhythmCanvas) select(menu(eve), 0);
    assertEquals(0, week.range);
    assertEquals(((Long) PersonList.birthdays.elementAt(eve)).longValue(), week.origin);
    assertEquals("[Back, Earlier, Later, Zoom out]", labels(week));
    press(week, "Later");
    BiorhythmCanvas later = (BiorhythmCanvas) await(BiorhythmCanvas.class, week);
    // In the week view Later moves the center by one day, while keys 6 and 4 in the month view
    // move it by seven.
    assertEquals(week.centerTime + DAY, later.centerTime);
    press(later, "Earlier");
    assertEquals(week.centerTime, ((BiorhythmCanvas) await(BiorhythmCanvas.class, later)).centerTime);
    week = (BiorhythmCanvas) current();
    week.keyPressed(Canvas.KEY_NUM2); // no zoom in from the week view
    Thread.sleep(300);
    assertSame(week, current());
    // Key 8 zooms out and key 2 zooms in; the week view has no zoom in, so its screen stays
    // current.
    week.keyPressed(Canvas.KEY_NUM8);
    BiorhythmCanvas month = (BiorhythmCanvas) await(BiorhythmCanvas.class, week);
    assertEquals(1, month.range);
    month.keyPressed(Canvas.KEY_NUM6);
    BiorhythmCanvas next = (BiorhythmCanvas) await(BiorhythmCanvas.class, month);
    assertEquals(month.centerTime + 7 * DAY, next.centerTime);
    next.keyPressed(Canvas.KEY_NUM4);
    BiorhythmCanvas back = (BiorhythmCanvas) await(BiorhythmCanvas.class, next);
    assertEquals(month.centerTime, back.centerTime);
    press(back, "Zoom out");
    BiorhythmCanvas quarter = (BiorhythmCanvas) await(BiorhythmCanvas.class, back);
    assertEquals(2, quarter.range);
    assertEquals("[Back, Earlier, Later, Zoom in]", labels(quarter));
    // Three months run from a 1st; the header ends on their last day, and Earlier starts a month before.
    Calendar c = Calendar.getInstance();
    c.setTime(new Date(quarter.centerTime - 45 * DAY));
    assertEquals(1, c.get(Calendar.DATE));
    int quarterMonth = c.get(Calendar.MONTH);
    String range = header(quarter);
    // The header ends on centerTime + 44 days, the last of the three months that start 45 days
    // before the center.
    assertEquals(PersonMenu.formatDate(new Long(quarter.centerTime + 44 * DAY)), range.substring(range.indexOf(" - ") + 3));
    press(quarter, "Earlier");
    BiorhythmCanvas earlier = (BiorhythmCanvas) await(BiorhythmCanvas.class, quarter);
    c.setTime(new Date(earlier.centerTime - 45 * DAY));
    // Adding 11 before the modulo makes January's previous month December (11) instead of −1.
    assertEquals((quarterMonth + 11) % 12, c.get(Calendar.MONTH));
    earlier.keyPressed(Canvas.KEY_NUM2);
    assertEquals(1, ((BiorhythmCanvas) await(BiorhythmCanvas.class, earlier)).range);
    press(current(), "Back");
    assertEquals("Eve", await(PersonMenu.class, null).getTitle());
  }

  @Test
  public void otherDateChartsThatMonthOrReportsABadDate() throws Exception {
    int fay = addPerson(new String[] {"Fay", "1", "2", "1975", "", ""});
    // Menu row 1 asks for month, day and year; a two-digit year is refused before any chart shows.
    DateForm form = (DateForm) select(menu(fay), 1);
    Alert error = (Alert) fill(form, "Go", new String[] {"3", "15", "24"});
    assertEquals("Year must be specified using 4 digits.\n", error.getString());
    BiorhythmCanvas chart = (BiorhythmCanvas) fill((Form) shown(form), "Go", new String[] {"3", "15", "2024"});
    assertEquals(1, chart.range);
    Calendar c = Calendar.getInstance();
    // The month view spans 31 days around its center; its first day is a Sunday and must contain
    // March 15, 2024.
    c.setTime(new Date(chart.centerTime - 31 * DAY / 2));
    assertEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK));
    c.set(2024, Calendar.MARCH, 15);
    long date = c.getTime().getTime();
    assertTrue(chart.centerTime - 31 * DAY / 2 <= date && date < chart.centerTime + 31 * DAY / 2);
  }

  static Form criticalDays(long birthday) throws Exception {
    // Gus is added to the vectors without saving, and a new list is shown so his row appears last.
    PersonList.names.addElement("Gus");
    PersonList.birthdays.addElement(new Long(birthday));
    shown(new PersonList());
    Form form = (Form) select(menu(PersonList.names.size() - 1), 2);
    // Polls up to 10 s while the first item still reads "Calculating", as the list is filled after
    // the form shows.
    for (int i = 0; i < 200 && form.get(0) instanceof StringItem
        && "Calculating".equals(((StringItem) form.get(0)).getText()); i++) {
      Thread.sleep(50);
    }
    return form;
  }

  @Test
  public void criticalDaysListsDaysWhenCurvesCrossTogether() throws Exception {
    // 21252 days hold a whole number of all three cycles: they all cross zero 30 days from now.
    Form form = criticalDays(midnight(30) - 21252 * DAY + DAY / 2);
    assertEquals("Critical days within next 100 days:\n", ((StringItem) form.get(0)).getText());
    assertEquals(2, form.size());
    ImageItem day = (ImageItem) form.get(1);
    assertEquals(PersonMenu.formatDate(new Long(midnight(30))), day.getLabel());
    // A day where all curves cross gets icon 2 of the chart's level icons.
    assertSame(BiorhythmCanvas.levelIcons[2], day.getImage());
    // A birthday 10000 days back has no such day within the next 100 days, so the form holds just
    // the message.
    form = criticalDays(midnight(0) - 10000 * DAY + DAY / 2);
    assertEquals(1, form.size());
    assertEquals("No critical days within next 100 days (2 or 3 zero-crossings)",
        ((StringItem) form.get(0)).getText());
  }

  @Test
  public void birthdayShowsDateAndTime() throws Exception {
    int hal = addPerson(new String[] {"Hal", "3", "5", "1987", "7", "9"});
    Alert alert = (Alert) select(menu(hal), 3);
    assertEquals("Hal", alert.getTitle());
    // Day, short month and two-digit year, with hour and minute padded to two digits.
    assertEquals("5 Mar 87, 07:09h", alert.getString());
  }

  @Test
  public void removeTakesThePersonOut() throws Exception {
    addPerson(new String[] {"Ida", "1", "1", "1970", "", ""});
    int jo = addPerson(new String[] {"Jo", "1", "1", "1971", "", ""});
    Long joBirthday = (Long) PersonList.birthdays.elementAt(jo);
    int n = PersonList.names.size();
    // Menu row 4 removes Ida, at jo - 1, and returns to the list.
    PersonList list = (PersonList) select(menu(jo - 1), 4);
    assertEquals(n - 1, PersonList.names.size());
    assertEquals(n - 1, PersonList.birthdays.size());
    // Removal shifts Jo down one place in both vectors, keeping name and birthday paired.
    assertEquals("Jo", PersonList.names.elementAt(jo - 1));
    assertEquals(joBirthday, PersonList.birthdays.elementAt(jo - 1));
    // n - 1 persons plus four fixed rows; Jo, now at index jo - 1, is in row jo.
    assertEquals(n + 3, list.size());
    assertEquals("Jo", list.getString(jo));
  }

  @Test
  public void helpShowsChartSymbolsAndGoesBack() throws Exception {
    // The help row comes right after the last person.
    HelpForm help = (HelpForm) select((List) current(), PersonList.names.size() + 1);
    int images = 0;
    for (int i = 0; i < help.size(); i++) {
      if (help.get(i) instanceof ImageItem) {
        images++;
      }
    }
    assertEquals(8, images);
    assertTrue(text(help).contains("\"very critical\" day"));
    press(help, "Back");
    assertTrue(await(PersonList.class, help) instanceof PersonList);
  }

  @Test
  public void exitKeepsPersonsAndCountForTheNextStart() throws Exception {
    addPerson(new String[] {"Kim", "6", "30", "1969", "", ""});
    Vector names = (Vector) PersonList.names.clone();
    Vector birthdays = (Vector) PersonList.birthdays.clone();
    int count = Biorhythm.launchCount;
    PersonList list = (PersonList) current();
    // Row names.size() + 3 is the exit row, which ends the MIDlet.
    list.setSelectedIndex(names.size() + 3, true);
    list.commandAction(List.SELECT_COMMAND, list);
    assertFalse(alive());
    // With the MIDlet gone, restart only clears the statics, so the values compared next must have
    // been reloaded from the store.
    restart(0);
    assertEquals(names, PersonList.names);
    assertEquals(birthdays, PersonList.birthdays);
    assertEquals(count, Biorhythm.launchCount);
    assertSaved(count, names, birthdays);
  }
}
