/*
 * Reads the running app's own package data through the PackageManager: its version code, its
 * version name and string values from the application's manifest meta-data. Each lookup asks for
 * the package named by the given Context. A failed lookup gives a fallback instead of an
 * exception: 0, null or the caller's default.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppInfoUtil {

	public static int getVersionCode(Context context)
	{
		// Stays 0 when the package lookup throws NameNotFoundException.
		int version = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pkgInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	public static String getVersionName(Context context)
	{
		// Null is returned when the lookup throws or the package has no version name.
		String version = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pkgInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	public static String getMetaDataOrDefault(Context context, String name, String defaultValue)
	{
		String metaData = getMetaData(context, name);
		// Null here covers a failed lookup, a missing meta-data bundle and a key that is absent or
		// null-valued.
		if (metaData != null)
			return metaData;
		else
			return defaultValue;
	}
	
	private static String getMetaData(Context context, String name)
	{
		String retValue = null;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any meta-data type is accepted, and non-string values are turned into text with
			// toString, so an integer entry of 5 comes back as "5".
			Object metaValue = (appInfo != null && appInfo.metaData != null) ? appInfo.metaData.get(name) : null;
			if (metaValue != null)
				retValue = metaValue.toString();
		} catch (NameNotFoundException e) {
		}

		return retValue;
	}
	
	
}
