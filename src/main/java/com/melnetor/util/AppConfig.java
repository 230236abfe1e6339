/*
 * Process-wide settings store: getInstance builds a single AppConfig on first use over the private
 * "app_config" preferences, and putBoolean writes through it.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in preferences.
 */
public class AppConfig {
	private static AppConfig instance = null;

	private SharedPreferences prefs;

	public static synchronized AppConfig getInstance(Context context) {
		// The application context is kept so the singleton outlives no activity.
		if (instance == null)
			instance = new AppConfig(context.getApplicationContext());
		return instance;
	}

	private AppConfig(Context context) {
		prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	public void putBoolean(String key, boolean value) {
		// apply updates memory at once and writes to disk in the background, reporting no failure.
		prefs.edit().putBoolean(key, value).apply();
	}
}
