/*
 * Keeps home buttons in the ButtonConfigCache store. onRefresh fetches fresh buttons through
 * HomeButtonRequest and saves them only when the response reports success. getHomeButtons first
 * optionally deletes the cache file and then reads the cached buttons. It copies them into new
 * HomeButtonItem objects, reports them to the listener together with a preload flag, and then asks
 * the base class whether a refresh is due.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.service.BaseButtonInfo;
import com.cydelor.service.ButtonConfigCache;

import java.util.ArrayList;
import java.util.List;

public class HomeButtonManager extends ButtonConfigCache {
	private static String TAG = "HomeButtonManager";

	public HomeButtonManager() {
		super("homeButtonConfigDataKey", "homeButtonFile");
	}

	@Override
	protected void onRefresh(Context context) {
		// Runs the network request and wraps its JSON; copyButtons parses it later.
		HomeButtonResponse response = new HomeButtonRequest(context).randomNonce();
		if (response != null && response.isSuccess()) {
			saveButtons(context, response.copyButtons());
		} else {
			Log.e(TAG, "getHomeButtonConfig response failed");
		}
	}

	public List<HomeButtonItem> getHomeButtons(Context context) {
		List<HomeButtonItem> ret = null;
		// The cache file is deleted before reading, so a listener that asks for clearing gets the
		// result of an empty cache.
		clearStaleCache(context);
		try {
			List<BaseButtonInfo> buttons = readCachedButtons(context);
			// A null cache read returns null, while an empty list returns an empty list and never
			// calls the listener.
			if (buttons != null) {
				ret = new ArrayList<HomeButtonItem>();
				if (buttons != null && buttons.size() > 0) {
					// Stays true unless the listener reports one real thumbnail URL, meaning not
					// empty and not the text "null", as not yet loaded. Without a listener it
					// stays true.
					boolean isPreloaded = true;
					for (int i = 0; i < buttons.size(); i++) {
						BaseButtonInfo button = buttons.get(i);
						HomeButtonItem item = new HomeButtonItem();
						item.thumbUrl = button.thumbUrl;
						if (button.thumbUrl != null && !TextUtils.isEmpty(button.thumbUrl)
								&& !button.thumbUrl.equalsIgnoreCase("null") && listener != null) {
							if (!listener.isImageLoaded(button.thumbUrl)) {
								isPreloaded = false;
							}
						}
						item.text = button.text;
						item.homeStatus = button.homeStatus;
						item.type = button.type;
						item.destUrl = button.destUrl;
						ret.add(item);
					}
					if (listener != null) {
						listener.onButtonsLoaded(ret, isPreloaded);
					}
				}
			}
			// Skipped when any earlier step throws.
			needsRefresh(context);
		} catch (Exception e) {
			// Any failure, including one thrown by the listener, turns the whole result into null.
			ret = null;
		}

		return ret;
	}

	private void clearStaleCache(Context context) {
		if (listener != null && listener.shouldClearCache("homebutton")) {
			context.deleteFile("homeButtonFileconfig");
		}
	}

}
