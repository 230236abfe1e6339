/*
 * Singleton over the private "region_info" preferences. It holds the country the server reported,
 * the blocked-country set, the launch flag and a set of done-markers. mark and isMarked prefix
 * every key with "marked_", so mark("launch_config") stores marked_launch_config. clearNewFlag
 * adds "new_" as well, so "Store" becomes marked_new_Store.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The user's region as the app's servers report it, with the flags that go with it, kept in
 * preferences.
 */
public class RegionInfo {
	private static RegionInfo instance = null;

	private SharedPreferences prefs;

	public static synchronized RegionInfo getInstance(Context context) {
		if (instance == null)
			instance = new RegionInfo(context.getApplicationContext());
		return instance;
	}

	private RegionInfo(Context context) {
		prefs = context.getSharedPreferences("region_info", Context.MODE_PRIVATE);
	}

	/**
	 * The country code that the server gave, or "" before it answered.
	 */
	public String getCountry() {
		return prefs.getString("country_code", "");
	}

	public void saveCountryCode(String code) {
		prefs.edit().putString("country_code", code).apply();
	}

	/**
	 * The set of country codes that the server lists as blocked.
	 */
	public void saveCountryCodeSet(Set<String> codes) {
		prefs.edit().putStringSet("country_code_set", codes).apply();
	}

	/**
	 * Whether the server asked for the launch ad.
	 */
	public void setLaunchFlag(boolean flag) {
		prefs.edit().putBoolean("launch_flag", flag).apply();
	}

	/**
	 * Records that a one-time step such as "launch_config" is done.
	 */
	public void mark(String key) {
		// Once set, a marker is never cleared by this class: nothing here writes false under a
		// marked_ key.
		prefs.edit().putBoolean("marked_" + key, true).apply();
	}

	public boolean isMarked(String key) {
		return prefs.getBoolean("marked_" + key, false);
	}

	/**
	 * Records that the user has seen what is new under key (a filter key or "Store"), so that
	 * isMarked("new_" + key) is true from then on.
	 */
	public static void clearNewFlag(Context context, String key) {
		getInstance(context).mark("new_" + key);
	}
}
