/*
 * Turns a request id into a ShareItem, then picks the send route in a fixed order. An empty
 * package opens the chooser, and a missing app gets its toast. Messenger goes through SocialShare,
 * and any other app gets the ACTION_SEND intent tied to its package. setFromActivity has to run
 * before share for the collage event to be logged.
 */
package com.cydelor.share.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.share.module.ShareItem;
import com.cydelor.share.module.social.SocialShare;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.melnetor.analytics.StatManager;
import com.melnetor.util.CommonUtil;

import java.io.File;
import java.util.Collections;

/**
 * Shares one saved image to the target that a ShareItem id names: to an app through its
 * ACTION_SEND screen, to Messenger through its SDK, and through the system's chooser for "more".
 * A target app that isn't installed gets a toast instead.
 */
public class ShareManager {
	private final Uri uri;
	private int fromActivity;

	public ShareManager(String path, Uri uri) {
		// An explicit uri wins. The path becomes a file uri only when no uri is given, and with
		// both null the shared stream is null.
		this.uri = uri == null && path != null ? Uri.fromFile(new File(path)) : uri;
	}

	public void setFromActivity(int fromActivity) {
		this.fromActivity = fromActivity;
	}

	public void share(Activity activity, int requestId) {
		ShareItem item = ShareItem.forId(requestId);
		if (item == null)
			return;
		// The field stays 0 until setFromActivity is called, so only a caller that sets 3 gets
		// this event.
		if (fromActivity == 3) // from collage
			StatManager.logEventWithParams(activity, "collage_sharepage_share",
					Collections.singletonMap("shareitem", item.name()));
		// The read grant lets the receiving app open a content uri that it couldn't read
		// otherwise.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		String packageName = item.getPackageName();
		// Only MORE has an empty package, so it skips the install check and goes to the chooser.
		if (TextUtils.isEmpty(packageName)) {
			activity.startActivity(Intent.createChooser(send, null));
		} else if (!CommonUtil.isAppInstalled(activity, packageName)) {
			ToastUtil.show(activity, item.getNotInstalledText());
		} else if (item == ShareItem.MESSENGER) {
			SocialShare.shareImageToMessenger(activity, uri);
		} else {
			activity.startActivity(send.setPackage(packageName));
		}
	}
}
