/*
 * needsRefresh compares the time saved under prefsKey with now and, once a day has passed, runs
 * the subclass's onRefresh on a new thread named after the file. onRefresh fetches and calls
 * saveButtons, which writes the JSON array and only then stamps the time. readCachedButtons turns
 * the file back into CachedButton objects that hold the same six fields.
 */
package com.cydelor.service;

import android.content.Context;
import android.preference.PreferenceManager;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.StreamCopier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Buttons fetched from the config server, kept in the private file fileName + "config" and
 * refreshed on a worker thread once the last saved refresh is a day old (its time is kept in the
 * default preferences under prefsKey).
 */
public abstract class ButtonConfigCache {
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;

	/** What shows the buttons: it preloads their images and decides when the cache goes. */
	public interface Listener {
		boolean isImageLoaded(String url);

		void onButtonsLoaded(List<? extends BaseButtonInfo> buttons, boolean preloaded);

		boolean shouldClearCache(String name);
	}

	public Listener listener;

	private final String prefsKey;
	private final String fileName;

	public ButtonConfigCache(String prefsKey, String fileName) {
		this.prefsKey = prefsKey;
		// A fileName of "home" gives the file "homeconfig".
		this.fileName = fileName + "config";
	}

	/** Fetches the buttons and saves them; runs on a worker thread. */
	protected abstract void onRefresh(Context context);

	/** The cached buttons; an empty list when nothing (readable) is cached yet. */
	protected List<BaseButtonInfo> readCachedButtons(Context context) throws IOException {
		List<BaseButtonInfo> buttons = new ArrayList<BaseButtonInfo>();
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new StreamCopier().copy(in, out);
			// A stream error other than a missing file propagates as IOException, because only
			// those two exception types are caught.
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws for an entry that is not an object, and the catch then
				// clears the list, so one bad entry discards every button.
				buttons.add(new CachedButton(array.getJSONObject(i)));
			}
		} catch (FileNotFoundException | JSONException e) {
			// nothing cached yet, or a cache cut short, which counts as none
			buttons.clear();
		} finally {
			CommonUtil.closeQuietly(in);
		}
		return buttons;
	}

	/** Replaces the cache with the buttons, or leaves it when there are none. */
	protected void saveButtons(Context context, BaseButtonInfo[] buttons) {
		// An empty array still writes "[]" and stamps the time; only null leaves the file and the
		// time untouched.
		if (buttons == null) {
			return;
		}
		OutputStream out = null;
		try {
			// The JSON is built before the file is opened, because openFileOutput truncates the
			// file; a failure while building leaves the old cache intact.
			JSONArray array = new JSONArray();
			for (BaseButtonInfo button : buttons) {
				// put with a null value drops the key, and optString(key, null) in parseExtra
				// turns the missing key back into null, so null fields survive the round trip.
				array.put(new JSONObject().put("thumbUrl", button.thumbUrl).put("destUrl", button.destUrl)
						.put("text", button.text).put("homeStatus", button.homeStatus)
						.put("type", button.type).put("status", button.status));
			}
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(array.toString().getBytes("UTF-8"));
			// The time is stamped only after the write, so a failed save keeps the old time and
			// the next needsRefresh tries again.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong(prefsKey, System.currentTimeMillis()).apply();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(out);
		}
	}

	/** Starts a refresh on a worker thread when the last one is a day old or more. */
	protected void needsRefresh(final Context context) {
		// With no saved time this reads 0, so the first call always refreshes. Example: saved at
		// time T, a call at T plus 23 hours returns, while one at T plus 24 hours starts a thread.
		long last = PreferenceManager.getDefaultSharedPreferences(context).getLong(prefsKey, 0);
		if (System.currentTimeMillis() - last < REFRESH_INTERVAL) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				onRefresh(context);
			}
		}, fileName).start();
	}

	private static class CachedButton extends BaseButtonInfo {
		CachedButton(JSONObject obj) throws JSONException {
			super(obj);
		}

		@Override
		protected void parseExtra() throws JSONException {
			// Reads exactly the keys that saveButtons writes.
			thumbUrl = obj.optString("thumbUrl", null);
			destUrl = obj.optString("destUrl", null);
			text = obj.optString("text", null);
			homeStatus = obj.optString("homeStatus", null);
			type = obj.optString("type", null);
			// A missing status reads as 0.
			status = obj.optInt("status");
		}
	}
}
