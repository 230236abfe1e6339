/*
 * Stores bitmaps as files in one directory, keyed by URL, and keeps an access-ordered map from URL
 * to file path so the least recently used files are deleted first. put writes a file only for an
 * unknown URL, records it and then trims. get checks the map and also picks up a file on disk that
 * the map doesn't know yet. Both hold the map's lock for the whole operation, which also guards
 * the count and size totals that addEntry and trim update.
 */
package com.cydelor.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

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
     * Number of map entries, refreshed from the map's size after each add or remove.
     */
    private int count = 0;
    /**
     * Running byte total of the files added, compared with maxSize in trim.
     */
    private int size = 0;
    private long maxSize = 5 * 1024 * 1024;

    private final File directory;
    private CompressFormat compressFormat = CompressFormat.PNG;
    private int quality = 70;
    /**
     * The constructor's true argument makes iteration run from least to most recently accessed,
     * which trim relies on; a get on the map counts as an access.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    private BitmapDiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Returns null when the directory can't be created or written, so callers must check the
     * result; mkdir creates only the last level of the path.
     */
    public static BitmapDiskCache create(Context context, File directory, long maxSize) {
        if (!directory.exists()) {
            directory.mkdir();
        }

        if (!directory.isDirectory() || !directory.canWrite()) {
            return null;
        }

        return new BitmapDiskCache(directory, maxSize);
    }

    public void put(String url, Bitmap bitmap) {
        synchronized (entries) {
            // A URL already in the map is not written again, even if the bitmap differs.
            if (entries.get(url) == null) {
                try {
                    String filePath = buildFilePath(directory, url);
                    // The entry is recorded only after compress reports success.
                    if (writeBitmap(bitmap, filePath)) {
                        addEntry(url, filePath);
                        trim();
                    }
                } catch (FileNotFoundException e) {
                    AdLog.logFormattedError("FileNotFoundException:%s", e.getMessage());
                } catch (IOException e) {
                    AdLog.logFormattedError("IOException:%s", e.getMessage());
                }
            }
        }
    }

    private void addEntry(String url, String path) {
        entries.put(url, path);
        count = entries.size();
        size += new File(path).length();
    }

    /**
     * Evicts from the head of the map while there are more than 64 entries or size exceeds
     * maxSize, but at most 4 files per call, so one put can leave the cache over its limits.
     * Example: maxSize 5000000, size 5200000, head files 100000 bytes each: two evictions bring
     * size to 5000000, which is not greater, so the loop stops after 2 tries.
     */
    private void trim() {
        int tries = 0;
        while (tries < 4 && (count > 64 || size > maxSize)) {
            // Runs only under the lock taken in put, so the first entry is the least recently
            // accessed one.
            Map.Entry<String, String> cacheUrl = entries.entrySet().iterator().next();
            File file = new File(cacheUrl.getValue());
            long filesize = file.length();
            entries.remove(cacheUrl.getKey());
            file.delete();
            count = entries.size();
            size -= filesize;
            tries++;
        }
    }

    /**
     * Any exception, including one from decoding, makes this return null.
     */
    public Bitmap get(String url) {
        synchronized (entries) {
            try {
                String path = entries.get(url);
                if (path == null) {
                    // A file left by an earlier cache instance is found by rebuilding its path
                    // from the URL and re-registered, adding its length to size.
                    path = buildFilePath(directory, url);
                    File file = new File(path);
                    if (file.exists()) {
                        addEntry(url, path);
                    }
                }
                return AppUtils.decodeSampledBitmap(path);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static String buildFilePath(File directory, String url) {
        String path = null;
        try {
            if (directory != null && url != null)
                path = directory.getAbsolutePath() + File.separator + "cache_"
                        + URLEncoder.encode(url.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return path;
    }

    /**
     * Applies to writes made after the call; Bitmap.compress ignores quality for PNG.
     */
    public void setCompressOptions(CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    /**
     * The stream is closed in finally even if compress throws; a failure to close reaches put as
     * an IOException.
     */
    private boolean writeBitmap(Bitmap bitmap, String filePath) throws IOException,
            FileNotFoundException {
        OutputStream outStream = null;
        try {
            outStream = new BufferedOutputStream(new FileOutputStream(filePath), 4096);
            return bitmap.compress(compressFormat, quality, outStream);
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("cache_");
        }
    };
}
