/*
 * Reads a JSON document from the given stream on the first text request and keeps its "default"
 * and "zh_CN" strings plus the "m_ThumbDate" array. getText and getTextFor trigger that lazy load,
 * then choose between the two strings by the key from getLocaleKey.
 */
package com.melnetor.filter;

import android.content.Context;

import com.melnetor.util.CommonUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedTextLoader {
	
	private Context context = null;
	private InputStream stream = null;
	private boolean loaded = false;
	
	private String defaultText = null;
	private String zhCnText = null;
	
	private ArrayList<String> thumbDates = new ArrayList<String>();
	
	
	
	public LocalizedTextLoader(Context context, InputStream stream){
		this.context = context;
		this.stream = stream;
	}
	
	/**
	 * Runs at most once per instance. loaded is set even after a read or parse failure, and the
	 * reader and stream are both closed in finally, so a failed load leaves the texts null instead
	 * of retrying on a closed stream.
	 */
	private void load(){
		if( loaded ){
			return;
		}
		InputStreamReader isr = null;
		char[] buffer = new char[512];
		
		StringBuilder sb = new StringBuilder();
		try {
			isr = new InputStreamReader(stream);
			int n = 0;
			while( true ){
				n = isr.read(buffer);
				if( n > 0 ){
					sb.append(buffer, 0, n);
				}else{
					break;
				}
			}
			
			JSONObject  json = new JSONObject(sb.toString());
			defaultText = readString(json, "default", null);
			// A missing zh_CN entry falls back to the default text, which is itself null when
			// "default" is absent.
			zhCnText = readString(json, "zh_CN", defaultText);
			readThumbDates(json, "m_ThumbDate");
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			CommonUtil.closeQuietly(isr);
			CommonUtil.closeQuietly(stream);
		}
		
		loaded = true;
	}
	
	private String readString(JSONObject json, String key, String defaultValue){
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/**
	 * Entries read before a JSONException stay in thumbDates; a missing key adds nothing.
	 */
	private void readThumbDates(JSONObject json, String key){
		try {
			JSONArray ar = json.getJSONArray(key);
			int n = ar.length();
			
			for( int i=0; i<n; i++){
				thumbDates.add(ar.getString(i));
			}
			
		} catch (JSONException e) {
		}
	}
	
	public String getText(){
		return getTextFor(Locale.getDefault());
	}
	
	public String getTextFor(Locale locale){
		load();
		if( "ZH_CN".equals(getLocaleKey(locale))){
			return zhCnText;
		}else{
			return defaultText;
		}
	}
	
	public String getLocaleKey(Locale locale){
		return locale.getLanguage().toUpperCase(Locale.getDefault()) + "_" + Locale.getDefault().getCountry().toUpperCase(Locale.getDefault());
	}
}
