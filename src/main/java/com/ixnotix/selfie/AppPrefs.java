/*
 * Keeps three app settings in the private "app_prefs" preferences file: whether ads are off, the
 * day the launch ad last showed, and the index of the chosen watermark. Every accessor fetches the
 * file anew through the application context stored in EditorState, so that context must be set
 * before any call. Writes use apply, which updates the in-memory values at once and saves them in
 * the background.
 */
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

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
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
     * True only once the billing service's inventory holds a purchase; until then every user sees ads.
     */
    public boolean isAdFree() {
        return prefs().getBoolean("ad_free", false);
    }

    /**
     * Stored from the billing service's inventory on each query.
     */
    public void setAdFree(boolean adFree) {
        prefs().edit().putBoolean("ad_free", adFree).apply();
    }

    /**
     * Stores the day (yyyy-MM-dd) on which the launch ad was shown.
     */
    public void saveShownDate(String date) {
        prefs().edit().putString("launch_ad_shown_date", date).apply();
    }

    public boolean isShownOn(String date) {
        // Calling equals on the argument means a day that was never saved (null) simply compares
        // false.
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
