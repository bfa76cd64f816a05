/*
 * Draws a biorhythm chart for one stored birth date into an offscreen image on a background
 * thread, then shows it and handles paging and zooming. The constructor reads the birth date from
 * MainMenu.birthdays, adds the commands that fit the zoom level and starts run. run aligns the
 * visible range, draws the grid, date labels, three cycle curves and their average, marker icons,
 * legend and arrows, records button positions in hitBoxes, and then calls Biorhythm.show. Each
 * navigation builds a fresh chart from centerMillis. run and paint read the static images filled
 * by loadImages, so loadImages must have been called first.
 */
package ralrirel.biorhythm;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BiorhythmChart extends Canvas implements CommandListener, Runnable {
	public long birthMillis;
	public long centerMillis;
	public int zoomLevel = 1;
	
/**
 * Curve lookup indexed by a phase from 0 to 511. Values are scaled by chartHeight/512 to get a y
 * offset, and 256 is treated as the midline by the crossing test in run.
 */
public static final short[] waveTable = {
	256, 253, 250, 247, 243, 240, 237, 234, 231, 228, 225, 222, 218, 215, 212, 209, 206, 203, 200,
	197, 194, 191, 188, 185, 182, 179, 176, 173, 170, 167, 164, 161, 158, 155, 152, 149, 147, 144,
	141, 138, 135, 133, 130, 127, 124, 122, 119, 116, 114, 111, 109, 106, 104, 101, 99, 96, 94, 91,
	89, 86, 84, 82, 79, 77, 75, 73, 71, 68, 66, 64, 62, 60, 58, 56, 54, 52, 50, 49, 47, 45, 43, 41,
	40, 38, 36, 35, 33, 32, 30, 29, 27, 26, 25, 23, 22, 21, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9,
	8, 8, 7, 6, 6, 5, 4, 4, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2,
	3, 3, 4, 4, 5, 6, 6, 7, 8, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 25, 26, 27,
	29, 30, 32, 33, 35, 36, 38, 40, 41, 43, 45, 47, 49, 50, 52, 54, 56, 58, 60, 62, 64, 66, 68, 71,
	73, 75, 77, 79, 82, 84, 86, 89, 91, 94, 96, 99, 101, 104, 106, 109, 111, 114, 116, 119, 122, 124,
	127, 130, 133, 135, 138, 141, 144, 147, 149, 152, 155, 158, 161, 164, 167, 170, 173, 176, 179,
	182, 185, 188, 191, 194, 197, 200, 203, 206, 209, 212, 215, 218, 222, 225, 228, 231, 234, 237,
	240, 243, 247, 250, 253, 256, 259, 262, 265, 269, 272, 275, 278, 281, 284, 287, 290, 294, 297,
	300, 303, 306, 309, 312, 315, 318, 321, 324, 327, 330, 333, 336, 339, 342, 345, 348, 351, 354,
	357, 360, 363, 365, 368, 371, 374, 377, 379, 382, 385, 388, 390, 393, 396, 398, 401, 403, 406,
	408, 411, 413, 416, 418, 421, 423, 426, 428, 430, 433, 435, 437, 439, 441, 444, 446, 448, 450,
	452, 454, 456, 458, 460, 462, 463, 465, 467, 469, 471, 472, 474, 476, 477, 479, 480, 482, 483,
	485, 486, 487, 489, 490, 491, 493, 494, 495, 496, 497, 498, 499, 500, 501, 502, 503, 504, 504,
	505, 506, 506, 507, 508, 508, 509, 509, 510, 510, 510, 511, 511, 511, 512, 512, 512, 512, 512,
	512, 512, 512, 512, 512, 512, 511, 511, 511, 510, 510, 510, 509, 509, 508, 508, 507, 506, 506,
	505, 504, 504, 503, 502, 501, 500, 499, 498, 497, 496, 495, 494, 493, 491, 490, 489, 487, 486,
	485, 483, 482, 480, 479, 477, 476, 474, 472, 471, 469, 467, 465, 463, 462, 460, 458, 456, 454,
	452, 450, 448, 446, 444, 441, 439, 437, 435, 433, 430, 428, 426, 423, 421, 418, 416, 413, 411,
	408, 406, 403, 401, 398, 396, 393, 390, 388, 385, 382, 379, 377, 374, 371, 368, 365, 363, 360,
	357, 354, 351, 348, 345, 342, 339, 336, 333, 330, 327, 324, 321, 318, 315, 312, 309, 306, 303,
	300, 297, 294, 290, 287, 284, 281, 278, 275, 272, 269, 265, 262, 259};

public static final String monthNames[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
public static final String dayNames[] = {"", "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
/**
 * Visible span per zoom level: 7, 31 and 90 days.
 */
public static final long[] zoomSpanMillis = {1000l*60*60*24*7, 1000l*60*60*24*31, 1000l*60*60*24*90};
/**
 * Shift applied by the Later command per zoom level: one day, one week or 32 days.
 */
public static final long[] stepMillis = {1000l*60*60*24, 1000l*60*60*24*7, 1000l*60*60*24*32};
/**
 * Cycle lengths of 23, 28 and 33 days. Index j lines up with curveColors, curveNames and
 * cycleIcons.
 */
public static final long[] cyclePeriodMillis = {1000l*60*60*24*23,1000l*60*60*24*28, 1000l*60*60*24*33};
public static final String[] zoomLabels = {"Week", "Month", "3 Months"};
public static Image[] cycleIcons = null;
public static Image[] levelIcons = null;
public static Image magnifierIcon = null;
public static Image blankImage = null;

/**
 * Loads every chart image from the application's resources; it must be called before any chart is
 * constructed.
 */
public static void loadImages() {
	cycleIcons = new Image[4];
	levelIcons = new Image[3];
	
	// A 1x1 blank first fills the cycle icons, the first two level icons and the good, bad and
	// arrow icons. If a later resource load throws, those slots stay non-null, and the exception
	// is printed and swallowed.
	try {
		// Placeholder images in case loading fails
		Image blank = Image.createImage(1,1);
		cycleIcons[0] = cycleIcons[1] = cycleIcons[2] = cycleIcons[3] = blank;
		levelIcons[0] = levelIcons[1] = blank;
		goodIcon = badIcon = arrowIcon = blank;
		
		cycleIcons[0] = Image.createImage("/body.png");
		cycleIcons[1] = Image.createImage("/emotion.png");
		cycleIcons[2] = Image.createImage("/mind.png");
		cycleIcons[3] = Image.createImage("/avg.png");
		levelIcons[0] = Image.createImage("/1.png");
		levelIcons[1] = Image.createImage("/2.png");
		levelIcons[2] = Image.createImage("/3.png");
		goodIcon = Image.createImage("/good.png");
		badIcon = Image.createImage("/bad.png");
		arrowIcon = Image.createImage("/pfeil.png");
		magnifierIcon = Image.createImage("/lupe.png");
		hourglassIcon = Image.createImage("/sanduhr.png");
	} catch(Exception e) {
		e.printStackTrace();
	}
}
	
	/** Keeps the on-screen locations of the left/right/zoom-in/zoom-out arrows */
	public int[][] hitBoxes = {{0,0},{0,0},{0,0},{0,0}};
	public static Image goodIcon;
	public static Image badIcon;
	public static Image arrowIcon ;
	public static Image hourglassIcon;
	
	/**
	 * Colors for body, soul, mind and the average, in that index order.
	 */
	public static final int curveColors[] = {
			0x72BA00, 0xFF0000, 0xFFCC00, 0x6666FF
	};
	
	/**
	 * zoomInCommand and zoomOutCommand stay null when the zoom level cannot move in that
	 * direction.
	 */
	public Command zoomInCommand = null, zoomOutCommand = null, earlierCommand = null, laterCommand = null,
			homeCommand, backCommand;
	public String title;
	/**
	 * Index into MainMenu.birthdays. It is passed on to every chart built from this one and to
	 * PersonMenu on Back.
	 */
	public int entryIndex;
	
	/**
	 * Builds the chart and immediately starts run on a new thread. The caller does not show it;
	 * run calls Biorhythm.show once drawing is done.
	 */
	public BiorhythmChart(int entryIndex, long centerMillis, String title, int zoomLevel) {
		this.entryIndex = entryIndex;
		this.birthMillis = ((Long)MainMenu.birthdays.elementAt(entryIndex)).longValue();
		this.centerMillis = centerMillis;
		this.title = title;
		this.zoomLevel = zoomLevel;
		
		addCommand(backCommand = new Command("Back", Command.BACK, 6));
		// Zoom in exists only above level 0 and zoom out only below level 2, so zoomLevel never
		// leaves 0 to 2 through these commands.
		if(zoomLevel > 0) 
			addCommand(zoomInCommand = new Command("Zoom in", Command.SCREEN, 4));
		if(zoomLevel < 2) 
			addCommand(zoomOutCommand = new Command("Zoom out", Command.SCREEN, 5));
		addCommand(laterCommand = new Command("Later", Command.SCREEN, 2));
		addCommand(earlierCommand = new Command("Earlier", Command.SCREEN, 3));
		
		setCommandListener(this);
		
		// Offscreen buffer sized to the canvas at construction time. run draws into it and paint
		// copies it.
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();
		
		new Thread(this).start();
	}
	
	/**
	 * Keeps the last two digits of n and zero-pads them, so 2024 gives "24" and 2005 gives "05".
	 */
	public static String padTwoDigits(int n) {
		String s = String.valueOf(n % 100);
		
		if(s.length() < 2) s = "0" + s;
		
		return s;
	}
	
	/**
	 * Shows either the Calculating notice or the finished buffer. On the chart that issued a
	 * navigation command, it also outlines the pressed button and shows the hourglass while the
	 * next chart is still computing.
	 */
	public void paint(Graphics g) {
		if(!chartReady) {
			g.setColor(0);
			g.setFont(boldFont);
			g.drawString("Calculating", getWidth()/2, getHeight()/2, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(hourglassIcon, getWidth() - 1, 1, Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if(pendingCommand != null) { // There's a pending command - highlight that button
			g.setColor(0xFF0000);
			
			int i, w, h;
			
			// Index i selects the hitBoxes entry: 0 Earlier, 1 Later, 2 zoom in, 3 anything else.
			// The two arrows use half the arrow image's width and the zoom halves use a fixed 9x4
			// box.
			if(pendingCommand == laterCommand) {
				i = 1;
				w = arrowIcon.getWidth() / 2;
				h = arrowIcon.getHeight();
			} else if(pendingCommand == earlierCommand) {
				i = 0;
				w = arrowIcon.getWidth() / 2;
				h = arrowIcon.getHeight();
			} else if(pendingCommand == zoomInCommand) {
				i = 2;
				w = 9;
				h = 4;
			} else {
				i = 3;
				w = 9;
				h = 4;
			}
			
			g.drawRect(hitBoxes[i][0], hitBoxes[i][1], w, h);
			g.drawImage(hourglassIcon, getWidth() - 1, 1, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public Image buffer;
	public Graphics bufferGraphics;
	
	public static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	/**
	 * Set at the end of run; until then paint shows only the Calculating text.
	 */
	public boolean chartReady = false;
	/**
	 * Vertical room reserved under the chart, at least 10 pixels.
	 */
	public int labelGap = Math.max(10, smallFont.getHeight());
	
	public final String curveNames[] = {"Body", "Soul", "Mind", "Avg"};
	/**
	 * The first navigation command taken on this chart; while it is non-null, further navigation
	 * commands are ignored.
	 */
	public Command pendingCommand = null;
	
	/**
	 * Renders the whole chart into buffer. The date labels, range text and curves all depend on
	 * firstDateMillis, which is aligned first for each zoom level.
	 */
	public void run() {
		long zoomMillis = zoomSpanMillis[zoomLevel];
		long startMillis = centerMillis - zoomMillis/2;
		
		int i, j, k;
		bufferGraphics.setColor(0xFFFFFF);
		bufferGraphics.fillRect(0,0, getWidth(), getHeight());
		int boldHeight = boldFont.getHeight();
		int zoomButtonsHeight = Math.max(magnifierIcon.getHeight(), smallFont.getHeight()) + 1;
		// Chart area left after the title, the zoom box row, two small-font lines and labelGap.
		int chartHeight = getHeight() - boldHeight - zoomButtonsHeight - 2*smallFont.getHeight() - labelGap;
		
		bufferGraphics.setColor(0x627CCF);
		bufferGraphics.setFont(boldFont);
		bufferGraphics.drawString(title, 1, 0, Graphics.TOP | Graphics.LEFT);
		
		// Draw the zoom box with the magnifier icon
		int zoomLabelWidth = smallFont.stringWidth(zoomLabels[2]);
		// Both zoom hit boxes share the left edge of the box that holds the magnifier and the
		// widest zoom label.
		hitBoxes[2][0] = hitBoxes[3][0] = (getWidth() - (magnifierIcon.getWidth() + zoomLabelWidth))/2;
		
		bufferGraphics.setColor(0x305CC6);
		bufferGraphics.fillRect(hitBoxes[3][0], boldHeight, magnifierIcon.getWidth() + zoomLabelWidth, zoomButtonsHeight-1);
		bufferGraphics.setColor(0xC7D2EE);
		bufferGraphics.fillRect(hitBoxes[3][0]+1, boldHeight+1, magnifierIcon.getWidth() + zoomLabelWidth-2, zoomButtonsHeight-1-2);
		hitBoxes[2][1] = boldHeight + (zoomButtonsHeight - magnifierIcon.getHeight())/2;
		// Zoom out takes the lower half of the magnifier and zoom in the upper half.
		hitBoxes[3][1] = hitBoxes[2][1] + magnifierIcon.getHeight()/2;
		
		bufferGraphics.drawImage(magnifierIcon, hitBoxes[2][0], hitBoxes[2][1], Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setFont(smallFont);
		bufferGraphics.setColor(0);
		bufferGraphics.drawString(zoomLabels[zoomLevel], hitBoxes[3][0] + magnifierIcon.getWidth() + zoomLabelWidth/2, 
				boldHeight, Graphics.TOP | Graphics.HCENTER);
		
		// Shifts the origin below the title and zoom box, so chart drawing starts at y 0 from here
		// on.
		bufferGraphics.translate(0, zoomButtonsHeight + boldHeight);
		
		Calendar calendar = Calendar.getInstance();
		long firstDateMillis = startMillis;
		long oneDayMillis = 1000l * 60 * 60 * 24;
		// Plus half a day and rounded down, the start snaps to the nearest multiple of
		// oneDayMillis since the epoch. For example, a week view centred on T starts near T minus
		// 3.5 days and lands on the closest such boundary.
		firstDateMillis += oneDayMillis/2; // Calculate on the mid of the day instead of the beginning
		// Round down to the start of the day
		firstDateMillis -= firstDateMillis % oneDayMillis;
		// One second past the boundary, so the start counts as inside the day rather than on its
		// edge.
		firstDateMillis = firstDateMillis + 1000;
		int startDay, startDayOfWeek, startMonth;
		String startYear;
		
		if(zoomLevel == 1){ // Draw everything in full week-wide cycles for the monthly view
			calendar.setTime(new Date(firstDateMillis));
			// Calendar.SUNDAY is 1, so subtracting dow-1 days moves back to Sunday. In the month
			// view, column 0 is therefore always a Sunday.
			int dow = calendar.get(Calendar.DAY_OF_WEEK);
			// round down to nearest full week
			firstDateMillis -= (dow-1)*oneDayMillis;
			calendar.setTime(new Date(firstDateMillis));
			startDay = calendar.get(Calendar.DAY_OF_MONTH);
			startDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			startMonth = calendar.get(Calendar.MONTH);
			startYear = padTwoDigits(calendar.get(Calendar.YEAR));
			
			// 31 day columns. On a 176-pixel canvas, column i starts at i*176/31, about 5.7 pixels
			// apart.
			for(i=0; i<31; i++) {
				long t = firstDateMillis + i*oneDayMillis;
				
				calendar.setTime(new Date(t));
				
				// Shade Sundays
				if(startDayOfWeek == Calendar.SUNDAY) {
					bufferGraphics.setColor(0xB8C6F1);
					bufferGraphics.fillRect(i*getWidth()/31, 0, getWidth()/31 + 1, chartHeight);
					
					bufferGraphics.setColor(0);
					
					int dom = calendar.get(Calendar.DAY_OF_MONTH);
					String domStr = String.valueOf(dom);
					bufferGraphics.drawString(domStr, i * getWidth() / 31, chartHeight, Graphics.TOP | Graphics.LEFT);
				}
				// Draw this days' vertical grid bars
				bufferGraphics.setColor(0x888888);
				bufferGraphics.drawLine(i*getWidth()/31, 0, i*getWidth()/31, chartHeight);
				
				startDayOfWeek++;
				if(startDayOfWeek == 8) startDayOfWeek = 1;
			}
		}else if(zoomLevel == 0){

			// Half a day column, used to centre each day-of-month label in the week view.
			int center = getWidth()/7/2;
			
			calendar.setTime(new Date(firstDateMillis));
			startDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			startMonth = calendar.get(Calendar.MONTH);
			startDay = calendar.get(Calendar.DAY_OF_MONTH);
			startYear = padTwoDigits(calendar.get(Calendar.YEAR));

			for(i=0; i<7; i++) {
				long t = firstDateMillis + i*oneDayMillis;

				calendar.setTime(new Date(t));
				int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
				
				// Shade Sundays
				if(startDayOfWeek == Calendar.SUNDAY) {
					bufferGraphics.setColor(0xB8C6F1);
					bufferGraphics.fillRect(i*getWidth()/7, 0, getWidth()/7 + 1, chartHeight);
				}
				
				// Draw this days' vertical grid bars
				bufferGraphics.setColor(0);
				bufferGraphics.drawLine((i*getWidth()/7), 0, (i*getWidth()/7), chartHeight-1);
				bufferGraphics.drawString(String.valueOf(dayOfMonth), (i*getWidth()/7)+center, chartHeight, Graphics.TOP | Graphics.HCENTER);
				
				startDayOfWeek++;
				if(startDayOfWeek == 8) startDayOfWeek = 1;
			}
		} else {  // 3-months view
			// Half the width of a 30-day stretch, used to place month names inside their band.
			int center = getWidth()*30/90/2;

			calendar.setTime(new Date(firstDateMillis));
			// Round down to first day of month
			startMonth = calendar.get(Calendar.MONTH);
			// Steps back a day at a time until the month changes, then one day forward lands on
			// the 1st of the month.
			while(calendar.get(Calendar.MONTH) == startMonth) {
				firstDateMillis -= oneDayMillis;
				calendar.setTime(new Date(firstDateMillis));
			}
			firstDateMillis += oneDayMillis;
			calendar.setTime(new Date(firstDateMillis));
			
			startDay = calendar.get(Calendar.DAY_OF_MONTH);
			startMonth = calendar.get(Calendar.MONTH);
			startYear = padTwoDigits(calendar.get(Calendar.YEAR));

			int lastMonthSeen = -1;
			for(i=0; i<90; i++) {
				long t = firstDateMillis + i*oneDayMillis;

				calendar.setTime(new Date(t));
				int month = calendar.get(Calendar.MONTH);
				
				// Draw bg when there's a new month
				if(month != lastMonthSeen) {
					bufferGraphics.setColor(month%2 == 0 ? 0xFFFFFF : 0xB4C4FF);
					// Each new month starts a band a third of the width wide, alternating
					// background by month parity. A later band overdraws the tail of the one
					// before.
					bufferGraphics.fillRect(i*getWidth()/90, 0, getWidth()/3 + 1, chartHeight);
					bufferGraphics.setColor(0);
					bufferGraphics.drawString(monthNames[month], i*getWidth()/90+center, chartHeight, Graphics.TOP | Graphics.HCENTER);
					lastMonthSeen = month;
				}
			}
			// The calendar is left on the last visible day for the range label. In the other two
			// views, the loop's last iteration already leaves it there.
			calendar.setTime(new Date(firstDateMillis + zoomMillis - oneDayMillis));
		}
		
		long endMillis = firstDateMillis + zoomMillis;
		// Rewrites centerMillis from the aligned start so paging steps from the shown range. For
		// example, at 3 months starting Jan 1 in a non-leap year, Later adds 32 days to a centre
		// at Feb 15, and the next chart's start realigns to Feb 1.
		centerMillis = endMillis - zoomMillis/2;
		
		bufferGraphics.setColor(0x627CCF);
		StringBuffer sb = new StringBuffer();
		// Range text reads like "3 Mar 24 - 9 Mar 24"; the end date comes from wherever the
		// calendar was left above.
		sb.append(startDay).append(" ").append(monthNames[startMonth]).append(" ").append(startYear).append(" - ");
		sb.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(monthNames[calendar.get(Calendar.MONTH)]).append(" ");
		sb.append(padTwoDigits(calendar.get(Calendar.YEAR)));
		bufferGraphics.drawString(sb.toString(), getWidth()/2, chartHeight+smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
		
		// Draw horizontal grid - middle, top and bottom lines
		bufferGraphics.setColor(0xAAAAAA);
		bufferGraphics.drawLine(0, chartHeight / 2, getWidth(), chartHeight / 2);
		bufferGraphics.drawLine(0, 0, getWidth(), 0);
		bufferGraphics.drawLine(0, chartHeight, getWidth(), chartHeight);
		
		// Calculate and draw bio curves
		long lastT = 0;
		
		// prevY and curY hold raw table values per cycle, so a segment joins the last sample to
		// the current one.
		int prevY[] = new int[3];
		int curY[] = new int[3];
		
		long curT;
		int stretchState = 0, stretchStartX = 0;
		
		// k = -1 only primes prevY and lastT; segments are drawn from k = 0 onward, one sample per
		// pixel column.
		for(k=-1; k<getWidth(); k++) {
			curT = firstDateMillis + k * zoomSpanMillis[zoomLevel] / (getWidth());

			for(j=0; j < 3; j++) {
				bufferGraphics.setColor(curveColors[j]);
				// Phase is time since birth modulo the period, scaled to 0 to 511. For example,
				// 11.5 days into the 23-day cycle gives 256. Java's % keeps the sign for dates
				// before birth, hence the +512.
				int pos = (int)(((curT - birthMillis) % cyclePeriodMillis[j]) * 512 / cyclePeriodMillis[j]);
				if(pos < 0) pos += 512;
				
				curY[j] = waveTable[pos];
				
				if(k>-1) {
					bufferGraphics.drawLine(
							(int)((curT - firstDateMillis) * getWidth() / zoomSpanMillis[zoomLevel]), 
							curY[j]*chartHeight/512, 
							(int)((lastT - firstDateMillis) * getWidth() / zoomSpanMillis[zoomLevel]), 
							prevY[j]*chartHeight/512);
				}
			}
			
			// Draw the curve for 'avg' bio
			if(k>-1) {
				bufferGraphics.setColor(curveColors[3]);
				bufferGraphics.drawLine(
						(int)((curT - firstDateMillis) * getWidth() / zoomSpanMillis[zoomLevel]), 
						(curY[0] + curY[1] + curY[2])*chartHeight/512/3,
						(int)((lastT - firstDateMillis) * getWidth() / zoomSpanMillis[zoomLevel]), 
						(prevY[0] + prevY[1] + prevY[2])*chartHeight/512/3);
			}
			
			// Smaller table values are drawn higher, so below 100 means all three curves are near
			// the top and above 412 means all are near the bottom. The k+1 < width test forces any
			// open run to close, and be drawn, at the last column.
			if(curY[0] < 100 && curY[1] < 100 && curY[2] < 100 && k+1 < getWidth()) {
				// All three curves near the top: start a marked stretch
				if(stretchState == 0) {
					stretchStartX = k;
					stretchState = 1;
				}
			}else if(curY[0] > 412 && curY[1] > 412 && curY[2] > 412 && k+1 < getWidth()) {
				// All three curves near the bottom
				if(stretchState == 0) {
					stretchStartX = k;
					stretchState = 2;
				}
			} else {
				// Stretch ended: mark it with a bar and an icon
				if(stretchState == 1) {
					bufferGraphics.setColor(0xFFF600);
					// The run gets a 3-pixel bar along its whole length and an icon roughly
					// centred over it.
					bufferGraphics.fillRect(stretchStartX, 3, k-stretchStartX, 3);
					bufferGraphics.drawImage(goodIcon, (stretchStartX + k)/2 - 5, 0, Graphics.TOP | Graphics.LEFT);
				} else if(stretchState == 2) {
					bufferGraphics.setColor(0xFFF600);
					bufferGraphics.fillRect(stretchStartX, chartHeight-6, k-stretchStartX, 3);
					bufferGraphics.drawImage(badIcon, (stretchStartX + k)/2 - 5, chartHeight-5*2, Graphics.TOP | Graphics.LEFT);
				}
				stretchState = 0;
			}
				
			lastT = curT;
			for(j=0; j < 3; j++) 
				prevY[j] = curY[j];
		}
		
		bufferGraphics.setFont(smallFont);
		int ySum = 0, yNextSum = 0;
		// Edge icons sit at each curve's height at the visible start (left) and at start plus the
		// span (right), raised 5 pixels. The average icon uses the mean of the three offsets
		// already computed.
		for(i=0; i < 4; i++) {
			int y = 0, ynext = 0;
			if (i<3) {
				int pos = (int)(((firstDateMillis - birthMillis) % cyclePeriodMillis[i]) * 512 / cyclePeriodMillis[i]);
				if(pos < 0) pos += 512;
				y = waveTable[pos]*chartHeight/512 - 5;
				pos = (int)(((firstDateMillis - birthMillis + zoomSpanMillis[zoomLevel]) % cyclePeriodMillis[i]) * 512 / cyclePeriodMillis[i]);
				if(pos < 0) pos += 512;
				ynext = waveTable[pos]*chartHeight/512 - 5;
			} else {
				y = ySum / 3;
				ynext = yNextSum / 3;
			}
			bufferGraphics.drawImage(cycleIcons[i], 1, y, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(cycleIcons[i], getWidth() - 10, ynext, Graphics.TOP | Graphics.LEFT);
			ySum += y;
			yNextSum += ynext;
		}
		
		// The dotted legend needs a leading half font height, four dots of half a font height each
		// and three gaps of a full height between names: 1 + 4 + 6 = 11 half-heights beyond the
		// text.
		if(smallFont.stringWidth("BodySoulMindAvg") + 11*(smallFont.getHeight()/2) <= getWidth()) {
			// Legend with colored dots fits in the width
			int x = smallFont.getHeight()/2;
			for(i=0; i < 4; i++) {
				bufferGraphics.setColor(curveColors[i]);
				bufferGraphics.fillArc(x, chartHeight+labelGap+5*smallFont.getHeight()/4, smallFont.getHeight()/2, smallFont.getHeight()/2, 0, 360);
				bufferGraphics.setColor(0);
				x += smallFont.getHeight()/2;
				bufferGraphics.drawString(curveNames[i], x, 
						chartHeight+labelGap+smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				x += smallFont.stringWidth(curveNames[i]) + smallFont.getHeight();
			}
		} else {
			// Not enough space, remove the bubbles
			int x = 1;
			for(i=0; i < 4; i++) {
				bufferGraphics.setColor(curveColors[i]);
				bufferGraphics.drawString(curveNames[i], x, 
						chartHeight+labelGap+smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				x += smallFont.stringWidth(curveNames[i]) + smallFont.getHeight()/2;
			}
		}
	
		// Mark days on which several cycles cross the middle line
		calendar.setTime(new Date(firstDateMillis));
		// The crossing scan samples once per calendar day. It uses the start's date with Date(0)'s
		// time of day and begins one day early to seed the previous signs.
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(new Date(0));
		calendar2.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
		calendar2.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		calendar2.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		calendar2.setTime(new Date(calendar2.getTime().getTime() - oneDayMillis));
		
		int[] sign = new int[3];
		for (j=0; j<3; j++) {
			int pos = (int)(((calendar2.getTime().getTime() - birthMillis) % cyclePeriodMillis[j]) * 512 / cyclePeriodMillis[j]);
			if(pos < 0) pos += 512;
			sign[j] = waveTable[pos] > 256 ? 1 : -1;
		}
		int dayMiddle = 0;
		if (zoomLevel == 0){
			dayMiddle = getWidth()/7/2;
		}
		// Each step compares every cycle's side of the midline with the day before. A product
		// below 1 means the side changed.
		while (calendar2.getTime().getTime() < firstDateMillis + zoomSpanMillis[zoomLevel]) {
			int[] newSign = new int[3];
			int crossings = 0;
			for (j=0; j<3; j++) {
				int pos = (int)(((calendar2.getTime().getTime() - birthMillis) % cyclePeriodMillis[j]) * 512 / cyclePeriodMillis[j]);
				if(pos < 0) pos += 512;
				newSign[j] = waveTable[pos] > 256 ? 1 : -1;
				if (newSign[j] * sign[j] < 1) crossings++;
			}
			sign = newSign;
			// With two or three crossings on one day, levelIcons[1] or levelIcons[2] is drawn. It
			// is placed at the previous day's x, plus dayMiddle in the week view to centre it in
			// the column.
			if (crossings > 1)
				bufferGraphics.drawImage(levelIcons[crossings-1], 
						(int)((calendar2.getTime().getTime() - firstDateMillis - oneDayMillis) * getWidth() / zoomSpanMillis[zoomLevel] + dayMiddle - 5),
						chartHeight/2-5, Graphics.TOP | Graphics.LEFT);
			calendar2.setTime(new Date(calendar2.getTime().getTime() + oneDayMillis));
		}
        
        // The 8x10 clip shows only the part of arrowIcon that falls inside it. The clip origin,
        // shifted by the translation, is stored as the screen position of the Earlier button.
        bufferGraphics.setClip(0, chartHeight + smallFont.getHeight(), 8, 10);
        hitBoxes[0][0] = bufferGraphics.getClipX();
        hitBoxes[0][1] = bufferGraphics.getClipY() + bufferGraphics.getTranslateY();
        bufferGraphics.drawImage(arrowIcon, 0, 
				chartHeight + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        // Drawing the arrow 16 pixels from the right edge lets only its part inside the last 8
        // columns show, giving the Later button.
        bufferGraphics.setClip(getWidth()-8, chartHeight + smallFont.getHeight(), 8, 10);
        hitBoxes[1][0] = bufferGraphics.getClipX()-1;
        hitBoxes[1][1] = bufferGraphics.getClipY() + bufferGraphics.getTranslateY();
        bufferGraphics.drawImage(arrowIcon, getWidth()-16, 
				chartHeight + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        
        // Set before show and repaint, so the first paint of this chart draws the buffer instead
        // of the Calculating text.
        chartReady = true;
        Biorhythm.show(this);
        repaint();
	}

	/**
	 * Back shows PersonMenu for the same entry. Every other command builds a new chart that
	 * replaces this one when its run finishes.
	 */
	public void commandAction(Command c, Displayable d) {
		if(c == homeCommand || c == backCommand) {
			Biorhythm.show(new PersonMenu(entryIndex));
		}
		
		if(pendingCommand != null) return; // Don't act if there is already something going on
		
		// Recorded before the new chart starts so paint can highlight the pressed button in the
		// meantime.
		pendingCommand = c;
		
		if(c == zoomInCommand) {
			new BiorhythmChart(entryIndex, centerMillis, title, zoomLevel - 1);
		} else if(c == zoomOutCommand) {
			new BiorhythmChart(entryIndex, centerMillis, title, zoomLevel + 1);
		} else if(c == laterCommand) {
			// Zoom commands keep the centre and change the level. Later moves the centre by the
			// step for the current level, and run realigns the start.
			new BiorhythmChart(entryIndex, centerMillis + stepMillis[zoomLevel], title, zoomLevel);
		} else if(c == earlierCommand) {
			// One day back from the 1st reaches the previous month; 32 days would skip it
			new BiorhythmChart(entryIndex, centerMillis - stepMillis[zoomLevel == 2 ? 0 : zoomLevel], title, zoomLevel);
		}
		
		repaint();
	}
	
	/**
	 * Maps the arrow game actions and keys 6, 4, 2 and 8 to the commands. It checks the zoom
	 * bounds itself, since the matching zoom command is null at the edge levels.
	 */
	public void keyPressed(int keyCode) {
		int ga = getGameAction(keyCode);
		if (ga == RIGHT || keyCode == KEY_NUM6)
			commandAction(laterCommand, null);
		else if (ga == LEFT || keyCode == KEY_NUM4)
			commandAction(earlierCommand, null);
		else if ((ga == UP || keyCode == KEY_NUM2) && zoomLevel != 0)
			commandAction(zoomInCommand, null);
		else if ((ga == DOWN || keyCode == KEY_NUM8) && zoomLevel != 2)
			commandAction(zoomOutCommand, null);
	}	
}
