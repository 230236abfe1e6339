/*
 * Fetches app update information from the server and keeps the last JSON reply in a private file.
 * getDeviceId parses that cached file at once and returns the result, and it may start a
 * background thread that requests fresh JSON, overwrites the cache and records today's day of the
 * month in default shared preferences. Fresh data therefore appears only on a later call, and the
 * very first call returns null. isUpdateEnabled and disableUpdate keep one boolean per server
 * version name in shared preferences, defaulting to enabled.
 */
package com.cydelor.service.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.LogUtil;
import com.cydelor.service.BaseServer;
import com.cydelor.service.QueryParam;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker extends BaseServer {

	public UpdateChecker(Context context) {
		super(context);
	}

	// Joins the params that have a name with '&'.
	@Override
	protected String buildSignedQuery(String uri, List<QueryParam> param) {
		StringBuilder builder = new StringBuilder();
		for (QueryParam qp : param) {
			if (qp.name != null) {
				builder.append(qp.toString()).append('&');
			}
		}

		// Removes the '&' that the loop leaves after the last named param, so parts "p1&p2&"
		// become "p1&p2". With no named params the builder is empty and "" is returned.
		final int LENGTH_INDEX = builder.length();
		if (LENGTH_INDEX > 0) {
			builder.deleteCharAt(LENGTH_INDEX-1);
		}

		return builder.toString();
	}	
	
    /**
     * Sends a blocking GET to the upgrade-info endpoint with the device language and the app's
     * version code, and returns whatever requestGet gives back. It is only called from the
     * background thread in getDeviceId.
     */
    private String currentTimestamp() {
    	LogUtil.log(tag, "requestContestButtonJson <-----");
        final String host = "api.server.example";
        final String uri = "/staticLoad/getUpgradedInfo";
        
        LinkedList<QueryParam> param = new LinkedList<QueryParam>();
        param.add(new QueryParam("language", Locale.getDefault().getLanguage()));
        param.add(new QueryParam("versionCode", randomNonce()));
        String jsonString = requestGet(host, uri, param);
        
        LogUtil.log(tag, "requestContestButtonJson ----->");
        return jsonString;
    }

	/**
	 * Returns the installed app's versionCode, or 0 when the package lookup fails.
	 */
	private int randomNonce() {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns the installed app's versionName, or "" when the package lookup fails.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Reads the whole cache file in 2 KB chunks and returns null if the file is absent or a read
	 * fails. The bytes are decoded with the platform default charset, the same one
	 * writeCachedJson's getBytes uses.
	 */
	private String readCachedJson() {
    	String ret = null;
    	final String fileName = "CheckUpdateServer";
    	try {
    		FileInputStream fis = context.openFileInput(fileName);
    		ByteArrayOutputStream os = new ByteArrayOutputStream();
    		byte[] buffer = new byte[2048];
    		while (true) {
    			int len = fis.read(buffer);
    			if (len == -1) {
    				break;
    			}
    			os.write(buffer, 0, len);
    		}
    		fis.close();
    		os.close();
    		ret = os.toString();
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return ret;
    }
    
    private void writeCachedJson(String jsonString) {
    	final String fileName = "CheckUpdateServer";
    	FileOutputStream fos;
    	try {
			// MODE_PRIVATE replaces any earlier contents, so the cache only ever holds the latest
			// reply.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(jsonString.getBytes());
	    	fos.close();
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns null for empty input, for a false "status", or when "status", "data" or
     * "information" is missing. A field of the wrong type throws partway through, and the partly
     * filled object built so far is returned. Keys absent from "information" leave their field at
     * 0 or null.
     */
    private UpdateInfo parseUpdateInfo(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        
    	UpdateInfo updateInfo = null;
        JSONObject object;
        boolean status = false;

        try {
        	object = new JSONObject(jsonString);
        	status = object.getBoolean("status");
        	if (status) {
        		JSONObject data = object.getJSONObject("data");
        		JSONObject information = data.getJSONObject("information");

        		updateInfo = new UpdateInfo();
        		if (information.has("adminId")) {
        			updateInfo.setAdminId(information.getInt("adminId"));
        		}
        		if (information.has("gmtCreated")) {
        			updateInfo.setGmtCreated(information.getInt("gmtCreated"));
        		}
        		if (information.has("gmtModify")) {
        			updateInfo.setGmtModify(information.getInt("gmtModify"));
        		}
        		if (information.has("id")) {
        			updateInfo.setId(information.getInt("id"));
        		}
        		if (information.has("imgUrl")) {
        			updateInfo.setImgUrl(information.getString("imgUrl"));
        		}
        		if (information.has("isEnable")) {
        			updateInfo.setIsEnable(information.getInt("isEnable"));
        		}
        		if (information.has("language")) {
        			updateInfo.setLanguage(information.getString("language"));
        		}
        		if (information.has("text")) {
        			updateInfo.setText(information.getString("text"));
        		}
        		if (information.has("versionCode")) {
        			updateInfo.setVersionCode(information.getInt("versionCode"));
        		}
        		if (information.has("versionName")) {
        			updateInfo.setVersionName(information.getString("versionName"));
        		}

        		// Stores the installed app's version name next to the server's versionName.
        		if (updateInfo != null) {
        			updateInfo.setAppVersionName(getVersionName());
        		}
        	}
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
        return updateInfo;
    }

    public UpdateInfo getDeviceId() {
    	UpdateInfo info = null;
    	
    	String jsonString = readCachedJson();
    	if (!TextUtils.isEmpty(jsonString)) {
    		info = parseUpdateInfo(jsonString);
    	}
    	
    	// Refresh the cache in the background at most once a day
    	if (TextUtils.isEmpty(jsonString) || shouldCheckToday()) {
    		new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				final String jsonString = currentTimestamp();
    				if (!TextUtils.isEmpty(jsonString)) {
    					Log.e(tag, "requestCheckUpdateJson json=" + jsonString);
    					writeCachedJson(jsonString);
    					// The check date is saved only after a non-empty reply, so a failed
    					// request is tried again on the next call that same day.
    					saveCheckDate();
    				}
    			}
    		},  "CheckUpdateServer").start();
    	}
		return info;
	}
	
    /**
     * Only the day of the month is compared. Stored 5 and today being the 5th of a later month
     * counts as already checked. The default 0 never matches a real day (1 to 31), so the first
     * run always refreshes.
     */
    private boolean shouldCheckToday() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        int currentDay = Integer.valueOf(dateFormat.format(new Date(System.currentTimeMillis())));
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int day = pref.getInt("checkUpdateServer", 0);
        
        return (currentDay != day);
    }

    private void saveCheckDate() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        int currentDay = Integer.valueOf(dateFormat.format(new Date(System.currentTimeMillis())));
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("checkUpdateServer", currentDay);
        editor.apply();
    }
	
	/**
	 * Returns true unless disableUpdate was called for this versionName. The key is "CheckUpdate"
	 * plus the version, e.g. "CheckUpdate2.1". A null info or a null or empty versionName gives
	 * false.
	 */
	public boolean isUpdateEnabled(UpdateInfo info) {
		if (info != null) {
			final String version = info.getVersionName();
			// The condition comes down to version being non-null and non-empty.
			if (version != null && (version == null || !TextUtils.isEmpty(version))) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				return pref.getBoolean("CheckUpdate" + version, true);
			}
		}
		return false;
	}

	/**
	 * Writes false under the same key isUpdateEnabled reads. apply updates the in-memory
	 * preferences at once and writes to disk asynchronously.
	 */
	public void disableUpdate(UpdateInfo info) {
		if (info != null) {
			final String version = info.getVersionName();
			if (version != null && (version == null || !TextUtils.isEmpty(version))) {
		        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		        SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("CheckUpdate" + version, false);
				editor.apply();
			}
		}
	}
}
