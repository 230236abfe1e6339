// Stand-in for the Cloudmobi SDK's log: Android's log while the debug switch has it on.
package com.pridefen.ads.utils;

import android.util.Log;

import com.pridefen.ads.config.AdConfig;
import com.pridefen.ads.core.AdTags;

public class Logger {
    public static void log(String format, String... args) {
        logInfo(AdTags.TAG, String.format(format, (Object[]) args));
    }

    public static void debug(String msg) {
        logDebug(msg);
    }

    public static void logDebug(String msg) {
        if (AdConfig.debugLogEnabled) Log.d(AdTags.TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        logError(AdTags.TAG, msg);
    }

    public static void logError(String tag, String msg) {
        if (AdConfig.logEnabled) Log.e(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        if (AdConfig.logEnabled) Log.i(tag, String.valueOf(msg));
    }
}
