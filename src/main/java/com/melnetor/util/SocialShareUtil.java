/*
 * Each open method passes its app's package name to open. open builds a VIEW intent for the url
 * and pins it to that app only when the app is installed; otherwise the system picks the handler,
 * such as a browser.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a social page in its app when that app is installed, else in the browser.
 */
public class SocialShareUtil {

	public static void openInstagram(Context context, String url) {
		open(context, url, "com.instagram.android");
	}

	public static void openFacebook(Context context, String url) {
		open(context, url, "com.facebook.katana");
	}

	public static void openTwitter(Context context, String url) {
		open(context, url, "com.twitter.android");
	}

	private static void open(Context context, String url, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (CommonUtil.isAppInstalled(context, packageName))
			intent.setPackage(packageName);
		context.startActivity(intent);
	}
}
