/*
 * Draws one person's biorhythm chart on an MIDP canvas: three curves with periods of 23, 28 and 33
 * days, plus their average, over a week, 31 days or 90 days. The constructor reads the birth
 * instant, adds the commands allowed for the range and starts a thread that runs run(). run()
 * renders the whole chart into an offscreen image, records where the arrow and zoom controls are,
 * sets drawn and then shows the canvas; until then paint() shows a waiting message. Navigation
 * never changes this canvas's window: each command builds a new canvas with a shifted centre or
 * another range, while this one outlines the chosen control and ignores further navigation. run()
 * and paint() read the static icons that loadImages() fills, so it has to run before a canvas is
 * built.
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

class BiorhythmCanvas extends Canvas implements CommandListener, Runnable {

    /**
     * Birth instant in epoch milliseconds, taken from PersonList.birthdays; every curve phase is
     * measured from it.
     */
    long origin;
    /**
     * Middle of the shown window. It is passed in, then overwritten by run() with the middle of
     * the aligned window, so navigation from a finished canvas starts from what is on screen.
     */
    long centerTime;
    /**
     * Range index: 0 week, 1 month, 2 three months; it indexes rangeMillis, rangeStepMillis and
     * rangeLabels.
     */
    int range = 1;

    /**
     * 512 entries, one per 1/512 of a cycle, with index 0 at the origin's phase. Each value from 0
     * to 512 is scaled by height/512 to a y offset in the plot, and 256 is the middle line. run()
     * tests values below 100 or above 412 for good and bad stretches, and above 256 for the side
     * of the middle line.
     */
    static final short[] curveTable = new short[]{
            256, 253, 250, 247, 243, 240, 237, 234, 231, 228, 225, 222, 218, 215, 212, 209, 206,
            203, 200, 197, 194, 191, 188, 185, 182, 179, 176, 173, 170, 167, 164, 161, 158, 155,
            152, 149, 147, 144, 141, 138, 135, 133, 130, 127, 124, 122, 119, 116, 114, 111, 109,
            106, 104, 101, 99, 96, 94, 91, 89, 86, 84, 82, 79, 77, 75, 73, 71, 68, 66, 64, 62, 60,
            58, 56, 54, 52, 50, 49, 47, 45, 43, 41, 40, 38, 36, 35, 33, 32, 30, 29, 27, 26, 25, 23,
            22, 21, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 8, 7, 6, 6, 5, 4, 4, 3, 3, 2, 2,
            2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 6, 6, 7,
            8, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 25, 26, 27, 29, 30, 32, 33,
            35, 36, 38, 40, 41, 43, 45, 47, 49, 50, 52, 54, 56, 58, 60, 62, 64, 66, 68, 71, 73, 75,
            77, 79, 82, 84, 86, 89, 91, 94, 96, 99, 101, 104, 106, 109, 111, 114, 116, 119, 122,
            124, 127, 130, 133, 135, 138, 141, 144, 147, 149, 152, 155, 158, 161, 164, 167, 170,
            173, 176, 179, 182, 185, 188, 191, 194, 197, 200, 203, 206, 209, 212, 215, 218, 222,
            225, 228, 231, 234, 237, 240, 243, 247, 250, 253, 256, 259, 262, 265, 269, 272, 275,
            278, 281, 284, 287, 290, 294, 297, 300, 303, 306, 309, 312, 315, 318, 321, 324, 327,
            330, 333, 336, 339, 342, 345, 348, 351, 354, 357, 360, 363, 365, 368, 371, 374, 377,
            379, 382, 385, 388, 390, 393, 396, 398, 401, 403, 406, 408, 411, 413, 416, 418, 421,
            423, 426, 428, 430, 433, 435, 437, 439, 441, 444, 446, 448, 450, 452, 454, 456, 458,
            460, 462, 463, 465, 467, 469, 471, 472, 474, 476, 477, 479, 480, 482, 483, 485, 486,
            487, 489, 490, 491, 493, 494, 495, 496, 497, 498, 499, 500, 501, 502, 503, 504, 504,
            505, 506, 506, 507, 508, 508, 509, 509, 510, 510, 510, 511, 511, 511, 512, 512, 512,
            512, 512, 512, 512, 512, 512, 512, 512, 511, 511, 511, 510, 510, 510, 509, 509, 508,
            508, 507, 506, 506, 505, 504, 504, 503, 502, 501, 500, 499, 498, 497, 496, 495, 494,
            493, 491, 490, 489, 487, 486, 485, 483, 482, 480, 479, 477, 476, 474, 472, 471, 469,
            467, 465, 463, 462, 460, 458, 456, 454, 452, 450, 448, 446, 444, 441, 439, 437, 435,
            433, 430, 428, 426, 423, 421, 418, 416, 413, 411, 408, 406, 403, 401, 398, 396, 393,
            390, 388, 385, 382, 379, 377, 374, 371, 368, 365, 363, 360, 357, 354, 351, 348, 345,
            342, 339, 336, 333, 330, 327, 324, 321, 318, 315, 312, 309, 306, 303, 300, 297, 294,
            290, 287, 284, 281, 278, 275, 272, 269, 265, 262, 259};

    /**
     * Indexed by Calendar.MONTH, which counts from 0 for January.
     */
    static final String[] monthNames = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Entry 0 is empty, so Calendar.DAY_OF_WEEK values 1 (SUNDAY) to 7 index this array directly.
     */
    static final String[] dayNames = new String[]{"", "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};

    /**
     * Window length per range: 7, 31 and 90 days. The month view always spans 31 day columns,
     * whatever the calendar month's length.
     */
    static final long[] rangeMillis = new long[]{7L * 24L * 3600L * 1000L,
                                                 31L * 24L * 3600L * 1000L,
                                                 90L * 24L * 3600L * 1000L};

    /**
     * Per-range step for Later/Earlier. In the 3-month view, 32 days moves a window starting on
     * the 1st into the next month, e.g. 1 Jan + 32 days = 2 Feb. run() then realigns it to 1 Feb.
     * Earlier there steps back one day instead, into the previous month, as 32 days back from
     * the 1st would land two months back.
     */
    static final long[] rangeStepMillis = new long[]{1L * 24L * 3600L * 1000L,
                                                     7L * 24L * 3600L * 1000L,
                                                     32L * 24L * 3600L * 1000L};

    /**
     * Body, Soul and Mind periods in milliseconds, in the same order as curveNames and
     * curveColors.
     */
    static final long[] cyclePeriods = new long[]{23L * 24L * 3600L * 1000L,
                                                  28L * 24L * 3600L * 1000L,
                                                  33L * 24L * 3600L * 1000L};

    /**
     * "3 Months" is the widest label and sets the width of the zoom box for every range.
     */
    static final String[] rangeLabels = new String[]{"Week", "Month", "3 Months"};

    static Image[] summaryIcons = null;
    static Image[] levelIcons = null;
    static Image zoomIcon = null;
    static Image unusedImage = null;
    /**
     * Screen coordinates of the four controls' top-left corners: 0 Earlier arrow, 1 Later arrow, 2
     * zoom in (upper half of the zoom icon), 3 zoom out (lower half). run() fills them and paint()
     * outlines the one that belongs to pendingCommand.
     */
    int[][] hitAreas = new int[][]{{0,0},{0,0},{0,0},{0,0}};
    static Image goodIcon;
    static Image badIcon;
    static Image arrowIcon;
    static Image hourglassIcon;

    /**
     * Body, Soul, Mind and average, matching curveNames; used for both the curves and the legend.
     */
    static final int[] curveColors = new int[]{0x72ba00, 0xff0000, 0xffcc00, 0x6666ff};

    Command zoomInCommand = null;
    Command zoomOutCommand = null;
    Command earlierCommand = null;
    Command laterCommand = null;
    Command cancelCommand;
    Command backCommand;

    String title;
    /**
     * Index into PersonList.birthdays; it is passed on to every successor canvas and to PersonMenu
     * on Back.
     */
    int entryIndex;

    static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    Image offscreen;
    Graphics offscreenGraphics;

    /**
     * Written by run() once offscreen is complete; until then paint() shows the waiting screen.
     */
    boolean drawn = false;

    /**
     * Vertical gap before the legend row, at least 10 px and never less than one small-font line.
     */
    int labelGap = Math.max(10, smallFont.getHeight());
    public final String[] curveNames = new String[]{ "Body", "Soul", "Mind", "Avg"};

    /**
     * First command accepted by this canvas. It is never cleared, so once set, commandAction
     * ignores every command except Back and Cancel.
     */
    Command pendingCommand = null;

    /**
     * Fills the static icon slots. The 1x1 placeholder goes first into the arrow, good and bad
     * icons, level icons 0 and 1 and all four summary icons. If a createImage call throws, the
     * slots it and later calls would fill keep the placeholder, and the exception is printed and
     * swallowed.
     */
    static void loadImages() {
        summaryIcons = new Image[4];
        levelIcons = new Image[3];
        try {
            // shared placeholder in case loading a resource fails
            Image placeholder = Image.createImage(1, 1);
            arrowIcon = badIcon = goodIcon = placeholder;
            levelIcons[1] = levelIcons[0] = placeholder;
            summaryIcons[3] = summaryIcons[2] = summaryIcons[1] = summaryIcons[0] = placeholder;
            summaryIcons[0] = Image.createImage("/body.png");
            summaryIcons[1] = Image.createImage("/emotion.png");
            summaryIcons[2] = Image.createImage("/mind.png");
            summaryIcons[3] = Image.createImage("/avg.png");
            levelIcons[0] = Image.createImage("/1.png");
            levelIcons[1] = Image.createImage("/2.png");
            levelIcons[2] = Image.createImage("/3.png");
            goodIcon = Image.createImage("/good.png");
            badIcon = Image.createImage("/bad.png");
            arrowIcon = Image.createImage("/pfeil.png");
            zoomIcon = Image.createImage("/lupe.png");
            hourglassIcon = Image.createImage("/sanduhr.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * range must be 0 to 2, because it indexes every range table. entryIndex must be valid in
     * PersonList.birthdays, which is read as a Long birth instant.
     */
    BiorhythmCanvas(int entryIndex, long centerTime, String title, int range) {
        // A range from 0 to 2 is needed here because it indexes every range table, as the comment
        // above says.
        this.entryIndex = entryIndex;
        origin = ((Long) PersonList.birthdays.elementAt(entryIndex)).longValue();
        this.centerTime = centerTime;
        this.title = title;
        this.range = range;
        // Back is always present. Zoom in is added only from the month and 3-month views, zoom out
        // only from the week and month views, and a command that is not added stays null.
        addCommand(backCommand = new Command("Back", Command.BACK, 6));
        if (range > 0) {
            addCommand(zoomInCommand = new Command("Zoom in", Command.SCREEN, 4));
        }
        if (range < 2) {
            addCommand(zoomOutCommand = new Command("Zoom out", Command.SCREEN, 5));
        }
        addCommand(laterCommand = new Command("Later", Command.SCREEN, 2));
        addCommand(earlierCommand = new Command("Earlier", Command.SCREEN, 3));
        setCommandListener(this);
        // The offscreen image is sized to the canvas at construction. Every field run() reads is
        // set before the thread that runs it starts on the next line.
        offscreen = Image.createImage(getWidth(), getHeight());
        offscreenGraphics = offscreen.getGraphics();
        (new Thread(this)).start();
    }

    /**
     * Keeps the last two digits and pads them: 5 gives "05" and 123 gives "23".
     */
    static String twoDigitYear(int y) {
        String year = String.valueOf(y % 100);
        if (year.length() < 2) {
            year = "0" + year;
        }
        return year;
    }

    /**
     * Shows either the waiting text with the hourglass or the finished offscreen image. After a
     * navigation command it also outlines the chosen control in red and draws the hourglass again,
     * while the successor canvas computes.
     */
    public void paint(Graphics g) {
        if (!drawn) {
            g.setColor(0);
            g.setFont(boldFont);
            g.drawString("Calculating", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(hourglassIcon, getWidth() - 1, 1, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (pendingCommand != null) {
            int area;
            g.setColor(0xff0000);
            int w;
            int h;
            // The arrow areas are half the arrow image's width, because one image holds both
            // arrows side by side. The two zoom areas are 9 by 4 px, and the final branch covers
            // zoom out.
            if (pendingCommand == laterCommand) {
                area = 1;
                w = arrowIcon.getWidth()/2;
                h = arrowIcon.getHeight();
            } else if (pendingCommand == earlierCommand) {
                area = 0;
                w = arrowIcon.getWidth()/2;
                h = arrowIcon.getHeight();
            } else if (pendingCommand == zoomInCommand) {
                area = 2;
                w = 9;
                h = 4;
            } else {
                area = 3;
                w = 9;
                h = 4;
            }
            g.drawRect(hitAreas[area][0], hitAreas[area][1], w, h);
            g.drawImage(hourglassIcon, getWidth() - 1, 1, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Runs on the thread started by the constructor. It draws the title and zoom box, the day or
     * month background for the range, the curves, the good and bad bars, the edge icons, the
     * legend, the crossing markers and the arrows, in that order.
     */
    public void run() {
        // Example for range 0 with centerTime at 10.3 days: start is 6.8 days. windowStart then
        // rounds this to the nearest whole-day multiple of epoch millis (7 days) and adds one
        // second.
        long startTime = centerTime - rangeMillis[range]/2;

        offscreenGraphics.setColor(0xffffff);
        offscreenGraphics.fillRect(0, 0, getWidth(), getHeight());
        int boldHeight = boldFont.getHeight();
        // The zoom box row is tall enough for the zoom icon or a small-font line, plus 1 px.
        int headerHeight = Math.max(zoomIcon.getHeight(), smallFont.getHeight())+1;
        // Plot height. Below the plot sit the day-label row at y = height, the date-range row one
        // small line lower, and the legend row at height + labelGap + one small line, whose bottom
        // lands exactly on the canvas bottom.
        int height = getHeight() - boldHeight - headerHeight - smallFont.getHeight() * 2
                - labelGap;

        offscreenGraphics.setColor(0x627ccf);
        offscreenGraphics.setFont(boldFont);
        offscreenGraphics.drawString(title, 1, 0, Graphics.LEFT | Graphics.TOP);

        int rangeWidth = smallFont.stringWidth(rangeLabels[2]);
        // The box is centred horizontally, and both zoom areas share its left edge.
        hitAreas[2][0] = hitAreas[3][0] = (getWidth() - (rangeWidth + zoomIcon.getWidth())) / 2;
        offscreenGraphics.setColor(0x305cc6);
        offscreenGraphics.fillRect(hitAreas[3][0], boldHeight, rangeWidth + zoomIcon.getWidth(), headerHeight-1);
        offscreenGraphics.setColor(0xc7d2ee);
        offscreenGraphics.fillRect(hitAreas[3][0]+1, boldHeight+1, rangeWidth +
                                   zoomIcon.getWidth()-2, headerHeight-1-2);
        // The zoom icon is centred vertically in the header, and the zoom-out area starts half the
        // icon's height lower. Both values are screen coordinates because the translate below has
        // not happened yet.
        hitAreas[2][1] = boldHeight + (headerHeight - zoomIcon.getHeight())/2;
        hitAreas[3][1] = hitAreas[2][1] + zoomIcon.getHeight()/2;
        offscreenGraphics.drawImage(zoomIcon, hitAreas[2][0], hitAreas[2][1],
                                    Graphics.LEFT | Graphics.TOP);
        offscreenGraphics.setFont(smallFont);
        offscreenGraphics.setColor(0);
        offscreenGraphics.drawString(rangeLabels[range],
                                     hitAreas[3][0]+zoomIcon.getWidth()+rangeWidth/2,
                                     boldHeight, Graphics.TOP | Graphics.HCENTER);
        // From here on, y = 0 is the top of the plot for everything drawn.
        offscreenGraphics.translate(0, headerHeight + boldHeight);

        Calendar calendar = Calendar.getInstance();

        // date, monthNum and year hold the window's first day for the date-range label. dayWidth
        // is set only in the week view and is used later to centre the crossing markers.
        int date = 0, monthNum = 0;
        String year = "";
        int dayWidth = 0;
        long dayMillis = 24L * 3600L * 1000L;
        // The rounding works on multiples of dayMillis counted from the epoch, which fall on UTC
        // midnight. The Calendar below reads the result in its default time zone.
        long windowStart = startTime + dayMillis / 2;
        windowStart -= windowStart % dayMillis;
        windowStart += 1000L;
        if (range == 1) {
            calendar.setTime(new Date(windowStart));
            // Moves back to Sunday, since SUNDAY is 1: a Wednesday (4) moves back 3 days. After
            // this, day starts on Sunday, so the shaded columns are d = 0, 7, 14, 21 and 28.
            windowStart -= dayMillis * (calendar.get(Calendar.DAY_OF_WEEK) - 1);
            calendar.setTime(new Date(windowStart));
            date = calendar.get(Calendar.DATE);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            monthNum = calendar.get(Calendar.MONTH);
            year = twoDigitYear(calendar.get(Calendar.YEAR));
            // The extra pixel covers rounding in d*width/31. With width 176, columns start at 0,
            // 5, 11, ..., so some are 6 px apart and a 5 px fill would leave gaps.
            int width = getWidth() / 31 + 1;
            for (int d = 0; d < 31; d++) {
                // The calendar is only used for the Sunday date label, because the weekday comes
                // from the day counter that wraps from 8 back to 1. The last pass leaves the
                // calendar at windowStart + 30 days, the end date of the label.
                calendar.setTime(new Date(windowStart + d * dayMillis));
                if (day == Calendar.SUNDAY) {
                    offscreenGraphics.setColor(0xb8c6f1);
                    offscreenGraphics.fillRect((d) * getWidth() / 31, 0, width, height);
                    offscreenGraphics.setColor(0);
                    int dayOfMonth = calendar.get(Calendar.DATE);
                    offscreenGraphics.drawString(String.valueOf(dayOfMonth), (d) * getWidth() / 31,
                                  height, Graphics.LEFT | Graphics.TOP);
                }
                offscreenGraphics.setColor(0x888888);
                offscreenGraphics.drawLine((d) * getWidth() / 31, 0, (d) * getWidth() / 31, height);
                day += 1;
                if (day == 8) {
                    day = 1;
                }
            }
        } else if (range == 0) {
            // Every day gets a black divider and its day of month, centred in its seventh of the
            // width. The last pass leaves the calendar on the window's seventh day for the label.
            dayWidth = getWidth() / 7;
            int dayMiddle = dayWidth / 2;
            calendar.setTime(new Date(windowStart));
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            monthNum = calendar.get(Calendar.MONTH);
            date = calendar.get(Calendar.DATE);
            year = twoDigitYear(calendar.get(Calendar.YEAR));
            int width = getWidth() / 7 + 1;
            for (int d = 0; d < 7; d++) {
                calendar.setTime(new Date(windowStart + d * dayMillis));
                int dayOfMonth = calendar.get(Calendar.DATE);
                if (day == Calendar.SUNDAY) {
                    offscreenGraphics.setColor(0xb8c6f1);
                    offscreenGraphics.fillRect((d) * getWidth() / 7, 0, width, height);
                }
                offscreenGraphics.setColor(0);
                offscreenGraphics.drawLine((d) * getWidth() / 7, 0, (d) * getWidth() / 7,
                              height - 1);
                offscreenGraphics.drawString(String.valueOf(dayOfMonth), (d) * getWidth() / 7 + dayMiddle,
                              height, Graphics.HCENTER | Graphics.TOP);
                day += 1;
                if (day == 8) {
                    day = 1;
                }
            }
        } else {
            // A third of the width, about 30 of the 90 days; the month name is centred in that
            // span from the month's first column.
            int width = getWidth() * 30 / 90;
            int monthMiddle = width / 2;
            calendar.setTime(new Date(windowStart));
            int month = calendar.get(Calendar.MONTH);
            // Steps back one day at a time until the month changes, then one day forward, landing
            // on the 1st. A windowStart on the 14th takes 14 steps back and one forward.
            while (calendar.get(Calendar.MONTH) == month) {
                windowStart -= dayMillis;
                calendar.setTime(new Date(windowStart));
            }
            windowStart += dayMillis;
            calendar.setTime(new Date(windowStart));
            date = calendar.get(Calendar.DATE);
            monthNum = calendar.get(Calendar.MONTH);
            year = twoDigitYear(calendar.get(Calendar.YEAR));
            // Each stripe is a third of the width plus 1 px. Each new month repaints from its own
            // first column, covering the previous stripe's overhang. Even month indexes are white
            // and odd ones light blue.
            int stripeWidth = getWidth() / 3 + 1;
            int lastMonth = -1;
            for (int d = 0; d < 90; d++) {
                calendar.setTime(new Date(windowStart + d * dayMillis));
                month = calendar.get(Calendar.MONTH);
                if (month != lastMonth) {
                    offscreenGraphics.setColor(month % 2 == 0 ? 0xffffff : 0xb4c4ff);
                    offscreenGraphics.fillRect((d) * getWidth() / 90, 0, stripeWidth, height);
                    offscreenGraphics.setColor(0);
                    offscreenGraphics.drawString(monthNames[month], (d) * getWidth() / 90
                                  + monthMiddle, height, Graphics.HCENTER | Graphics.TOP);
                    lastMonth = month;
                }
            }
            // Sets the calendar to the window's last day for the end of the label, as the other
            // two branches leave it.
            calendar.setTime(new Date(windowStart + rangeMillis[range] - dayMillis));
        }

        // This aligned centre is what Later, Earlier and zoom start from, and it is why a 3-month
        // window moved 32 days snaps back to the 1st.
        centerTime = windowStart + rangeMillis[range]/2;

        offscreenGraphics.setColor(0x627ccf);
        // The label has the form "d Mon yy - d Mon yy", from the first day and the calendar's last
        // day.
        StringBuffer buf = new StringBuffer();
        buf.append(date);
        buf.append(" ");
        buf.append(monthNames[monthNum]);
        buf.append(" ");
        buf.append(year);
        buf.append(" - ");
        buf.append(calendar.get(Calendar.DATE));
        buf.append(" ");
        buf.append(monthNames[calendar.get(Calendar.MONTH)]);
        buf.append(" ");
        buf.append(twoDigitYear(calendar.get(Calendar.YEAR)));
        offscreenGraphics.drawString(buf.toString(), getWidth() / 2, height
                      + smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
        offscreenGraphics.setColor(0xaaaaaa);

        // The middle line matches table value 256; the other two lines frame the plot.
        offscreenGraphics.drawLine(0, height / 2, getWidth(), height / 2);
        offscreenGraphics.drawLine(0, 0, getWidth(), 0);
        offscreenGraphics.drawLine(0, height, getWidth(), height);

        // lastTime and lastY hold the previous column's values. lastState is 0 with no open
        // stretch, 1 for an open good stretch and 2 for an open bad one, which began at
        // stateStartX.
        long lastTime = 0;
        int[] currentY = new int[3];
        int[] lastY = new int[3];
        int stateStartX = 0;
        int lastState = 0;

        // At x = -1 the pass only fills lastTime and lastY, at a time slightly before windowStart,
        // so the first segment drawn at x = 0 has a left end.
        for (int x = -1; x < getWidth(); x++) {
            long time = windowStart + (x * rangeMillis[range] / getWidth());


            for (int c = 0; c < 3; c++) {
                offscreenGraphics.setColor(curveColors[c]);
                // With time - origin at 30 days and the Body period of 23, the remainder is 7 days
                // and 7*512/23 gives 155. Before birth the remainder is negative: -7 days gives
                // -155, then 357. The product stays well inside a long.
                int index = (int)((time - origin) % cyclePeriods[c] * 512L / cyclePeriods[c]);
                if (index < 0)
                    index += 512;
                int y = curveTable[index];
                currentY[c] = y;

                if (x > -1) {
                    // Joins the previous column's point to this one, with each y scaled from table
                    // units to the plot height.
                    offscreenGraphics.drawLine((int) ((time - windowStart) * getWidth() /
                                            rangeMillis[range]), y * height / 512,
                                  (int) ((lastTime - windowStart) * getWidth() /
                                         rangeMillis[range]), lastY[c] * height / 512);
                }
            }
            if (x > -1) {
                // The average curve uses the mean of the three table values before scaling.
                offscreenGraphics.setColor(curveColors[3]);
                offscreenGraphics.drawLine((int) ((time - windowStart) * getWidth() /
                                           rangeMillis[range]), (currentY[0] + currentY[1] + currentY[2])
                                           * height / 512 / 3, (int) ((lastTime - windowStart) *
                                           getWidth() / rangeMillis[range]), (lastY[0] + lastY[1] +
                                           lastY[2]) * height / 512 / 3);
            }

            // mark stretches where all three curves are high (good) or low (bad)
            if (currentY[0] < 100 && currentY[1] < 100 && currentY[2] < 100 && x + 1 < getWidth()) {
                // A stretch opens at the first column where all three values are below 100, the
                // upper part of the plot. The x + 1 < getWidth() tests push the last column into
                // the else branch, which closes a stretch that reaches the right edge.
                if (lastState == 0) {
                    lastState = 1;
                    stateStartX = x;
                }
            }
            else if (currentY[0] > 412 && currentY[1] > 412 && currentY[2] > 412 && x + 1 < getWidth()) {
                if (lastState == 0) {
                    lastState = 2;
                    stateStartX = x;
                }
            } else {
                // Closing draws a 3 px yellow bar across the stretch, at the top for good or near
                // the bottom for bad, with its icon placed near the midpoint, offset 5 px left.
                if (lastState == 1) {
                    offscreenGraphics.setColor(0xfff600);
                    offscreenGraphics.fillRect(stateStartX, 3, x-stateStartX, 3);
                    offscreenGraphics.drawImage(goodIcon, (stateStartX+x)/2 - 5, 0,
                                  Graphics.TOP | Graphics.LEFT);
                } else if (lastState == 2) {
                    offscreenGraphics.setColor(0xfff600);
                    offscreenGraphics.fillRect(stateStartX, height-6, x-stateStartX, 3);
                    offscreenGraphics.drawImage(badIcon, (stateStartX+x)/2 - 5, height - 10,
                                  Graphics.TOP | Graphics.LEFT);
                }
                lastState = 0;
            }

            lastTime = time;
            for (int c = 0; c < 3; c++) {
               lastY[c] = currentY[c];
            }
        }

        offscreenGraphics.setFont(smallFont);

        int xpos;

        {
            int iconYSums[] = new int[]{0,0,0,0};
            // Each curve's icon sits at that curve's height at the window's left edge
            // (windowStart) and right edge (windowStart + rangeMillis), raised 5 px. iconYSums
            // collects the left (0) and right (1) positions for the average icon.
            for (int y = 0; y < 4; y++) {
                int leftY = 0;
                int rightY = 0;

                if (y < 3) {
                    int index;
                    index = (int)((windowStart - origin) % cyclePeriods[y] * 512L / cyclePeriods[y]);
                    if (index < 0)
                        index += 512;
                    leftY = curveTable[index] * height / 512;
                    leftY -= 5;

                    index = (int)((windowStart - origin + rangeMillis[range]) % cyclePeriods[y] * 512L / cyclePeriods[y]);
                    if (index < 0)
                        index += 512;
                    rightY = curveTable[index] * height / 512;
                    rightY -= 5;
                } else {
                    // The average icon uses the mean of the three curves' icon positions summed in
                    // iconYSums.
                    leftY = iconYSums[0]/3;
                    rightY = iconYSums[1]/3;
                }

                // Left icons go at x = 1 and right icons at width - 10.
                offscreenGraphics.drawImage(summaryIcons[y], 1, leftY,
                              Graphics.TOP | Graphics.LEFT);
                offscreenGraphics.drawImage(summaryIcons[y], getWidth() - 10, rightY,
                              Graphics.TOP | Graphics.LEFT);

                iconYSums[0]+=leftY;
                iconYSums[1]+=rightY;
            }
        }

        // If all four names plus 11 half line-heights of spacing fit, each entry gets a dot of
        // half a line's diameter, then the name in black, with a full line-height gap. Otherwise
        // only the names are drawn, in the curve colours, half a line-height apart.
        if (smallFont.stringWidth("BodySoulMindAvg") + 11 * (smallFont.getHeight() / 2) <= getWidth()) {
            xpos = smallFont.getHeight() / 2;
            for (int y = 0; y < 4; y++) {
                offscreenGraphics.setColor(curveColors[y]);
                // The dot starts a quarter line below the text top, so it sits vertically centred
                // on the name.
                offscreenGraphics.fillArc(xpos, height + labelGap + 5*smallFont.getHeight() / 4,  smallFont.getHeight() / 2,  smallFont.getHeight() / 2, 0, 360);

                offscreenGraphics.setColor(0);
                offscreenGraphics.drawString(curveNames[y], xpos + smallFont.getHeight() / 2, height + labelGap
                              + smallFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                xpos +=  smallFont.getHeight() / 2 + smallFont.stringWidth(curveNames[y]) + smallFont.getHeight();
            }
        } else {
            xpos = 1;
            for (int y = 0; y < 4; y++) {
                offscreenGraphics.setColor(curveColors[y]);

                offscreenGraphics.drawString(curveNames[y], xpos, height + labelGap
                              + smallFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                xpos +=  smallFont.stringWidth(curveNames[y]) + smallFont.getHeight() / 2;
            }
        }

        calendar.setTime(new Date(windowStart));
        Calendar checkedDay = Calendar.getInstance();

        checkedDay.setTime(new Date(0L));
        // checkedDay starts from Date(0) and takes windowStart's day, year and month. It keeps the
        // time of day the epoch instant has in the default zone, and the step back one day gives
        // the baseline signs.
        checkedDay.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        checkedDay.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        checkedDay.set(Calendar.MONTH, calendar.get(Calendar.MONTH));

        checkedDay.setTime(new Date(checkedDay.getTime().getTime()
                                    - dayMillis));
        int[] lastSigns = new int[3];
        for (int y = 0; y < 3; y++) {
            int index = (int)((checkedDay.getTime().getTime() - origin) % cyclePeriods[y] * 512L / cyclePeriods[y]);
            if (index < 0)
                index += 512;
            // +1 when the table value is above 256, which is below the middle line on screen, else
            // -1.
            lastSigns[y] = curveTable[index] > 256 ? 1 : -1;
        }
        int dayMiddle = 0;
        if (range == 0)
            dayMiddle = dayWidth / 2;
        // mark days on which two or more curves cross the middle line
        while (checkedDay.getTime().getTime() < windowStart + rangeMillis[range]) {
            // count is how many curves changed side since the previous day (a sign product of -1).
            // Two changes draw levelIcons[1], three draw levelIcons[2], and a single change draws
            // nothing. The icon is placed at the previous day's x, shifted half a column in the
            // week view, and offset 5 px up and left of the middle line.
            int count = 0;
            int[] signs = new int[3];
            for (int y = 0; y < 3; y++) {
                int index = (int)((checkedDay.getTime().getTime() - origin) % cyclePeriods[y] * 512L / cyclePeriods[y]);
                if (index < 0)
                    index += 512;
                signs[y] = curveTable[index] > 256 ? 1 : -1;
                if (signs[y] * lastSigns[y] < 1) {
                    count++;
                }
            }
            lastSigns = signs;
            if (count > 1)
                offscreenGraphics.drawImage(levelIcons[count - 1], (int) ((checkedDay.getTime()
                                                                           .getTime()
                                                                           - windowStart
                                                                           - dayMillis)
                                                                           * getWidth()
                                                                           / rangeMillis[range]
                                                                           + dayMiddle - 5),
                              height / 2 - 5, Graphics.TOP | Graphics.LEFT);

            // Moves to the next day; the loop ends at the first day at or past the window's end.
            checkedDay.setTime(new Date(checkedDay.getTime().getTime() + dayMillis));
        }
        // The clip limits drawing to an 8 by 10 box in the date-range row, so the arrow image
        // drawn at x = 0 shows only its columns 0 to 7, the Earlier arrow. Adding getTranslateY
        // turns the clip's plot y into screen y, like hitAreas 2 and 3.
        offscreenGraphics.setClip(0, height+smallFont.getHeight(), 8, 10);
        hitAreas[0][0] = offscreenGraphics.getClipX();
        hitAreas[0][1] = offscreenGraphics.getClipY() + offscreenGraphics.getTranslateY();
        offscreenGraphics.drawImage(arrowIcon, 0, height+smallFont.getHeight(),
                      Graphics.TOP | Graphics.LEFT);
        // The image is drawn 16 px left of the right edge, so the clip from width - 8 shows its
        // columns 8 to 15, the Later arrow. Its hit area starts 1 px left of the clip.
        offscreenGraphics.setClip(getWidth()-8, height+smallFont.getHeight(), 8, 10);
        hitAreas[1][0] = offscreenGraphics.getClipX()-1;
        hitAreas[1][1] = offscreenGraphics.getClipY() + offscreenGraphics.getTranslateY();
        offscreenGraphics.drawImage(arrowIcon, getWidth()-2*8, height+smallFont.getHeight(),
                      Graphics.TOP | Graphics.LEFT);

        // drawn is set before show and repaint, so the paint that follows takes the offscreen
        // branch.
        drawn = true;
        Biorhythm.show(this);
        repaint();
    }

    /**
     * Back and Cancel open PersonMenu for the same entry before the pending check, so they still
     * act after a navigation command. Otherwise only the first command is taken. It builds a new
     * canvas whose thread renders it and shows it, while repaint outlines the chosen control here.
     * Earlier in the 3-month view steps one day, as rangeStepMillis explains. centerTime is the
     * aligned centre only once run() has reached that assignment.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand || command == backCommand) {
          Biorhythm.show(new PersonMenu(entryIndex));
        }
        if (pendingCommand != null) {
            return;
        }
        pendingCommand = command;
        if (command == zoomInCommand) {
            new BiorhythmCanvas(entryIndex, centerTime, title, range-1);
        } else if (command == zoomOutCommand) {
            new BiorhythmCanvas(entryIndex, centerTime, title, range+1);
        } else if (command == laterCommand) {
            new BiorhythmCanvas(entryIndex, centerTime + rangeStepMillis[range], title, range);
        } else if (command == earlierCommand) {
            new BiorhythmCanvas(entryIndex, centerTime - rangeStepMillis[range == 2 ? 0 : range], title, range);
        }
        repaint();
    }

    /**
     * Maps the arrow game actions and keys 6, 4, 2 and 8 onto the same commands. The range tests
     * keep commandAction from getting a zoom command that was never created.
     */
    public void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            // Later
            commandAction(laterCommand, null);
        } else if (gameAction == LEFT || keyCode == KEY_NUM4) {
            // Earlier
            commandAction(earlierCommand, null);
        } else if ((gameAction == UP || keyCode == KEY_NUM2) && range != 0) {
            // Zoom in
            commandAction(zoomInCommand, null);
        } else if ((gameAction == DOWN || keyCode == KEY_NUM8) && range != 2) {
            // Zoom out
            commandAction(zoomOutCommand, null);
        }
    }
}
