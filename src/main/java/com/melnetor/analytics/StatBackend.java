/*
 * Declares the analytics operations the statistics facade forwards to: SDK setup, debug logging,
 * activity lifecycle hooks, plain, parameterised and timed events, online configuration fetch and
 * error reports.
 */
package com.melnetor.analytics;

import android.content.Context;

import java.util.Map;

interface StatBackend {
	void init(Context context);
	void setDebugMode(Boolean isDebugModeOn);
	void onStart(Context context);
	void onPause(Context context);
	void onResume(Context context);
	void logEvent(Context context, String eventName);
	void logEventWithParams(Context context, String eventName, Map<String,String> params);
	void beginEvent(String eventName, Map<String,String> params);
	void endEvent(Context context, String eventName, Map<String,String> params);
	void fetchOnlineConfig(Context context);
	void reportError(Context context, String errorInfo);
}
