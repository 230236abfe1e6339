package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Saves pictures to the app's folder on external storage and adds them to the media store.
 */
public class MediaStoreUtil {
	private static File directory() {
		return new File(Environment.getExternalStorageDirectory(), "HerCamera");
	}

	public static void prepareDirectory() {
		directory().mkdirs();
	}

	/**
	 * Writes the bitmap as title.jpg into the app's folder and adds it to the media store.
	 * Returns its content uri, or null when it can't be saved.
	 */
	public static Uri insertImage(ContentResolver resolver, String title, long dateTaken, Location location,
			int orientation, Bitmap bitmap) {
		String path = new File(directory(), title + ".jpg").getPath();
		if (!BitmapUtil.saveBitmap(bitmap, path))
			return null;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.ORIENTATION, orientation);
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.SIZE, new File(path).length());
		if (location != null) {
			values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
		}
		return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
