/*
 * Saves JPEG pictures so the gallery lists them. Before Android 10, the bitmap is first written to
 * a file in the app's folder on shared storage, and a media row then points at that path. From
 * Android 10, the row is inserted first with a relative path, and the JPEG is streamed into the
 * uri the store hands back. getPath reads a file path back from a row.
 */
package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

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
	 * Saves the bitmap as a picture taken now, named after that time (see below).
	 */
	public static Uri insertImage(ContentResolver resolver, Bitmap bitmap) {
		// The folder must exist before the pre-Android-10 branch opens its file.
		prepareDirectory();
		long dateTaken = System.currentTimeMillis();
		// No location is stored and orientation is 0.
		return insertImage(resolver, FileNameUtil.createName(dateTaken), dateTaken, null, 0, bitmap);
	}

	/**
	 * Writes the bitmap as title.jpg into the app's folder and adds it to the media store; from
	 * Android 10 on, the media store names the file (in Pictures/HerCamera) and the bitmap is
	 * written through the row's uri. Returns its content uri, or null when it can't be saved.
	 */
	public static Uri insertImage(ContentResolver resolver, String title, long dateTaken, Location location,
			int orientation, Bitmap bitmap) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Only metadata: the pixels are written exactly as the bitmap holds them.
		values.put(MediaStore.Images.Media.ORIENTATION, orientation);
		if (location != null) {
			values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			String path = new File(directory(), title + ".jpg").getPath();
			if (!BitmapUtil.saveBitmap(bitmap, path))
				return null;
			// DATA ties the row to the file just written; SIZE is read after writing, so it counts
			// the encoded bytes.
			values.put(MediaStore.Images.Media.DATA, path);
			values.put(MediaStore.Images.Media.SIZE, new File(path).length());
			return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		// The store creates the folder under Pictures and decides the final file name itself.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/HerCamera");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null)
			return null;
		OutputStream out = null;
		try {
			out = resolver.openOutputStream(uri);
			// A null bitmap or a failed encode falls through to the delete below.
			if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
				return uri;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(out);
		}
		// Removes the half-made row so the gallery keeps no empty entry.
		resolver.delete(uri, null, null);
		return null;
	}

	/**
	 * The file path that the media store holds for a saved picture.
	 */
	public static String getPath(ContentResolver resolver, Uri uri) {
		// Reads the DATA column of the row's first result.
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}
}
