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
	
public static final short[] waveTable = {
	(short) 256, (short) 253, (short) 250, (short) 247, (short) 243, (short) 240, (short) 237, (short) 234, (short) 
	231, (short) 228, (short) 225, (short) 222, (short) 218, (short) 215, (short) 212, (short) 209, (short) 206, (
		short) 203, (short) 200, (short) 197, (short) 194, (short) 191, (short) 188, (short) 185, (short) 182, (short)
			 179, (short) 176, (short) 173, (short) 170, (short) 167, (short) 164, (short) 161, (short) 158, (short) 
			 155, (short) 152, (short) 149, (short) 147, (short) 144, (short) 141, (short) 138, (short) 135, (short) 133,
			  (short) 130, (short) 127, (short) 124, (short) 122, (short) 119, (short) 116, (short) 114, (short) 111, 
			  (short) 109, (short) 106, (short) 104, (short) 101, (short) 99, (short) 96, (short) 94, (short) 91, (short)
			   89, (short) 86, (short) 84, (short) 82, (short) 79, (short) 77, (short) 75, (short) 73, (short) 71, (
			   short) 68, (short) 66, (short) 64, (short) 62, (short) 60, (short) 58, (short) 56, (short) 54, (short) 52
			   , (short) 50, (short) 49, (short) 47, (short) 45, (short) 43, (short) 41, (short) 40, (short) 38, (short)
			    36, (short) 35, (short) 33, (short) 32, (short) 30, (short) 29, (short) 27, (short) 26, (short) 25, (
			    short) 23, (short) 22, (short) 21, (short) 19, (short) 18, (short) 17, (short) 16, (short) 15, (short) 
			    14, (short) 13, (short) 12, (short) 11, (short) 10, (short) 9, (short) 8, (short) 8, (short) 7, (short) 
			    6, (short) 6, (short) 5, (short) 4, (short) 4, (short) 3, (short) 3, (short) 2, (short) 2, (short) 2, (
			    short) 1, (short) 1, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short
			    ) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1, (short) 1, (short) 1, (short) 2, (short) 2, (
			    short) 2, (short) 3, (short) 3, (short) 4, (short) 4, (short) 5, (short) 6, (short) 6, (short) 7, (short)
			     8, (short) 8, (short) 9, (short) 10, (short) 11, (short) 12, (short) 13, (short) 14, (short) 15, (short
			    ) 16, (short) 17, (short) 18, (short) 19, (short) 21, (short) 22, (short) 23, (short) 25, (short) 26, (
			    short) 27, (short) 29, (short) 30, (short) 32, (short) 33, (short) 35, (short) 36, (short) 38, (short) 40
			    , (short) 41, (short) 43, (short) 45, (short) 47, (short) 49, (short) 50, (short) 52, (short) 54, (short)
			     56, (short) 58, (short) 60, (short) 62, (short) 64, (short) 66, (short) 68, (short) 71, (short) 73, (
			    short) 75, (short) 77, (short) 79, (short) 82, (short) 84, (short) 86, (short) 89, (short) 91, (short) 94
			    , (short) 96, (short) 99, (short) 101, (short) 104, (short) 106, (short) 109, (short) 111, (short) 114, (
			    short) 116, (short) 119, (short) 122, (short) 124, (short) 127, (short) 130, (short) 133, (short) 135, (
			    short) 138, (short) 141, (short) 144, (short) 147, (short) 149, (short) 152, (short) 155, (short) 158, (
			    short) 161, (short) 164, (short) 167, (short) 170, (short) 173, (short) 176, (short) 179, (short) 182, (
			    short) 185, (short) 188, (short) 191, (short) 194, (short) 197, (short) 200, (short) 203, (short) 206, (
			    short) 209, (short) 212, (short) 215, (short) 218, (short) 222, (short) 225, (short) 228, (short) 231, (
			    short) 234, (short) 237, (short) 240, (short) 243, (short) 247, (short) 250, (short) 253, (short) 256, (
			    short) 259, (short) 262, (short) 265, (short) 269, (short) 272, (short) 275, (short) 278, (short) 281, (
			    short) 284, (short) 287, (short) 290, (short) 294, (short) 297, (short) 300, (short) 303, (short) 306, (
			    short) 309, (short) 312, (short) 315, (short) 318, (short) 321, (short) 324, (short) 327, (short) 330, (
			    short) 333, (short) 336, (short) 339, (short) 342, (short) 345, (short) 348, (short) 351, (short) 354, (
			    short) 357, (short) 360, (short) 363, (short) 365, (short) 368, (short) 371, (short) 374, (short) 377, (
			    short) 379, (short) 382, (short) 385, (short) 388, (short) 390, (short) 393, (short) 396, (short) 398, (
			    short) 401, (short) 403, (short) 406, (short) 408, (short) 411, (short) 413, (short) 416, (short) 418, (
			    short) 421, (short) 423, (short) 426, (short) 428, (short) 430, (short) 433, (short) 435, (short) 437, (
			    short) 439, (short) 441, (short) 444, (short) 446, (short) 448, (short) 450, (short) 452, (short) 454, (
			    short) 456, (short) 458, (short) 460, (short) 462, (short) 463, (short) 465, (short) 467, (short) 469, (
			    short) 471, (short) 472, (short) 474, (short) 476, (short) 477, (short) 479, (short) 480, (short) 482, (
			    short) 483, (short) 485, (short) 486, (short) 487, (short) 489, (short) 490, (short) 491, (short) 493, (
			    short) 494, (short) 495, (short) 496, (short) 497, (short) 498, (short) 499, (short) 500, (short) 501, (
			    short) 502, (short) 503, (short) 504, (short) 504, (short) 505, (short) 506, (short) 506, (short) 507, (
			    short) 508, (short) 508, (short) 509, (short) 509, (short) 510, (short) 510, (short) 510, (short) 511, (
			    short) 511, (short) 511, (short) 512, (short) 512, (short) 512, (short) 512, (short) 512, (short) 512, (
			    short) 512, (short) 512, (short) 512, (short) 512, (short) 512, (short) 511, (short) 511, (short) 511, (
			    short) 510, (short) 510, (short) 510, (short) 509, (short) 509, (short) 508, (short) 508, (short) 507, (
			    short) 506, (short) 506, (short) 505, (short) 504, (short) 504, (short) 503, (short) 502, (short) 501, (
			    short) 500, (short) 499, (short) 498, (short) 497, (short) 496, (short) 495, (short) 494, (short) 493, (
			    short) 491, (short) 490, (short) 489, (short) 487, (short) 486, (short) 485, (short) 483, (short) 482, (
			    short) 480, (short) 479, (short) 477, (short) 476, (short) 474, (short) 472, (short) 471, (short) 469, (
			    short) 467, (short) 465, (short) 463, (short) 462, (short) 460, (short) 458, (short) 456, (short) 454, (
			    short) 452, (short) 450, (short) 448, (short) 446, (short) 444, (short) 441, (short) 439, (short) 437, (
			    short) 435, (short) 433, (short) 430, (short) 428, (short) 426, (short) 423, (short) 421, (short) 418, (
			    short) 416, (short) 413, (short) 411, (short) 408, (short) 406, (short) 403, (short) 401, (short) 398, (
			    short) 396, (short) 393, (short) 390, (short) 388, (short) 385, (short) 382, (short) 379, (short) 377, (
			    short) 374, (short) 371, (short) 368, (short) 365, (short) 363, (short) 360, (short) 357, (short) 354, (
			    short) 351, (short) 348, (short) 345, (short) 342, (short) 339, (short) 336, (short) 333, (short) 330, (
			    short) 327, (short) 324, (short) 321, (short) 318, (short) 315, (short) 312, (short) 309, (short) 306, (
			    short) 303, (short) 300, (short) 297, (short) 294, (short) 290, (short) 287, (short) 284, (short) 281, (
			    short) 278, (short) 275, (short) 272, (short) 269, (short) 265, (short) 262, (short) 259};

