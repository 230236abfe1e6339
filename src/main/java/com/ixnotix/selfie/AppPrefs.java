package com.ixnotix.selfie;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.faceeditor.EditorState;

/**
 * The app's own preferences: the ad-free purchase state, the day the launch ad was last shown and
 * the watermark that saved pictures carry.
 * Read through the application context that SelfieApplication stores in EditorState.
 */
public class AppPrefs {
    private static AppPrefs instance = null;

    public static synchronized AppPrefs getInstance() {
        if (instance == null)
            instance = new AppPrefs();
        return instance;
    }

    private AppPrefs() {
    }

    private SharedPreferences prefs() {
        return EditorState.getInstance().appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * True only after a completed purchase has stored "ad_free"; until then every user sees ads.
     */
    public boolean isAdFree() {
        return prefs().getBoolean("ad_free", false);
    }

    /**
     * Stores the day (yyyy-MM-dd) on which the launch ad was shown.
     */
    public void saveShownDate(String date) {
        prefs().edit().putString("launch_ad_shown_date", date).apply();
    }

    public boolean isShownOn(String date) {
        return date.equals(prefs().getString("launch_ad_shown_date", null));
    }

    /**
     * The position in WatermarkCatalog of the watermark picked in the chooser; the first one until
     * a pick.
     */
    public int getWatermarkIndex() {
        return prefs().getInt("watermark_index", 0);
    }

    public void saveWatermarkIndex(int index) {
        prefs().edit().putInt("watermark_index", index).apply();
    }
}
