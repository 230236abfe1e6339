/*
 * Holds a JSON object of per-language texts keyed by language code and returns the one matching a
 * locale. The "en" and "cn" entries are parsed on first use and cached. Other languages are looked
 * up by parsing the JSON again on each call, with the English text as the fallback.
 */
package com.melnetor.util;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleJsonText {
	private String json = "";
	private boolean loaded = false;
	
	private String textEn = null;
	private String textCn = null;
	
	public LocaleJsonText(String json) {
		this.json = json;
	}
	
	private void loadJson()
	{
		// loaded only becomes true after a successful parse, so malformed JSON is parsed again,
		// and its stack trace printed, on every call.
		if (!loaded)
		{
			try {
				JSONObject root = new JSONObject(json);
				textEn = getStringOrDefault(root, "en", null);
				// The Chinese text falls back to the English text when "cn" is absent.
				textCn = getStringOrDefault(root, "cn", textEn);
				loaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getStringOrDefault(JSONObject json, String key, String defaultString)
	{
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return defaultString;
		}
	}
	
	public String getText() {
		return getTextFor(Locale.getDefault());
	}
	
	public String getTextFor(Locale locale)
	{
		loadJson();
		
	    // The key joins the given locale's language with the default locale's country. For
	    // example, zh with a default country of CN gives "ZH_CN", while zh with TW gives "ZH_TW"
	    // and falls through to the language lookup.
	    if ("ZH_CN".equals(getLocaleKey(locale)))
	        return textCn;
	    
		try {
			JSONObject jsonObj = new JSONObject(json);
		    // Keys here are raw language codes such as "fr", looked up in a fresh parse of the
		    // JSON.
		    if (jsonObj.has(locale.getLanguage()))
		    	return (String) jsonObj.get(locale.getLanguage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return textEn;
	}
	
	public String getLocaleKey(Locale locale) {
	    return locale.getLanguage().toUpperCase(Locale.getDefault()) + "_" + Locale.getDefault().getCountry().toUpperCase(Locale.getDefault());
	}

	public String getDefaultText() {
		loadJson();
		return textEn;
	}
	
	
}