public static final String monthNames[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
public static final String dayNames[] = {"", "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
public static final long[] zoomSpanMillis = {1000l*60*60*24*7, 1000l*60*60*24*31, 1000l*60*60*24*90};
public static final long[] stepMillis = {1000l*60*60*24, 1000l*60*60*24*7, 1000l*60*60*24*32};
public static final long[] cyclePeriodMillis = {1000l*60*60*24*23,1000l*60*60*24*28, 1000l*60*60*24*33};
public static final String[] zoomLabels = {"Week", "Month", "3 Months"};
public static Image[] cycleIcons = null;
public static Image[] levelIcons = null;
public static Image magnifierIcon = null;
public static Image blankImage = null;

public static void loadImages() {
	cycleIcons = new Image[4];
	levelIcons = new Image[3];
	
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
	
	public static final int curveColors[] = {
			0x72BA00, 0xFF0000, 0xFFCC00, 0x6666FF
	};
	
	public Command zoomInCommand = null, zoomOutCommand = null, earlierCommand = null, laterCommand = null,
			homeCommand, backCommand;
	public String title;
	public int entryIndex;
	
	public BiorhythmChart(int entryIndex, long centerMillis, String title, int zoomLevel) {
		this.entryIndex = entryIndex;
		this.birthMillis = ((Long)MainMenu.birthdays.elementAt(entryIndex)).longValue();
		this.centerMillis = centerMillis;
		this.title = title;
		this.zoomLevel = zoomLevel;
		
		addCommand(backCommand = new Command("Back", Command.BACK, 6));
		if(zoomLevel > 0) 
			addCommand(zoomInCommand = new Command("Zoom in", Command.SCREEN, 4));
		if(zoomLevel < 2) 
			addCommand(zoomOutCommand = new Command("Zoom out", Command.SCREEN, 5));
		addCommand(laterCommand = new Command("Later", Command.SCREEN, 2));
		addCommand(earlierCommand = new Command("Earlier", Command.SCREEN, 3));
		
		setCommandListener(this);
		
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();
		
		new Thread(this).start();
	}
	
	public static String padTwoDigits(int n) {
		String s = String.valueOf(n % 100);
		
		if(s.length() < 2) s = "0" + s;
		
		return s;
	}
	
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
	
	public boolean chartReady = false;
	public int headerHeight = Math.max(10, smallFont.getHeight());
	
	public final String curveNames[] = {"Body", "Soul", "Mind", "Avg"};
	public Command pendingCommand = null;
	
	public void run() {
		long zoomMillis = zoomSpanMillis[zoomLevel];
		long myCenterMillis = centerMillis;
		long startMillis = myCenterMillis - zoomMillis/2;
		
		int i, j, k;
		bufferGraphics.setColor(0xFFFFFF);
		bufferGraphics.fillRect(0,0, getWidth(), getHeight());
		int boldHeight = boldFont.getHeight();
		int zoomButtonsHeight = Math.max(magnifierIcon.getHeight(), smallFont.getHeight()) + 1;
		int chartHeight = getHeight() - boldHeight - zoomButtonsHeight - 2*smallFont.getHeight() - headerHeight;
		
		bufferGraphics.setColor(0x627CCF);
		bufferGraphics.setFont(boldFont);
		bufferGraphics.drawString(title, 1, 0, Graphics.TOP | Graphics.LEFT);
		
		// Draw the zoom box with the magnifier icon
		int lupeWidth = smallFont.stringWidth(zoomLabels[2]);
		hitBoxes[2][0] = hitBoxes[3][0] = (getWidth() - (magnifierIcon.getWidth() + lupeWidth))/2;
		
		bufferGraphics.setColor(0x305CC6);
		bufferGraphics.fillRect(hitBoxes[3][0], boldHeight, magnifierIcon.getWidth() + lupeWidth, zoomButtonsHeight-1);
		bufferGraphics.setColor(0xC7D2EE);
		bufferGraphics.fillRect(hitBoxes[3][0]+1, boldHeight+1, magnifierIcon.getWidth() + lupeWidth-2, zoomButtonsHeight-1-2);
		hitBoxes[2][1] = boldHeight + (zoomButtonsHeight - magnifierIcon.getHeight())/2;
		hitBoxes[3][1] = hitBoxes[2][1] + magnifierIcon.getHeight()/2;
		
		bufferGraphics.drawImage(magnifierIcon, hitBoxes[2][0], hitBoxes[2][1], Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setFont(smallFont);
		bufferGraphics.setColor(0);
		bufferGraphics.drawString(zoomLabels[zoomLevel], hitBoxes[3][0] + magnifierIcon.getWidth() + lupeWidth/2, 
				boldHeight, Graphics.TOP | Graphics.HCENTER);
		
		bufferGraphics.translate(0, zoomButtonsHeight + boldHeight);
		
		Calendar calendar = Calendar.getInstance();
		long firstDateMillis = startMillis;
		long oneDayMillis = 1000l * 60 * 60 * 24;
		firstDateMillis += oneDayMillis/2; // Calculate on the mid of the day instead of the beginning
		// Round down to the start of the day
		firstDateMillis -= firstDateMillis % oneDayMillis;
		firstDateMillis = firstDateMillis + 1000;
		int startDay, startDayOfWeek, startMonth;
		String startYear;
		
		if(zoomLevel == 1){ // Draw everything in full week-wide cycles for the monthly view
			calendar.setTime(new Date(firstDateMillis));
			int dow = calendar.get(Calendar.DAY_OF_WEEK);
			// round down to nearest full week
			firstDateMillis -= (dow-1)*oneDayMillis;
			calendar.setTime(new Date(firstDateMillis));
			startDay = calendar.get(Calendar.DAY_OF_MONTH);
			startDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			startMonth = calendar.get(Calendar.MONTH);
			startYear = padTwoDigits(calendar.get(Calendar.YEAR));
			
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
			int center = getWidth()*30/90/2;

			calendar.setTime(new Date(firstDateMillis));
			// Round down to first day of month
			startMonth = calendar.get(Calendar.MONTH);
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
			int unit = 0;
			for(i=0; i<90; i++) {
				long t = firstDateMillis + i*oneDayMillis;

				calendar.setTime(new Date(t));
				int month = calendar.get(Calendar.MONTH);
				
				// Draw bg when there's a new month
				if(month != lastMonthSeen) {
					bufferGraphics.setColor(month%2 == 0 ? 0xFFFFFF : 0xB4C4FF);
					bufferGraphics.fillRect(i*getWidth()/90, 0, getWidth()/3 + 1, chartHeight);
					bufferGraphics.setColor(0);
					bufferGraphics.drawString(monthNames[month], i*getWidth()/90+center, chartHeight, Graphics.TOP | Graphics.HCENTER);
					lastMonthSeen = month;
				}
			}
			calendar.setTime(new Date(firstDateMillis + zoomMillis - oneDayMillis));
		}
		
		long endMillis = firstDateMillis + zoomMillis;
		centerMillis = endMillis - zoomMillis/2;
		
		bufferGraphics.setColor(0x627CCF);
		StringBuffer sb = new StringBuffer();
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
		long lastT = 0, ll;
		
		int lprevY[] = new int[3];
		int prevY[] = new int[3];
		
		long curT;
		int afterGood = 0, positiveSinceX = 0;
		
		for(k=-1; k<getWidth(); k++) {
			curT = firstDateMillis + k * zoomSpanMillis[zoomLevel] / (getWidth());

			for(j=0; j < 3; j++) {
				bufferGraphics.setColor(curveColors[j]);
				int pos = (int)(((curT - birthMillis) % cyclePeriodMillis[j]) * 512 / cyclePeriodMillis[j]);
				if(pos < 0) pos += 512;
				
				prevY[j] = waveTable[pos];
				
				if(k>-1) {
					bufferGraphics.drawLine(
							(int)((curT - firstDateMillis) * getWidth() / zoomSpanMillis[zoomLevel]), 
							prevY[j]*chartHeight/512, 
							(int)((lastT - firstDateMillis) * getWidth() / zoomSpanMillis[zoomLevel]), 
							lprevY[j]*chartHeight/512);
				}
			}
			
			// Draw the curve for 'avg' bio
			if(k>-1) {
				bufferGraphics.setColor(curveColors[3]);
				bufferGraphics.drawLine(
						(int)((curT - firstDateMillis) * getWidth() / zoomSpanMillis[zoomLevel]), 
						(prevY[0] + prevY[1] + prevY[2])*chartHeight/512/3,
						(int)((lastT - firstDateMillis) * getWidth() / zoomSpanMillis[zoomLevel]), 
						(lprevY[0] + lprevY[1] + lprevY[2])*chartHeight/512/3);
			}
			
			if(prevY[0] < 100 && prevY[1] < 100 && prevY[2] < 100 && k+1 < getWidth()) {
				// All three curves near the top: start a marked stretch
				if(afterGood == 0) {
					positiveSinceX = k;
					afterGood = 1;
				}
			}else if(prevY[0] > 412 && prevY[1] > 412 && prevY[2] > 412 && k+1 < getWidth()) {
				// All three curves near the bottom
				if(afterGood == 0) {
					positiveSinceX = k;
					afterGood = 2;
				}
			} else {
				// Stretch ended: mark it with a bar and an icon
				if(afterGood == 1) {
					bufferGraphics.setColor(0xFFF600);
					bufferGraphics.fillRect(positiveSinceX, 3, k-positiveSinceX, 3);
					bufferGraphics.drawImage(goodIcon, (positiveSinceX + k)/2 - 5, 0, Graphics.TOP | Graphics.LEFT);
				} else if(afterGood == 2) {
					bufferGraphics.setColor(0xFFF600);
					bufferGraphics.fillRect(positiveSinceX, chartHeight-6, k-positiveSinceX, 3);
					bufferGraphics.drawImage(badIcon, (positiveSinceX + k)/2 - 5, chartHeight-5*2, Graphics.TOP | Graphics.LEFT);
				}
				afterGood = 0;
			}
				
			lastT = curT;
			for(j=0; j < 3; j++) 
				lprevY[j] = prevY[j];
		}
		
		bufferGraphics.setFont(smallFont);
		int dxSpace = smallFont.stringWidth(" ");
		int ylast = 0, ylastnext = 0;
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
				y = ylast / 3;
				ynext = ylastnext / 3;
			}
			bufferGraphics.drawImage(cycleIcons[i], 1, y, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.drawImage(cycleIcons[i], getWidth() - 10, ynext, Graphics.TOP | Graphics.LEFT);
			ylast += y;
			ylastnext += ynext;
		}
		
		if(smallFont.stringWidth("BodySoulMindAvg") + 11*(smallFont.getHeight()/2) <= getWidth()) {
			// Legend with colored dots fits in the width
			int x = smallFont.getHeight()/2;
			for(i=0; i < 4; i++) {
				bufferGraphics.setColor(curveColors[i]);
				bufferGraphics.fillArc(x, chartHeight+headerHeight+5*smallFont.getHeight()/4, smallFont.getHeight()/2, smallFont.getHeight()/2, 0, 360);
				bufferGraphics.setColor(0);
				x += smallFont.getHeight()/2;
				bufferGraphics.drawString(curveNames[i], x, 
						chartHeight+headerHeight+smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				x += smallFont.stringWidth(curveNames[i]) + smallFont.getHeight();
			}
		} else {
			// Not enough space, remove the bubbles
			int x = 1;
			for(i=0; i < 4; i++) {
				bufferGraphics.setColor(curveColors[i]);
				bufferGraphics.drawString(curveNames[i], x, 
						chartHeight+headerHeight+smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				x += smallFont.stringWidth(curveNames[i]) + smallFont.getHeight()/2;
			}
		}
	
		// Mark days on which several cycles cross the middle line
		calendar.setTime(new Date(firstDateMillis));
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(new Date(0));
		calendar2.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
		calendar2.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		calendar2.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		long strt = calendar2.getTime().getTime() - oneDayMillis;
		calendar2.setTime(new Date(strt));
		
		int[] sign = new int[3];
		for (j=0; j<3; j++) {
			int pos = (int)(((calendar2.getTime().getTime() - birthMillis) % cyclePeriodMillis[j]) * 512 / cyclePeriodMillis[j]);
			if(pos < 0) pos += 512;
			sign[j] = waveTable[pos] > 256 ? 1 : -1;
		}
		int xs = 0;
		if (zoomLevel == 0){
			xs = getWidth()/7/2;
		}
		while (calendar2.getTime().getTime() < firstDateMillis + zoomSpanMillis[zoomLevel]) {
			int[] new_sign = new int[3];
			int crossings = 0;
			for (j=0; j<3; j++) {
				int pos = (int)(((calendar2.getTime().getTime() - birthMillis) % cyclePeriodMillis[j]) * 512 / cyclePeriodMillis[j]);
				if(pos < 0) pos += 512;
				new_sign[j] = waveTable[pos] > 256 ? 1 : -1;
				if (new_sign[j] * sign[j] < 1) crossings++;
			}
			sign = new_sign;
			if (crossings > 1)
				bufferGraphics.drawImage(levelIcons[crossings-1], 
						(int)((calendar2.getTime().getTime() - firstDateMillis - oneDayMillis) * getWidth() / zoomSpanMillis[zoomLevel] + xs - 5),
						chartHeight/2-5, Graphics.TOP | Graphics.LEFT);
			strt = calendar2.getTime().getTime() + oneDayMillis;
			calendar2.setTime(new Date(strt));
		}
        
        bufferGraphics.setClip(0, chartHeight + smallFont.getHeight(), 8, 10);
        hitBoxes[0][0] = bufferGraphics.getClipX();
        hitBoxes[0][1] = bufferGraphics.getClipY() + bufferGraphics.getTranslateY();
        bufferGraphics.drawImage(arrowIcon, 0, 
				chartHeight + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        bufferGraphics.setClip(getWidth()-8, chartHeight + smallFont.getHeight(), 8, 10);
        hitBoxes[1][0] = bufferGraphics.getClipX()-1;
        hitBoxes[1][1] = bufferGraphics.getClipY() + bufferGraphics.getTranslateY();
        bufferGraphics.drawImage(arrowIcon, getWidth()-16, 
				chartHeight + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        
        chartReady = true;
        Biorhythm.show(this);
        repaint();
	}

	public void commandAction(Command c, Displayable d) {
		if(c == homeCommand || c == backCommand) {
			Biorhythm.show(new PersonMenu(entryIndex));
		}
		
		if(pendingCommand != null) return; // Don't act if there is already something going on
		
		pendingCommand = c;
		
		if(c == zoomInCommand) {
			new BiorhythmChart(entryIndex, centerMillis, title, zoomLevel - 1);
		} else if(c == zoomOutCommand) {
			new BiorhythmChart(entryIndex, centerMillis, title, zoomLevel + 1);
		} else if(c == laterCommand) {
			new BiorhythmChart(entryIndex, centerMillis + stepMillis[zoomLevel], title, zoomLevel);
		} else if(c == earlierCommand) {
			// One day back from the 1st reaches the previous month; 32 days would skip it
			new BiorhythmChart(entryIndex, centerMillis - stepMillis[zoomLevel == 2 ? 0 : zoomLevel], title, zoomLevel);
		}
		
		repaint();
	}
	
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
