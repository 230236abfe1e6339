/*
 * Global tap filter shared by every caller: isClickable accepts a click and stamps its time, and
 * setClickLocked blocks all clicks until it is unlocked.
 */
package com.melnetor.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click counts only when none was accepted in the last half second and
 * clicks are not locked.
 */
public class ClickUtil {
	private static final long MIN_INTERVAL = 500;

	/**
	 * Starting at -500 lets the very first click pass even when elapsedRealtime is still below
	 * 500.
	 */
	private static long lastClickTime = -MIN_INTERVAL;
	private static boolean clickLocked = false;

	public static synchronized boolean isClickable() {
		long now = SystemClock.elapsedRealtime();
		// A refused click leaves the stamp alone, so taps at 0, 300 and 600 ms accept the first
		// and the third.
		if (clickLocked || now - lastClickTime < MIN_INTERVAL)
			return false;
		lastClickTime = now;
		return true;
	}

	public static synchronized void setClickLocked(boolean locked) {
		clickLocked = locked;
	}
}
