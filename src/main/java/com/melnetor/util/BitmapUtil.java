/*
 * Bitmap helpers for decoding, rotating, encoding and saving pictures. loadBitmap and decodeBitmap
 * both read only the image bounds first. They then pick a power-of-two sample size with sampleSize
 * and decode again, so a large picture is first decoded at reduced size. loadBitmap then scales
 * the rest of the way. Encoding always uses quality 100, and the share copy goes through
 * saveBitmap(Bitmap, String).
 */
package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

	/**
	 * Returns the bitmap turned clockwise by the given degrees.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The result is sized to hold the turned image: a 400 x 300 bitmap at 90 degrees gives 300
		// x 400; filter true smooths the resampled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Decodes the image behind the uri so that it fits within maxWidth x maxHeight, keeping its
	 * aspect. Returns null when it can't be read.
	 */
	public static Bitmap loadBitmap(Uri uri, Context context, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated.
		decode(context, uri, options);
		options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		// A second decode opens a new stream, since the first pass consumed the old one.
		Bitmap bitmap = decode(context, uri, options);
		if (bitmap == null)
			return null;
		// The smaller ratio keeps the aspect: 4000 x 3000 sampled by 2 to 2000 x 1500 and fitted
		// to 1080 x 1080 gives min(0.54, 0.72) = 0.54, so 1080 x 810.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		// Never scales up: an image already inside the box is returned as decoded.
		if (scale >= 1f)
			return bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// createScaledBitmap can hand back the same object when the size is unchanged, and that
		// one must not be recycled.
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including a failed decode.
			CommonUtil.closeQuietly(in);
		}
	}

	/**
	 * Decodes the image file sampled down by powers of two while it stays at least width x
	 * height. Returns null when it can't be read.
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
		int sample = 1;
		// Doubles while the next halving still covers the target both ways. For 4000 x 3000 into
		// 1000 x 1000 the result is 2 (2000 x 1500), because a sample of 4 would leave 750 rows.
		while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height)
			sample *= 2;
		return sample;
	}

	/**
	 * Returns the bitmap encoded in the given format, or null for no bitmap.
	 */
	public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value; JPEG gets its highest setting.
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	/**
	 * Returns the body of the url, or null when it can't be fetched.
	 */
	public static byte[] downloadBytes(String url) {
		return HttpUtil.download(url);
	}

	/**
	 * Writes the bitmap to the file, as PNG when the path ends with .png and as JPEG otherwise.
	 * Returns whether it was written; false for no bitmap.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null)
			return false;
		// The extension test ignores case, so ".PNG" is written as PNG too.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			CommonUtil.closeQuietly(out);
		}
	}

	/**
	 * Writes the bitmap as a JPEG to the app's external cache (its cache when there is no
	 * external one) for other apps to share. Returns the file, or null when it can't be written.
	 */
	public static File saveBitmap(Context context, Bitmap bitmap) {
		// getExternalCacheDir returns null when no external storage is mounted, and the internal
		// cache is used instead.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		// The fixed name means each new share overwrites the previous file.
		File file = new File(dir, "share_thumb.jpg");
		return saveBitmap(bitmap, file.getPath()) ? file : null;
	}
}
