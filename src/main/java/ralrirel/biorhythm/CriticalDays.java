/*
 * Lists the days within the next 100 on which at least two of the three biorhythm cycles change
 * sign. The constructor shows a "Calculating" placeholder and starts a background thread. run
 * reads the person's birthday from MainMenu.birthdays and walks forward one day at a time from the
 * day before today. It compares each cycle's sign with the previous day's, collects one icon entry
 * per critical day, and then replaces the placeholder with the result.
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

public class CriticalDays extends Form implements CommandListener,Runnable {
	public int personIndex;
	public StringItem status;
	
	public CriticalDays (int i) {
		super("Critical Days");
		personIndex = i;
		
		status = new StringItem("","Calculating");
		
		append (status);
		setCommandListener(this);
		addCommand (new Command ("Back", Command.BACK, 1));
		new Thread (this).start();
	}

	public void run () {
		// Get birthday.
		long birthdayMillis = ((Long)MainMenu.birthdays.elementAt(personIndex)).longValue();
		
		// Get date and time.
		Calendar cTime = Calendar.getInstance();
		cTime.setTime(new Date(System.currentTimeMillis()));		
		// Get date.
		Calendar cDate = Calendar.getInstance();
		// The date comes from the epoch instant with today's day, month and year set on it, so the
		// walk does not depend on the current time of day.
		cDate.setTime(new Date(0));
		cDate.set(Calendar.DAY_OF_MONTH, cTime.get(Calendar.DAY_OF_MONTH));
		cDate.set(Calendar.YEAR, cTime.get(Calendar.YEAR));
		cDate.set(Calendar.MONTH, cTime.get(Calendar.MONTH));
		// Start one day back.
		cDate.setTime(new Date (cDate.getTime().getTime() - 24L*3600L*1000L));
				
		// Determine signs of levels on the start day.
		int n;
		int s[] = new int[3];
		Vector v = new Vector();
		
		for (n=0;n<3;++n) {
			// Maps the time elapsed since birth onto a 0..511 phase index: the remainder within
			// the cycle is scaled by 512 over the period, so a quarter period gives 128.
			int v1 = (int)((((cDate.getTime().getTime() - birthdayMillis)) % BiorhythmChart.cyclePeriodMillis[n])*512/BiorhythmChart.cyclePeriodMillis[n]);
			// Days before the birthday give a negative remainder, which is wrapped back into
			// range.
			if (v1 < 0)
				v1 += 512;
			s[n] = (BiorhythmChart.waveTable[v1] > 256) ? 1 : -1;
		}
		
		// Loop for 100 days.
		long stopAt = cTime.getTime().getTime()+ (100L * 24L * 3600L * 1000L);
		while (cDate.getTime().getTime() < stopAt) {
			// Determine levels for this day.
			int s2[] = new int[3];
			int occur = 0;			
			for (n=0;n<3;++n) {
				int v1 = (int)((((cDate.getTime().getTime() - birthdayMillis)) % BiorhythmChart.cyclePeriodMillis[n])*512/BiorhythmChart.cyclePeriodMillis[n]);
				if (v1 < 0)
					v1 += 512;
				s2[n] = (BiorhythmChart.waveTable[v1] > 256) ? 1 : -1;
				// If sign changed, increase occur.
				if ((s2[n]*s[n]) < 1)
					++occur;				
			}
			// Today's signs become the reference for the next day.
			s = s2;
			// if more than one level changed its sign, the day is critical or very critical.
			if (occur > 1)			
				v.addElement(new ImageItem (PersonMenu.formatDate(new Long(cDate.getTime().getTime()-(24L*3600L*1000L))), BiorhythmChart.levelIcons[occur-1],0,""));
			
			cDate.setTime(new Date (cDate.getTime().getTime() + (24L * 3600L * 1000L)));
		}		
			
		// Removes the "Calculating" item, which is the only item on the form.
		delete(0);
		if (v.size() == 0)
			append ("No critical days within next 100 days (2 or 3 zero-crossings)");
		else {
			append ("Critical days within next 100 days:\n");
			for (n=0;n<v.size();++n)
				append ((ImageItem)v.elementAt(n));
		}
	}
	
	/**
	 * Every command, which can only be Back, returns to the same person's menu.
	 */
	public void commandAction(Command c, Displayable dis) {
		Biorhythm.show (new PersonMenu (personIndex));
	}
}
