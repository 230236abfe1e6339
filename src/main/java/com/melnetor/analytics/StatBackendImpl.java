/*
 * Sends each analytics call on to the Umeng (MobclickAgent), Flurry and Firebase SDKs, though not
 * every call reaches all three. init must run first because it creates the FirebaseAnalytics
 * instance used by both log methods. Timed events are tracked twice: Flurry times them itself,
 * while timedEvents keeps start times so endEvent can report the elapsed milliseconds to Umeng as
 * the event value.
 */
package com.melnetor.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnetor.util.AppInfoUtil;
import com.melnetor.util.DeviceUtil;
import com.melnetor.util.RegionInfo;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class StatBackendImpl implements StatBackend {
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Start time in milliseconds for each event name between beginEvent and endEvent; at most one
	 * entry per name.
	 */
	private Map<String,Long> timedEvents = new HashMap<>();

	@Override
	public void init(Context context) {
		// The channel is whatever AppInfoUtil returns for the UMENG_CHANNEL key, or null if it has
		// none; the same value is set as a Firebase user property below.
		AnalyticsConfig.setChannel(AppInfoUtil.getMetaDataOrDefault(context, "UMENG_CHANNEL", null));

		//友盟
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Umeng's device check is turned off only on API 23 and above.
            MobclickAgent.setCheckDevice(false);
        }
        
		//Flurry
		FlurryAgent.init(context,"YOUR_FLURRY_API_KEY");
		
		//Firebase
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		// User properties set here are attached by Firebase to every later event from this
		// instance.
		firebaseAnalytics.setUserProperty("language", Locale.getDefault().getLanguage());
		// An empty country is skipped, so the property is left unset rather than set to an empty
		// value.
		if(!TextUtils.isEmpty(RegionInfo.getInstance(context).getCountry())) {
			firebaseAnalytics.setUserProperty("country", RegionInfo.getInstance(context).getCountry());
		}
		firebaseAnalytics.setUserProperty("version", AppInfoUtil.getVersionName(context));
		firebaseAnalytics.setUserProperty("channel", AppInfoUtil.getMetaDataOrDefault(context, "UMENG_CHANNEL", null));
		firebaseAnalytics.setUserProperty("deviceId", DeviceUtil.getDeviceId(context));
	}

	@Override
	public void beginEvent(String eventName, Map<String, String> params) {
		// Calling beginEvent again for a name that is still open restarts its clock, so endEvent
		// measures from the latest begin.
		if(timedEvents.containsKey(eventName)) {
			timedEvents.replace(eventName, System.currentTimeMillis());
		} else {
			timedEvents.put(eventName, System.currentTimeMillis());
		}
		
		// The true flag makes this a Flurry timed event, closed by endTimedEvent in endEvent.
		FlurryAgent.logEvent(eventName, params, true);
	}

	@Override
	public void endEvent(Context context, String eventName,
			Map<String, String> params) {
		// Without a matching beginEvent, Umeng gets nothing. Example: begin at 1000 ms and end at
		// 3500 ms reports a value of 2500. Removing the entry means a second endEvent reports
		// nothing more to Umeng.
		if(timedEvents.containsKey(eventName)) {
			MobclickAgent.onEventValue(context, eventName, params, (int) (System.currentTimeMillis() - timedEvents.get(eventName)));
			timedEvents.remove(eventName);
		}

		// Flurry is told to end the event even if no start time was recorded.
		FlurryAgent.endTimedEvent(eventName);
	}

	@Override
	public void fetchOnlineConfig(Context context) {
		MobclickAgent.updateOnlineConfig(context);
	}
	
	@Override
	public void setDebugMode(Boolean isDebugModeOn) {
		// One flag switches logging for both Umeng and Flurry; Firebase is not touched.
		MobclickAgent.setDebugMode(isDebugModeOn);
		FlurryAgent.setLogEnabled(isDebugModeOn);
	}

	@Override
	public void logEventWithParams(Context context, String eventName, Map<String, String> params) {
		MobclickAgent.onEvent(context, eventName, params);
		
		FlurryAgent.logEvent(eventName, params);

        // Firebase takes a Bundle, so each parameter is copied in as a string extra.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // Any exception from Firebase, including the one raised when init has not yet set
        // firebaseAnalytics, is swallowed; Umeng and Flurry have already logged the event by then.
        try {
            firebaseAnalytics.logEvent(eventName, bundle);
        }catch (Exception ignore){}
	}

	@Override
	public void logEvent(Context context, String eventName) {
		MobclickAgent.onEvent(context, eventName);
		
		FlurryAgent.logEvent(eventName);

        // An empty Bundle means the Firebase event carries no parameters.
        Bundle bundle = new Bundle();
        try {
            firebaseAnalytics.logEvent(eventName, bundle);
        }catch (Exception ignore){}
	}

	/**
	 * Nothing is done on start; Umeng session timing relies only on onResume and onPause.
	 */
	@Override
	public void onStart(Context context) {
	}
	
	@Override
	public void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	@Override
	public void reportError(Context context, String errorInfo) {
		MobclickAgent.reportError(context, errorInfo);		
	}
}
