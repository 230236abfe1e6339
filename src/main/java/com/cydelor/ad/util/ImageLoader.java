/*
 * Shows remote images in ImageViews, backed by a disk cache in the "ad" folder of the app's cache
 * directory. display() tries the cache on the calling thread first. On a miss it downloads on a
 * new thread, and downloadBitmap stores the result in the cache before the bitmap is posted back
 * to the view. The view's tag holds the latest requested URL, so a late download never overwrites
 * a newer request.
 */
package com.cydelor.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
    /**
     * Holds the view that a pending request should update.
     */
    private static class ImageTarget {
        ImageView view;
    }

    /**
     * Keyed by URL; an existing entry makes display() retarget it to the new view instead of
     * starting another download.
     */
    private static Map<String, ImageTarget> memoryCache = new HashMap<String, ImageTarget>();

    public static void display(final ImageView view, final String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }

        // The tag is set before any background work so the posted result can check that it still
        // belongs to this view.
        view.setTag(url);

        // The cache lookup runs on the caller's thread, so a hit sets the bitmap immediately.
        Bitmap bmp = loadCachedBitmap(view.getContext(), url);
        if (bmp != null) {
            view.setImageBitmap(bmp);
        } else if (memoryCache.get(url) != null) {
            memoryCache.get(url).view = view;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bmp = downloadBitmap(view.getContext(), url);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bmp != null) {
                                // Drops the result if the view has since been given another URL,
                                // as happens with recycled list rows.
                                if (url.equals(view.getTag())) {
                                    view.setImageBitmap(bmp);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public static Bitmap downloadBitmap(Context context, String url) {
        Bitmap bitmap = null;
        if (context != null && context.getCacheDir() != null) {
            // Both this method and loadCachedBitmap open the same directory with the same capacity
            // argument 5242880 (5 × 1024 × 1024).
            BitmapDiskCache cache = BitmapDiskCache.create(context, new File(context.getCacheDir().getAbsolutePath() + "/ad/"), 5242880);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            bitmap = BitmapDownloader.downloadBitmap(url, options);
            if (bitmap != null && cache != null) {
                // The decoder's outMimeType picks the compress format: WebP and JPEG keep their
                // own format, and anything else or an unknown type is stored as PNG, all at
                // quality 70.
                String mimeType = options.outMimeType;
                if (TextUtils.isEmpty(mimeType)) {
                    cache.setCompressOptions(Bitmap.CompressFormat.PNG, 70);
                } else if (mimeType.equals("image/webp")) {
                    cache.setCompressOptions(Bitmap.CompressFormat.WEBP, 70);
                } else if (mimeType.equals("image/jpeg")) {
                    cache.setCompressOptions(Bitmap.CompressFormat.JPEG, 70);
                } else {
                    cache.setCompressOptions(Bitmap.CompressFormat.PNG, 70);
                }
                cache.put(truncateKey(url),bitmap);
            }
        }

        return bitmap;
    }

    public static Bitmap loadCachedBitmap(Context context, String srcUrl) {
        Bitmap bitmap = null;
        if (context != null && context.getCacheDir() != null) {
            File dir_cache = new File(context.getCacheDir().getAbsolutePath() + "/ad/");
            Bitmap temp = null;
            BitmapDiskCache cache = BitmapDiskCache.create(context, dir_cache, 5242880);
            if (cache != null) {
                try {
                    temp = cache.get(truncateKey(srcUrl));
                } catch (OutOfMemoryError error) {
                    // Running out of memory while decoding the cached file is caught and treated
                    // as a cache miss.
                    error.printStackTrace();
                }
            } else {
                // A cache that can't be opened is logged and reported; with debugEnabled set,
                // AdLog.check(false) throws here.
                AdLog.logFormattedError("CachedBitmapFactory openCacheFile:%s ", dir_cache);
                AdLog.check(false);
            }
            if (temp != null) {
                bitmap = temp;
                AdLog.logVerbose("decodeBitmapCache :%s", srcUrl);
            }
        }
        return bitmap;
    }

    /**
     * Keeps only the last 100 characters, so a 130-character URL maps to characters 30 through
     * 129; URLs that differ only before their last 100 characters share a key. Null or empty input
     * returns null.
     */
    private static String truncateKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else if (key.length() > 100) {
            key = key.substring(key.length() - 100, key.length());
        }
        return key;
    }
}
