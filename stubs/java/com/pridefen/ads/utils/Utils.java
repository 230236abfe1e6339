// Stand-in for the Cloudmobi SDK's helpers: JSON look-ups along a path, strings, the Android id and
// query strings.
package com.pridefen.ads.utils;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Utils {
    /** The string at the end of the path of keys, or null where the path breaks. */
    public static String optStringHelper(JSONObject json, String... path) {
        JSONObject parent = parentOf(json, path);
        return parent == null ? null : parent.optString(path[path.length - 1], null);
    }

    /** The strings of the array at the end of the path of keys, or null where the path breaks. */
    public static String[] optStringArrayHelper(JSONObject json, String... path) {
        JSONObject parent = parentOf(json, path);
        JSONArray array = parent == null ? null : parent.optJSONArray(path[path.length - 1]);
        if (array == null) return null;
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) strings[i] = array.optString(i);
        return strings;
    }

    private static JSONObject parentOf(JSONObject json, String... path) {
        for (int i = 0; json != null && i < path.length - 1; i++) json = json.optJSONObject(path[i]);
        return json;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Appends the params as a query, after "?" when firstParam, else after "&". */
    public static void appendParams(StringBuilder url, Map<String, String> params, boolean firstParam) {
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.append(firstParam ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
                firstParam = false;
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
