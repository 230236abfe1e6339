/*
 * Keeps preference key names and marks keys as done in a preferences file named by version.
 * markIfAbsent stores each key as its own value. The preferences are opened once, with the first
 * caller's context, and then cached statically.
 */
package com.melnetor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;

public class PrefHelper {
    public static String version = "2.16";
    public static String filterListKey = "filterlist";
    public static String updateFilterKey = "updatefilter";
    public static String updateFromVersionKey = "update_from_version_before_2.13";
    public static String webViewCacheKey = "webview_cache";

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SharedPreferences prefs = null;

    public static boolean markIfAbsent(Context context, String key) {
        boolean t = false;
        if (prefs == null)
            prefs = context.getSharedPreferences(version, Context.MODE_PRIVATE);
        // A key not yet stored reads as the default and does not match, so the first call writes
        // key=key and returns true. Later calls find the match and return false.
        if (!prefs.getString(key, "").equals(key)) {
            prefs.edit().putString(key, key).apply();
            t = true;
        }
        return t;
    }
}
