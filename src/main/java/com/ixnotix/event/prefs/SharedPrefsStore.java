/*
 * Reads string values from the private FileDirSharedPreferences file.
 */
package com.ixnotix.event.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore {
    private SharedPreferences prefs;
    private final String prefsName = "FileDirSharedPreferences";

    public SharedPrefsStore(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Returns an empty string when the key is absent.
        return prefs.getString(key, "");
    }
}
