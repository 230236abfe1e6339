/*
 * Stores bitmaps as compressed files in one directory, each named "cache_" plus the URL-encoded
 * key, and keeps an access-ordered index from key to file path. put writes the file, records it
 * and then trims the least recently used entries. get and contains look in the index first and, on
 * a miss, adopt a matching file already on disk into the index. Instances come only from create,
 * and the running entry count and byte total drive eviction.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskBitmapCache {
    private static final FilenameFilter CACHE_FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith("cache_");
        }
    };
    private static Context appContext;
    private final File dir;
    private final int maxEntries = 128;
    /**
     * 20971520 is 20 * 1024 * 1024 bytes; the constructor always replaces it with the caller's
     * limit.
     */
    private long maxBytes = 20971520;
    private int entryCount = 0;
    private int totalSize = 0;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    private int quality = 100;
    private final int bufferSize = 4096;
    /**
     * The third constructor argument makes iteration follow access order, so each index.get moves
     * a key to the end and the first entry is the least recently used. put and get also lock on
     * this map.
     */
    private final Map<String, String> index = Collections.synchronizedMap(
            new LinkedHashMap<String, String>(32, 0.75f, true)
    );

    private DiskBitmapCache(File dir, long limit) {
        this.dir = dir;
        this.maxBytes = limit;
    }

    /**
     * The context goes into a static field shared by every instance. mkdir creates only the last
     * path level. A null return means the directory is missing or unwritable, so callers must
     * check it.
     */
    public static DiskBitmapCache create(Context context, File dir, long limit) {
        appContext = context;
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!dir.isDirectory() || !dir.canWrite()) {
            return null;
        }
        return new DiskBitmapCache(dir, limit);
    }

    public void put(String key, Bitmap b) {
        synchronized (index) {
            // A key already in the index is not rewritten, so a second bitmap under the same key
            // is dropped.
            if (index.get(key) == null) {
                try {
                    String path = pathFor(dir, key);
                    // The entry is recorded and eviction runs only when compress reports success.
                    // Write exceptions leave the index unchanged.
                    if (write(b, path)) {
                        track(key, path);
                        evict();
                    }
                } catch (FileNotFoundException e) {

                } catch (IOException e) {

                }
            }
        }
    }

    private void track(String key, String path) {
        index.put(key, path);
        entryCount = index.size();
        // The size is read back from the written file, so it counts compressed bytes.
        totalSize += new File(path).length();
    }

    // Drops at most four least recently used entries while a limit is exceeded.
    private void evict() {
        int count = 0;
        while (count < 4 && (entryCount > maxEntries || totalSize > maxBytes)) {
            // In the access-ordered map the iterator's first entry is the least recently used one.
            Map.Entry<String, String> toEvict = index.entrySet()
                    .iterator().next();
            File file = new File(toEvict.getValue());
            // The length is read before delete because a deleted file reports 0. Example: with a
            // 20 MB limit and 20.5 MB tracked, evicting one 1 MB file leaves 19.5 MB and the loop
            // stops.
            long size = file.length();
            index.remove(toEvict.getKey());
            file.delete();
            entryCount = index.size();
            totalSize -= size;
            count++;
        }
    }

    public Bitmap get(String key) {
        synchronized (index) {
            try {
                String path = index.get(key);
                if (path != null) {
                    // The index lookup above also marks the key as most recently used.
                    return BitmapFactory.decodeFile(path);
                }
                path = pathFor(dir, key);
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                // A file left by an earlier run is adopted into the index and added to the totals.
                track(key, path);
                return BitmapFactory.decodeFile(path);

            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    public boolean contains(String key) {
        boolean flag = true;
        if (!index.containsKey(key)) {
            String path = pathFor(dir, key);
            File file = new File(path);
            if (file.exists()) {
                // A file found on disk is indexed here, just as get does.
                track(key, path);
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Only builds the path under the app cache directory; nothing is created.
     */
    public static File fileFor(Context context, String string) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + string);
    }

    /**
     * Asterisks are removed before encoding. Example: key "a b*c" becomes "a bc", which encodes to
     * "a+bc", giving "cache_a+bc".
     */
    public static String pathFor(File dir, String key) {
        try {
            return dir.getAbsolutePath() + File.separator + "cache_"
                    + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private boolean write(Bitmap bitmap, String path) throws IOException {
        BufferedOutputStream out = null;
        try {
            // The finally block closes the stream even when compress throws.
            out = new BufferedOutputStream(new FileOutputStream(path),
                    bufferSize);
            return bitmap.compress(format, quality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
