/*
 * Gates Android log output behind a static enabled flag and provides named timers that log elapsed
 * milliseconds. startTimer records the current time under a name. stopTimer removes that entry and
 * logs the difference under the "Performance" tag. The trace methods are aliases for these two.
 * The timer map is shared static state, created only if enabled is true when the class is
 * initialised.
 */
package com.melnetor.util;

import android.util.Log;

import java.util.HashMap;

public class LogUtil {
	public static boolean enabled = true;

	/**
	 * Stays null when enabled was false at class load, so the timer methods check enabled before
	 * touching it.
	 */
	private static HashMap<String, Long> timers = null;

	static {
		if (enabled) {
			timers = new HashMap<String, Long>();
		}
	}
	
	public static void logVerbose(String tag, String message, Object... args) {
		if (enabled)
			Log.v(tag, args != null && args.length > 0 ? String.format(message, args) : message);
	}
	
	public static void logError(String tag, String message, Object... args) {
		if (enabled)
			Log.e(tag, args != null ? String.format(message, args) : message);
	}
	
	public static void logException(String tag, String message, Exception e) {
		// The exception message is appended to message with no separator. The result is passed as
		// a single %s argument, so any % inside it is not read as a format directive.
		logError(tag, "%s", e != null ? message + e.getMessage() : message);
	}

	public static void log(String tag, String message, Object... args) {
		logVerbose(tag, message, args);
	}

	public static void warn(String tag, String message) {
		if (enabled)
			Log.w(tag, message);
	}
	
	
    public static void startTimer(String timerName)
    {
        if (!enabled)
            return;
        
    	// A second start for a timer that is already running is ignored, so the first start time
    	// is kept.
    	if (!timers.containsKey(timerName)) 
    	{
	    	timers.put(timerName, System.currentTimeMillis());
    	}
    }
    
    public static void startTrace(String timerName)
    {
        startTimer(timerName);
    }

    public static void endTrace(String timerName)
    {
        stopTimer(timerName);
    }

    public static void stopTimer(String timerName)
    {
        if (!enabled)
            return;
        
    	if (timers.containsKey(timerName)) 
    	{
	    	long timeEnd = System.currentTimeMillis();
	    	Long timePrev = timers.get(timerName);
	    	timers.remove(timerName);
	    	
	    	// A timer started at 1000 and stopped at 1250 logs "name cost 250ms".
	    	if (timePrev != null) Log.v("Performance", timerName + " cost " + (timeEnd-timePrev) + "ms");
    	}
    }
	
}
