/*
 * Static helpers used across the app for several jobs. They close and read streams and tell the
 * text direction from the locale. They also compare the screen aspect, round rectangles, and query
 * the network and installed packages. None of them keeps state except the isVariant flag.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CommonUtil {

	/**
	 * Picks the server's product variant: requests send ver 999 when set, 111 otherwise.
	 */
	public static boolean isVariant = false;

	/**
	 * Fails fast on a broken invariant.
	 */
	public static void assertTrue(boolean condition) {
		if (!condition)
			throw new AssertionError("assertion failed");
	}

	/**
	 * Null is ignored and a failing close is only logged, so finally blocks can call this without
	 * a try of their own.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the default locale is written right to left.
	 */
	public static boolean isRtlLayout() {
		// Decided from the default locale alone, so it needs no view and follows a locale change
		// at the next call.
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	public static boolean isRtl() {
		return isRtlLayout();
	}

	/**
	 * Horizontal swipes go the other way in a right-to-left layout.
	 */
	public static boolean isSwipeReversed() {
		return isRtlLayout();
	}

	/**
	 * The screen's short side over its long side, e.g. 0.5625 for 1080 x 1920. The context may be
	 * null: the system display metrics are read.
	 */
	public static float getScreenAspect(Context context) {
		// The context is not used. Min over max makes the result independent of orientation, so
		// 1920 x 1080 in landscape also gives 0.5625.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return (float) Math.min(dm.widthPixels, dm.heightPixels) / Math.max(dm.widthPixels, dm.heightPixels);
	}

	public static boolean isScreenAspect(float aspect) {
		// Tolerance 0.01: a screen of 0.5625 matches 0.56 but not 0.5, e.g. 1080 x 2160.
		return Math.abs(aspect - getScreenAspect(null)) < 0.01f;
	}

	/**
	 * True for 9:16 and 16:9.
	 */
	public static boolean isRatio169(float ratio) {
		// 9/16 is 0.5625 and 16/9 is about 1.778, each with 0.01 of slack, so portrait and
		// landscape both match.
		return Math.abs(ratio - 9f / 16) < 0.01f || Math.abs(ratio - 16f / 9) < 0.01f;
	}

	public static Rect toRect(RectF rect) {
		// Each edge is rounded on its own, so the width can differ from the rounded float width:
		// left 0.5 and right 10.4 give 1..10, width 9, where 9.9 would round to 10.
		return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
	}

	/**
	 * Reads the whole content behind uri, or returns null when it can't be opened or read.
	 */
	public static byte[] readBytes(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A null stream from the resolver copies nothing, giving an empty array rather than
			// null.
			new StreamCopier().copy(in, out);
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network, as does a connection that is only
		// being set up.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package data; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
