// Stand-in for the app-wall and banner ad SDK's core: its log.
package com.bralavo.core.util;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
