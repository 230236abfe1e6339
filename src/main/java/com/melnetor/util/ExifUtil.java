/*
 * Turns the EXIF orientation tag of in-memory JPEG bytes into the clockwise angle needed to show
 * the picture upright.
 */
package com.melnetor.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifUtil {

	/**
	 * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF orientation of
	 * the JPEG bytes asks for; 0 when there is none or the bytes can't be read.
	 */
	public static int getOrientation(byte[] jpeg) {
		try {
			ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
			// A missing tag reads as ORIENTATION_NORMAL. The mirrored orientations also reach
			// default, so all of these give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
