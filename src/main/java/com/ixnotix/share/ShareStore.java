/*
 * Keeps the values the share screens leave behind, and the contest and makeup switches, in one
 * private preferences file, "share_store". The methods that take no context reach that file
 * through EditorState's application context, so it must be set first. Writes use apply, which
 * returns before the file is written.
 */
package com.ixnotix.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.faceeditor.EditorState;

/**
 * What the share screens leave for the screen that opened them: the shared image's "path" and the
 * "from_type" of the continue button pressed (12 edit, 13 gallery, 14 collage, 15 camera, 17
 * makeup, 18 contest). Also the switches for the contest and makeup buttons: the contest is off
 * until it is switched on, makeup is on.
 */
public class ShareStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("share_store", Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		return prefs(EditorState.getInstance().appContext);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static int getInt(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	public static boolean isBeautyContestEnabled(Context context) {
		// Read with the caller's context, so it does not depend on EditorState having one.
		return prefs(context).getBoolean("beauty_contest", false);
	}

	public static boolean isMakeupEnabled() {
		return prefs().getBoolean("makeup", true);
	}
}
