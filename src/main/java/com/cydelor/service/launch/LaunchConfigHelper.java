/*
 * Fetches a launch setting once per stored mark. When the network is up and "launch_config" is not
 * yet marked, a background thread GETs the skin config with id 994. It reads "type": 1 sets the
 * launch flag true and 0 sets it false, and either value then sets the mark so later checks skip
 * the request. A missing or other type, empty body or parse error leaves the mark unset, so the
 * next check tries again.
 */
package com.cydelor.service.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.AppInfoUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.HttpUtil;
import com.melnetor.util.RegionInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchConfigHelper {

	public static void checkLaunchConfig(final Context context) {
		if (CommonUtil.isNetworkAvailable(context) && !RegionInfo.getInstance(context).isMarked("launch_config"))
			requestLaunchConfig(context);
	}

	private static void requestLaunchConfig(final Context context) {
		// Runs on a thread named "LaunchServer", so checkLaunchConfig returns immediately and the
		// flag is set some time later.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String json = HttpUtil.doGet(context, buildLaunchUrl(context), null, null);
				Log.v("LaunchServer", "HTTPRequest:" + json);
				try {
					if (!TextUtils.isEmpty(json)) {
						JSONObject obj = new JSONObject(json);
						if (obj.has("type")) {
							int nType = obj.getInt("type");
							if (nType == 1) {
								RegionInfo.getInstance(context).setLaunchFlag(
										true);

								RegionInfo.getInstance(context).mark("launch_config");

							} else if (nType == 0) {

								RegionInfo.getInstance(context).setLaunchFlag(
										false);
								RegionInfo.getInstance(context).mark("launch_config");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, "LaunchServer");
		t.start();
	}

	private static String buildLaunchUrl(Context context) {
		// Locale.US keeps the %d values in ASCII digits whatever the device locale is.
		String sUrl = String.format(Locale.US,
				"http://api.example/config/getSkinConfig?language=%s&region=%s&version=%d&id=%d", Locale
						.getDefault().getLanguage(), Locale.getDefault().getCountry(),
						AppInfoUtil.getVersionCode(context), 994);
		String region_new = RegionInfo.getInstance(context).getCountry();
		// region_new is added only when a region is stored, with no locale fallback.
		if (!TextUtils.isEmpty(region_new))
			sUrl += "&region_new=" + region_new;
		Log.v("LaunchServer", "HTTPRequestURL:" + sUrl);
		return sUrl;
	}
}
