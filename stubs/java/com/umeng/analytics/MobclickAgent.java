// Stand-in for the Umeng Analytics SDK: records nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Every method is empty here; Umeng's SDK records and reports these events.
 */
public class MobclickAgent {
    public static void setCheckDevice(boolean check) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onEvent(Context context, String eventName) {
    }

    public static void onEvent(Context context, String eventName, Map<String, String> params) {
    }

    public static void onEventValue(Context context, String eventName, Map<String, String> params, int value) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, String error) {
    }
}
