/*
 * Resolves one key to a bitmap on a background thread. It tries the disk cache first, then decodes
 * a local file or downloads an http or https URL with density scaling, and stores the result back
 * to disk. On the main thread it passes the result, or null after cancellation, to the listener.
 * The key serves as both the cache key and the source location.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.melnetor.util.BitmapUtil;

public class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {
    private Context context;
    private String url;
    private DiskBitmapCache diskCache;
    private ResultListener listener;

    /**
     * These static counters are shared by every task and are only ever incremented.
     */
    private static int cacheHits = 0;
    private static int cacheMisses = 0;

    public interface ResultListener {
        public void onResult(Bitmap b);
    }

    public ThumbnailLoadTask(Context context, DiskBitmapCache diskCache, ResultListener listener) {
        this.context = context;
        this.listener = listener;
        this.diskCache = diskCache;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is used.
        url = params[0];
        Bitmap b = null;
        if (isCancelled()) {
            return null;
        }
        b = diskCache.get(url);
        if (b == null) {
            cacheMisses++;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = true;
            opts.inDensity = 320;
            // Decoding scales by target density over 320. Example: on a 480 dpi screen,
            // "x_s200.webp" gives a scale of 0.5 and a target of 240, so the bitmap decodes at
            // 240/320 = 0.75 of its source size.
            opts.inTargetDensity = (int) (context.getResources().getDisplayMetrics().densityDpi * parseScale(url));
            // Anything that is not an http or https URL is treated as a file path.
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                try {
                    b = BitmapFactory.decodeFile(url, opts);
                    if (b != null) {
                        cacheBitmap(url, b);
                    }
                } catch (OutOfMemoryError e) {
                }
            } else {
                byte[] data = BitmapUtil.downloadBytes(url);
                if (data != null) {
                    b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    if (b != null) {
                        cacheBitmap(url, b);
                    }
                }
            }
        } else {
            cacheHits++;
        }
        return b;
    }

    // Reads the size from a "_s<size>.webp" suffix and returns 100 / size, or 1 if there is none.
    private float parseScale(String urlStr) {
        // Uses the text after the first "_s". ".webp" is a regex, so the dot matches any
        // character. Example: "img_s50.webp" gives "50" and returns 100/50 = 2. Text that is not
        // an integer is caught, and the method returns 1.
        String[] split = urlStr.split("_s");
        try {
            if (split != null && split.length >= 2) {
                String sizeStr = split[1];
                String[] strsize = sizeStr.split(".webp");
                if (strsize != null && strsize.length > 0) {
                    return 100f / Integer.valueOf(strsize[0]);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1f;
    }

    public void cacheBitmap(String key, Bitmap b) {
        // The write is skipped when the disk cache already decodes a bitmap for the key.
        if (diskCache.get(key) == null && key != null && b != null) {
            diskCache.put(key, b);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            result = null;
        }
        listener.onResult(result);
    }

    @Override
    protected void onCancelled(Bitmap result) {
        // Reporting null on cancel lets ThumbnailCache clear its loading state and release waiting
        // callbacks.
        super.onCancelled(result);
        listener.onResult(null);
    }
}
