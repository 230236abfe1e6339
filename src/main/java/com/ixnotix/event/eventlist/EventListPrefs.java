/*
 * Wraps a private SharedPreferences file that caches the event list JSON, the day it was saved,
 * and a marker for new entries. Days are stored as yyyy-MM-dd strings formatted in the device's
 * default time zone, so freshness is judged by calendar day: a list saved at 23:59 counts as stale
 * one minute later.
 */
package com.ixnotix.event.eventlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventListPrefs {
    private final String logTag = "EventListSp";
    private final String prefsName = "EventRedPoint";
    public final String eventKey = "event";
    public final String newValue = "new";
    public final String gsonKey = "eventGson";
    public final String dateKey = "date";

    private SharedPreferences preferences;
    private SimpleDateFormat dateFormat;

    public EventListPrefs(Context context) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void putString2(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, and hasEventCache and EventListThread.hasChanged
        // treat that as no cached list.
        return preferences.getString(key, "");
    }

    public void putInt2(String key, int value) {
        Log.v(logTag, "key:" + key + "  value:" + value);
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        Log.v(logTag, "key:" + key + "  value:" + preferences.getInt(key, 0));
        return preferences.getInt(key, 0);
    }

    public String getStatus(String key) {
        // A status key that was never written reads as NEW!, so it counts as new by default.
        return preferences.getString(key, "NEW!");
    }

    public String getDate() {
        return preferences.getString(dateKey, "");
    }

    public void saveDate() {
        String dateString = dateFormat.format(new Date());
        putString2(dateKey, dateString);
    }

    public boolean isToday() {
        String today = dateFormat.format(new Date());
        // Compares the two formatted day strings; an empty stored date never matches.
        return today.equals(getDate());
    }

    /**
     * True when today's list is stored; an older one is fetched again.
     */
    public boolean hasEventCache() {
        return isToday() && !getString(gsonKey).isEmpty();
    }
}
