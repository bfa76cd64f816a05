/*
 * Holds the application's shared static state and its screen navigation. On its first call, run
 * performs initApp and then startApp before calling launch on the midlet; runAsync moves that
 * first call onto a new thread. Pages register under int codes and getPage looks them up.
 * setScreen and popScreen keep a stack of earlier displayables and a nesting depth, and show reads
 * that depth to decide whether to display at once or queue. Stream helpers and Base64 lookup
 * tables are also provided here.
 */
package app.pages;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import ralrirel.biorhythm.Biorhythm;

public class AppContext implements Runnable {
	
	/**
	 * Must be assigned before any display call, and run casts it to Biorhythm.
	 */
	public static MIDlet midlet;
	public static int appCode = 15571;
	public static Store store;
	private static Hashtable pages = new Hashtable();
	private static Stack screens = new Stack();
	public static AppContext instance = new AppContext();
	public static boolean started = false;
	private static Displayable currentDisplayable;
	/**
	 * Counts setScreen calls not yet matched by popScreen; show displays directly only while it is
	 * zero.
	 */
	private static int depth;
	private static boolean updl;
	private static byte[] skipBuffer = new byte[32];

	public static void initApp() {
		// store must already be set at this point, since checkTrial reads and writes it.
		Startup.initialize();
		checkTrial();
		JumpPage.open(8);
	}

	public static void startApp() {
		Startup.start();
		scheduleOnce(3);
	}
	
	public static void registerPage(int code, Page p) {
		// The Integer wrapper is needed because Hashtable keys must be objects; registering the
		// same code again replaces the earlier page.
		pages.put(new Integer(code), p);
	}

	public static Page getPage(int code) {
		return (Page)pages.get(new Integer(code));
	}
	
	public static void show(Display d, Displayable r) {
		updl = true;
		// Outside any nested screen the displayable is shown at once; inside one it is pushed, so
		// the next popScreen shows it instead of the screen saved by setScreen.
		if(depth == 0) {
			currentDisplayable = r;
			Display.getDisplay(midlet).setCurrent(r);
		}
		else {
			screens.push(r);
		}
	}
	
	public static void setScreen(Displayable r) {
		Display display = Display.getDisplay(midlet);
		Displayable c;
		// Polls every 500 ms until no Alert is current, so an alert is never saved as the screen
		// to return to.
		while((c = display.getCurrent()) instanceof Alert) {
			try {
				Thread.sleep(500);
			} catch(InterruptedException e) { }
		}
		// If nothing was current, nothing is pushed, but depth still rises.
		if(c != null) {
			screens.push(c);
		}
		currentDisplayable = r;
		display.setCurrent(r);
		depth++;
	}
	
	public static void popScreen() {
		Display display = Display.getDisplay(midlet);
		currentDisplayable = null;
		if(!screens.empty()) {
			currentDisplayable = (Displayable)screens.pop();
			// Display.setCurrent(alert, next) needs the screen to show after the alert, so a
			// stacked Alert relies on a screen beneath it.
			if(currentDisplayable instanceof Alert) {
				Alert a = (Alert)currentDisplayable;
				currentDisplayable = (Displayable)screens.pop();
				display.setCurrent(a, currentDisplayable);
			}
			else {
				display.setCurrent(currentDisplayable);
			}
		}
		// Decremented even when the stack was empty and the display did not change.
		depth--;
	}

	public static boolean isBusy(Canvas r) {
		return false;
	}

	public static boolean isLoading(final String s) {
		return false;
	}

	public static void showError(String cause, Throwable t) {
		Alert a = new Alert("error", cause, null, AlertType.ERROR);
		a.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(a);
	}

	public static DataInputStream streamOf(byte[] raw, int offs, int len) {
		return new DataInputStream(new ByteArrayInputStream(raw, offs, len));
	}
	
	public void runAsync() {
		 // Once started, launch runs on the caller's thread; the first call goes to a new thread,
		 // so initialization, including checkTrial's sleep, does not block the caller.
		 if(started) {
			 run();
		 }
		 else {
			 new Thread(this).start();	 
		 }
	}
	
    public void run() {
    	if(!started) {
	        started = true;
	        initApp();
	        startApp();
    	}
       	((Biorhythm)AppContext.midlet).launch();
    }	
    
	/**
	 * Consumes and discards amount bytes through the shared 32-byte buffer; for example, amount 70
	 * reads 32, then 32, then 6. A zero or negative amount reads nothing, and readFully throws if
	 * input ends early.
	 */
	public final static void skipBytes(DataInput in, int amount) throws IOException {
		while(amount > 0) {
			int length = Math.min(amount, skipBuffer.length);
			in.readFully(skipBuffer, 0, length);
			amount -= length;
		}
	}
	
	public static void scheduleOnce(int k) {
		// The second argument is read from store key 1 with 200 as the int argument and 2 as the
		// fallback, then narrowed to int; scheduleRepeat differs only in using 300 and true.
		Scheduler.schedule(k, (int)store.getLong((short)1, 200, 2), false);
	}

	public static void checkTrial() {
		long currentTime = System.currentTimeMillis();
		long startTime = store.getLong((short)31, 1, 0L);
		// A stored 0 means no start time yet, so the first run records the current time.
		if(startTime == 0) {
			startTime = currentTime;
			store.putLong((short)31, 1, startTime);
		}
		// 24*60*60*7*1000 is 604,800,000, which fits in an int before it is added to the long
		// start time.
		long maxTime = startTime + 24 * 60 * 60 * 7 * 1000;// one week trial period
		// flush follows the possible putLong so that a first-run start time is kept.
		store.flush();

		if(currentTime > maxTime) {
			Form f = new Form("Test period over");
			f.append("The test period for this pre-release application has ended.");
			// The form stays up for five seconds, then the midlet ends; setScreen is not undone
			// first.
			AppContext.setScreen(f);
			try {
				Thread.sleep(5000);
			} catch(InterruptedException e) { }
    	    midlet.notifyDestroyed();
		}
	}
	public static void scheduleRepeat(int k) {
		Scheduler.schedule(k, (int)store.getLong((short)1, 300, 2), true);
	}
	
    /**
     * Standard Base64 alphabet: A-Z at 0-25, a-z at 26-51, 0-9 at 52-61, '+' at 62 and '/' at 63.
     */
    public static final char[] BASE64_CHARS = new char[64];
    
    static {
		int k;
		char ch;
		k = 0;
		for (ch = 'A'; ch <= 'Z'; ++ch) {
		    BASE64_CHARS[k++] = ch;
		}
		for (ch = 'a'; ch <= 'z'; ++ch) {
		    BASE64_CHARS[k++] = ch;
		}
		for (ch = '0'; ch <= '9'; ++ch) {
		    BASE64_CHARS[k++] = ch;
		}
		BASE64_CHARS[k++] = '+';
		BASE64_CHARS[k++] = '/';
    }
	
    /**
     * Reverse lookup for 7-bit chars: for example, 'a' (97) maps to 26, and any char outside the
     * alphabet maps to -1. The BASE64_CHARS block must run first, which declaration order ensures.
     */
    public static final byte[] BASE64_INDEX = new byte[128];
    
    static {
		for (int n = 0; n < BASE64_INDEX.length; n++) {
		    BASE64_INDEX[n] = -1;
		}
		for (int n = 0; n < 64; n++) {
		    BASE64_INDEX[BASE64_CHARS[n]] = (byte)n;
		}
    }	
	
}
