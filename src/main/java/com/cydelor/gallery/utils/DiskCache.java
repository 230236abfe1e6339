/*
 * Holds the settings for a bitmap cache stored in a directory: size limit, key length, compression
 * format and quality, counters and an access-ordered key map. open creates the directory if it is
 * missing and returns null when it is not a writable directory. getCacheFile builds a path under
 * the app's cache directory.
 */
package com.cydelor.gallery.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskCache {
    private final File directory;
    private final int maxKeyLength;
    private long maxSize;

    /**
     * default JPEG
     */
    private Bitmap.CompressFormat compressFormat;
    private int compressQuality;

    private int hitCount;
    private int missCount;

    private final int bufferSize;

    private final Map<String, String> lruMap;

    private DiskCache(File directory, long maxSize) {
        this.maxKeyLength = 64;
        // This default is replaced a few lines below by the caller's maxSize.
        this.maxSize = 5 * 1024 * 1024;
        this.compressFormat = Bitmap.CompressFormat.JPEG;
        this.compressQuality = 70;
        this.hitCount = 0;
        this.missCount = 0;
        this.bufferSize = 4 * 1024;
        // The third argument true makes the LinkedHashMap iterate in access order, least recently
        // used first. The synchronized wrapper guards individual calls.
        this.lruMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskCache open(Context context, File directory, long maxSize) {
        if (!directory.exists()) {
            // mkdir creates only the last path segment. Its result is not checked; the check below
            // catches a directory that still does not exist.
            directory.mkdir();
        }
        if (!directory.isDirectory() || !directory.canWrite()) return null;
        return new DiskCache(directory, maxSize);
    }


    /**
     * Accepts only file names beginning with "cache_".
     */
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String fileName) {
            return fileName.startsWith("cache_");
        }
    };

    /**
     * Gives <app cache dir>/<uniqueName>. The directory is not created here.
     */
    public static File getCacheFile(Context context, String uniqueName) {
        String path = context.getCacheDir().getPath();
        return new File(path + File.separator + uniqueName);
    }
}
