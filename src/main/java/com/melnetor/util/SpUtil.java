/*
 * Typed access to the private "sp_util" preferences. get and put choose int or string storage from
 * the runtime type of the value. getObject and putObject round-trip any object through Gson as a
 * JSON string, and remove drops a key.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Key-value store in its own preferences file, apart from the default preferences, where other
 * code keeps ints under some of the same keys. A value is an Integer or a String; objects are
 * stored as JSON.
 */
public class SpUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sp_util", Context.MODE_PRIVATE);
	}

	/**
	 * The type of defaultValue decides how the value is read.
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		if (defaultValue instanceof Integer)
			return prefs(context).getInt(key, (Integer) defaultValue);
		// Any default other than an Integer must be a String or null. Reading a key that holds an
		// int with a String default makes the preferences throw ClassCastException.
		return prefs(context).getString(key, (String) defaultValue);
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else
			editor.putString(key, String.valueOf(value));
		editor.apply();
	}

	/**
	 * Returns null when nothing is stored under key or the stored JSON does not fit type.
	 */
	public static <T> T getObject(Context context, String key, Class<T> type) {
		String json = prefs(context).getString(key, null);
		if (json == null)
			return null;
		try {
			// Default Gson settings: a field missing from the JSON keeps its Java default.
			return new Gson().fromJson(json, type);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	public static void putObject(Context context, String key, Object value) {
		prefs(context).edit().putString(key, new Gson().toJson(value)).apply();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}
}
