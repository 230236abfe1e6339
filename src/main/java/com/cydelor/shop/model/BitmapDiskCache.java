/*
 * Stores bitmaps and raw bytes as files in one directory and reads them back, keyed by strings
 * that buildPath turns into file names. An access-ordered map records the known files and serves
 * as the lock for the put and get methods. putBitmap and putBytes write the file, register it
 * through addEntry and then call evict, which deletes least recently used files once the count or
 * byte limit is passed. Files already on disk but not yet in the map are registered the first time
 * get, getPath2 or containsOnDisk finds them.
 */
package com.cydelor.shop.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapDiskCache {
	
	/**
	 * Matches the names buildPath produces, which all start with "cache_".
	 */
	private static final FilenameFilter cacheFilter = new FilenameFilter() {
		
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith("cache_");
		}
	};
	
	/**
	 * Mirrors entries.size() and is refreshed in addEntry and evict.
	 */
	private int entryCount = 0;
	/**
	 * Sum of the lengths of registered files, added in addEntry and subtracted in evict; files on
	 * disk that are not yet in the map are not counted.
	 */
	private int totalBytes = 0;
	private final int maxEntries = 128;
	/**
	 * Default of 20 * 1024 * 1024 = 20971520 bytes, which the constructor always replaces with the
	 * maxSize passed to create.
	 */
	private long maxBytes = 1024 * 1024 * 20;
	private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	private int quality = 100;
	private final int bufferSize = 1024 * 4;

	/**
	 * The third LinkedHashMap argument true orders entries by access, so each get or put moves a
	 * key to the end and iteration starts at the least recently used key, which evict relies on.
	 */
	private final Map<String, String> entries = Collections
			.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

	private final File directory;

	private BitmapDiskCache(File dir, long maxSize) {
		this.directory = dir;
		maxBytes = maxSize;
	}

	/**
	 * Creates dir if it is missing; mkdir makes only the last level, so the parent must already
	 * exist. Returns null when the result is not a writable directory, so callers must check for
	 * null.
	 */
	public static BitmapDiskCache create(Context context, File dir, long maxSize) {
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (dir.isDirectory() && dir.canWrite()) {
			return new BitmapDiskCache(dir, maxSize);
		}
		return null;
	}

	public void putBitmap(final String key, Bitmap bitmap) {
		synchronized (entries) {
			// A key already in the map is left alone and its file is not overwritten; this get
			// also counts as an access and moves the key to the most recent end.
			if (!(entries.get(key) != null)) {

				try {
					final String newFile = BitmapDiskCache.buildPath(directory,
							key);
					// The file is registered and its size counted only after a successful write;
					// IO failures are swallowed, so the call then simply stores nothing.
					if (writeBitmap(bitmap, newFile)) {
						addEntry(key, newFile);
						evict();
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}

			}
		}
	}
	
	public void putBytes(final String key, byte[] bytes) {
		synchronized (entries) {
			if (!(entries.get(key) != null)) {

				try {
					final String newFile = BitmapDiskCache.buildPath(directory,
							key);
					// writeBytes returns true whenever it does not throw, so registration here
					// depends only on the write not failing.
					if (writeBytes(bytes, newFile)) {
						addEntry(key, newFile);
						evict();
					}
				} catch (IOException e) {
				}

			}
		}
	}

	/**
	 * Each caller passes a key that is not yet in the map, so the byte total counts each file
	 * once.
	 */
	private void addEntry(String key, String file) {
		entries.put(key, file);
		entryCount = this.entries.size();
		totalBytes += new File(file).length();
	}

	/**
	 * Removes from the front of the access-ordered map, which holds the least recently used entry,
	 * deleting its file and subtracting its size. The size is read before the delete because a
	 * deleted file reports length 0. At most four entries go per call: with 133 entries and
	 * maxEntries 128, four are removed and 129 remain until the next put.
	 */
	private void evict() {
		int count = 0;
		while (count < 4 && (entryCount > maxEntries || totalBytes > maxBytes)) {
			final Map.Entry<String, String> toEvict = entries.entrySet()
					.iterator().next();
			long size = new File(toEvict.getValue()).length();
			entries.remove(toEvict.getKey());
			new File(toEvict.getValue()).delete();
			entryCount = this.entries.size();
			totalBytes -= size;
			++count;

		}

	}

	/**
	 * Decodes the file of a registered key, or else registers and decodes a file found at
	 * buildPath's path. Returns null when neither exists or when decoding runs out of memory.
	 */
	public Bitmap get(String key) {
		synchronized (entries) {
			try {
				String file = entries.get(key);
				if (file != null) {
					return BitmapFactory.decodeFile(file);
				}
				file = buildPath(directory, key);
				if (new File(file).exists()) {
					addEntry(key, file);
					return BitmapFactory.decodeFile(file);
				}
			} catch (OutOfMemoryError e) {
			}
		}
		return null;
	}

	/**
	 * Same lookup as get, but returns the file path instead of decoding the file.
	 */
	public String getPath2(String key) {
		synchronized (entries) {
			try {
				String file = entries.get(key);
				if (file != null) {
					return file;
				}
				file = buildPath(directory, key);
				if (new File(file).exists()) {
					addEntry(key, file);
					return file;
				}
			} catch (OutOfMemoryError e) {
			}
		}
		return null;
	}

	/**
	 * A true result comes either from the map or from finding the file at buildPath's path, which
	 * then registers it.
	 */
	public boolean containsOnDisk(String key){
        boolean result;
        if (entries.containsKey(key)) {
            result = true;
        } else {
            String file = buildPath(directory, key);
            File f = new File(file);
            if (f.exists()) {
                addEntry(key, file);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
	}

	/**
	 * Resolves name directly under the app's cache directory, without the "cache_" prefix or the
	 * encoding that buildPath applies.
	 */
	public static File getFile(Context context, String name) {
		String cachePath = context.getCacheDir().getPath();
		File cacheFile = new File(cachePath + File.separator + name);
		return cacheFile;
	}
	
	/**
	 * Example: key "a b*c" loses its "*" to become "a bc", which is URL-encoded to "a+bc" and
	 * yields dir/cache_a+bc. The encoding also turns "/" into "%2F", so a key never adds
	 * subdirectories.
	 */
	public static String buildPath(File dir, final String key) {
		String path = null;
		try {
			path = dir.getAbsolutePath() + File.separator + "cache_"
					+ URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return path;		
	}

	/**
	 * Compresses with the JPEG format at quality 100 through a 4 KiB buffer; the stream is closed
	 * in finally even when compress throws, and the result is compress's own success flag.
	 */
	private boolean writeBitmap(Bitmap bitmap, String file) throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file),
					bufferSize);
			return bitmap.compress(format, quality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	private boolean writeBytes(byte[] bytes, String file) throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file),
					bufferSize);
			out.write(bytes);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return true;
	}
}
