package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's region as the app's servers report it, kept in preferences.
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
	public String getCountryCode() {
		return prefs.getString("country_code", "");
	}
}
