// Stand-in for the Flurry Analytics SDK: records nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {
    /**
     * Ignores the key; Flurry's init starts sessions and reporting.
     */
    public static void init(Context context, String apiKey) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> params) {
    }

    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
    }

    public static void endTimedEvent(String eventName) {
    }
}
