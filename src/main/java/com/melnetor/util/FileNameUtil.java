/*
 * Formats a capture time as a picture name in the device's time zone; Locale.US keeps the digits
 * ASCII under any language.
 */
package com.melnetor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtil {

	/**
	 * Names a picture after the time it was taken, e.g. IMG_20240131_235959.
	 */
	public static String createName(long dateTaken) {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(dateTaken));
	}
}
