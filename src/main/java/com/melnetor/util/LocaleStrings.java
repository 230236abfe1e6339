/*
 * Reads a JSON object of per-language strings from an input stream once and caches the English,
 * Chinese, Spanish, Portuguese, Turkish and French entries. It returns the entry that matches the
 * device locale. Both getters trigger the single load, which consumes and closes the stream, so
 * later calls only read the cached fields. Missing languages fall back to the English text.
 */
package com.melnetor.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleStrings {
	private String defaultText = "";
	private boolean loaded = false;
	private String fallbackText = null;
	private String fallbackTextAlt = null;
	
	private Context context = null;
	private InputStream inputStream = null;
	
	private String textEn = null;
	private String textCn = null;
	
	private String textEs = null;
	private String textPt = null;
	private String textTr = null;
	private String textFr = null;
	
	
	public LocaleStrings(Context context, InputStream inputStream) {
		this.context = context;
		this.inputStream = inputStream;
	}
	
	private void loadStrings()
	{
		// loaded is set after the finally block even when reading or parsing fails, so a failure
		// is never retried. The stream is already closed by then and every text stays null.
		if (!loaded)
		{
			InputStreamReader statuesReader = null;
			try {
				// Decodes the stream with the platform default charset.
				statuesReader = new InputStreamReader(inputStream);
				char [] inputBuffer = new char[512]; 
				int charRead; 
				
				StringBuilder stringBuilder = new StringBuilder();

				// Reads 512-char chunks until read returns -1 at end of stream.
				while((charRead = statuesReader.read(inputBuffer)) > 0) { 
					String readstring = String.copyValueOf(inputBuffer, 0, charRead);
					stringBuilder.append(readstring);
				} 
				JSONObject root = new JSONObject(stringBuilder.toString());
				textEn = getStringOrDefault(root, "en", null);
				// Each non-English entry defaults to the English text when its key is missing. For
				// example, a file with only "en" gives the English text for every locale.
				textCn = getStringOrDefault(root, "cn", textEn);
				textEs = getStringOrDefault(root, "es", textEn);
                textPt = getStringOrDefault(root, "pt", textEn);
                textTr = getStringOrDefault(root, "tr", textEn);
                textFr = getStringOrDefault(root, "fr", textEn);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				CommonUtil.closeQuietly(statuesReader);
				CommonUtil.closeQuietly(inputStream);
			}
			
			loaded = true;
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
	
	public String getEn() {
		loadStrings();
		return textEn;
	}
	
	public String getLocalized() {
		String text = getLocalizedFor(Locale.getDefault());
		// A null or empty localized text, such as an "es" entry set to "", falls back to English.
		// getLocalizedFor has already run the load, so textEn is filled by this point.
		return TextUtils.isEmpty(text) ? textEn : text;
	}
	
	private String getLocalizedFor(Locale locale)
	{
		loadStrings();
		
	    // Only the language part of the locale is compared, so zh_TW and zh_CN both get the "cn"
	    // entry.
	    if ("ZH".equals(getLanguageCode(locale)))
	    {
	        return textCn;
	    }
	    else if ("ES".equals(getLanguageCode(locale)))
	    {
	        return textEs;
	    }
	    else if ("PT".equals(getLanguageCode(locale)))
	    {
	        return textPt;
	    }
	    else if ("TR".equals(getLanguageCode(locale)))
	    {
	        return textTr;
	    }
	    else if ("FR".equals(getLanguageCode(locale)))
	    {
	        return textFr;
	    }
	    return textEn;
	}
	
	public String getLanguageCode(Locale locale) {
	    return locale.getLanguage().toUpperCase(Locale.getDefault());
	}

	
	
}
