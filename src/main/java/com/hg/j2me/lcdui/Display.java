package com.hg.j2me.lcdui;

import com.hg.j2me.midlet.MIDlet;

import java.util.HashMap;
import java.util.Map;

/**
 * One Display per MIDlet, holding its current Canvas. Frames are driven by J2MEActivity's game
 * thread, so callSerially schedules nothing.
 */
public class Display {

	private static final Map<MIDlet, Display> displays = new HashMap<MIDlet, Display>();

	private volatile Canvas current;

	public static Display getDisplay(MIDlet midlet) {
		synchronized (displays) {
			Display display = displays.get(midlet);
			if (display == null) {
				display = new Display();
				displays.put(midlet, display);
			}
			return display;
		}
	}

	public static void clear(MIDlet midlet) {
		synchronized (displays) {
			displays.remove(midlet);
		}
	}

	public Canvas getCurrent() {
		return current;
	}

	public void setCurrent(Canvas canvas) {
		current = canvas;
	}

	/** The game thread calls the MIDlet's run on each pass already: running r here would start a second loop. */
	public void callSerially(Runnable r) {
	}
}
