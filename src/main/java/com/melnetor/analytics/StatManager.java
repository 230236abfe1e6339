/*
 * Static facade the rest of the app calls for analytics. It holds one StatBackendImpl and sends
 * each call on to it, after null checks on the backend and, for lifecycle calls, on the activity.
 * init also keeps its context so that reportError can use it when given null. Both event-logging
 * calls first write the event as JSON to logcat under the tag "StatOnEvent", so events can be
 * checked while debugging. Timed events rely on beginEvent and endEvent being called with the same
 * event name.
 */
package com.melnetor.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatManager {
	/**
	 * Created when the class loads and final, so getBackend never returns null and the null checks
	 * below never skip a call.
	 */
	private static final StatBackend backend = new StatBackendImpl();
	
	private static StatBackend getBackend() {
		return backend;
	}
	
	/**
	 * Holds whatever context init received, as a fallback for reportError.
	 */
	private static Context appContext = null;
	
	// -------------------------正式接口-------------------------
	
	public static void init(Context context) {
		// Stored even when null, so reportError can later fall back to null.
		appContext = context;
		StatBackend stat = getBackend();
		if(stat != null && context != null) {
			stat.init(context);
		}
	}
	
	public static void setDebugMode(Boolean isDebugModeOn) {
		StatBackend stat = getBackend();
		if(stat != null) 
			stat.setDebugMode(isDebugModeOn);
	}
		
	/**
	 * The lifecycle hooks do nothing when the activity is null.
	 */
	public static void onStart(Activity context) {
		StatBackend stat = getBackend();
		if(stat != null && context != null)
			stat.onStart(context);
	}
	
	public static void onPause(Activity context) {
		StatBackend stat = getBackend();
		if(stat != null && context != null)
			stat.onPause(context);	
	}
	
	public static void onResume(Activity context) {
		StatBackend stat = getBackend();
		if(stat != null && context != null)
			stat.onResume(context);
	}
	
	/*
	 * 不带参数的事件统计
	 */
	public static void logEvent(Context context, String eventName) {
		//log json data
		String json = buildEventJson(eventName, null);
		// json is null when the event name is empty or building it failed; the backend is still
		// called either way.
		if(json != null) {
			Log.d("StatOnEvent", json);
		}
		
		StatBackend stat = getBackend();
		if(stat != null)
			stat.logEvent(context, eventName);
	}

	/*
	 * 带参数事件统计。事件会以JSon格式输出到日志中，便于查阅验证。
	 */
	public static void logEventWithParams(Context context, String eventName, Map<String,String> params) {
		//log json data
		String json = buildEventJson(eventName, params);
		// Same logging as logEvent, with the parameters nested under "Params".
		if(json != null) {
			Log.d("StatOnEvent", json);
		}

		StatBackend stat = getBackend();
		if(stat != null)
			stat.logEventWithParams(context, eventName, params);
	}
	
	/*
	 * 用于计算事件执行时间。beginEvent与endEvent要成对执行。
	 */
	public static void beginEvent(String eventName, Map<String,String> params) {
		StatBackend stat = getBackend();
		if(stat != null)
			stat.beginEvent(eventName, params);
	}

	public static void endEvent(Context context, String eventName, Map<String,String> params) {
		StatBackend stat = getBackend();
		if(stat != null)
			stat.endEvent(context, eventName, params);
	}	
	
	public static void fetchOnlineConfig(Context context) {
		StatBackend stat = getBackend();
		if(stat != null)
			stat.fetchOnlineConfig(context);	
	}
	
	/*
	 * 错误统计，第一个参数为上下文，如果为null会优先取外部保存的上下文（StatManager.init所传的Context）
	 */
	public static void reportError(Context context, String errorInfo) {
		// When init has never run, the fallback is still null and null is what reaches the
		// backend.
		if(context == null) {
			context = appContext;
		}
			
		StatBackend stat = getBackend();
		stat.reportError(context, errorInfo);
	}
	
	/**
	 * Example: eventName "share" with params {from=menu} gives
	 * {"EventId":"share","Params":{"from":"menu"}}. A null or empty map omits "Params", and a null
	 * or empty name gives null instead of JSON.
	 */
	private static String buildEventJson(String eventName, Map<String, String> params) {
		String json = null;
		
		JSONObject jsonObj = new JSONObject();
		
		//记录事件
		if(!TextUtils.isEmpty(eventName)) {
			try {
				jsonObj.put("EventId", eventName);
				
				if(params != null && params.size() != 0) {
					jsonObj.put("Params", new JSONObject(params));
				}
							
				json = jsonObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
		return json;
	}
}
