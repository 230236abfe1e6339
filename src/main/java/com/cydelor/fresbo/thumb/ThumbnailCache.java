/*
 * Looks up thumbnails through a process-wide singleton. It checks a static map of soft references
 * in memory, then a disk cache under the app cache directory, and finally runs a ThumbnailLoadTask
 * that fetches the source. load hands the bitmap to a callback and merges concurrent requests for
 * one key into a single task, using loadingUrls and pendingCallbacks. prefetch only fills memory.
 * Both methods try the key and then its size-stripped form, and after a failed load they retry
 * with the suffix stripped.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.common.utils.bitmap.ImageSizeUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ThumbnailCache {
    private static ThumbnailCache instance = new ThumbnailCache();
    /**
     * Insertion-ordered with an initial capacity of 30 and no size bound. The garbage collector
     * may clear the soft references, so entries can outlive their bitmaps.
     */
    private static LinkedHashMap<String, SoftReference<Bitmap>> memoryCache = new LinkedHashMap(
            30);
    private DiskBitmapCache diskCache;
    private List<String> loadingUrls = new LinkedList();
    private Map<String, List<LoadCallback>> pendingCallbacks = new HashMap();

    public static ThumbnailCache getInstance() {
        return instance;
    }

    private ThumbnailCache() {
    }

    /**
     * Returns null both for an absent key and for a reference the collector has cleared.
     */
    private Bitmap getFromMemory(String key) {
        if (memoryCache.get(key) == null) {
            return null;
        }
        return memoryCache.get(key).get();
    }

    private void putInMemory(Bitmap bitmap, String key) {
        memoryCache.put(key, new SoftReference(bitmap));
    }

    private void ensureDiskCache(Context context) {
        if (diskCache == null) {
            // Created on first use in the "thumb_preview_thumb" cache directory with a 20 MB
            // limit. create may return null.
            diskCache = DiskBitmapCache.create(context, DiskBitmapCache.fileFor(context, "thumb_" + "preview_thumb"), 20971520);
        }
    }

    public void prefetch(final Context context, final String key) {
        // Empty keys and the literal string "null" are ignored.
        if (!TextUtils.isEmpty(key) && !"null".equals(key)) {
            Bitmap b = getFromMemory(key);
            if (b == null) {
                b = getFromMemory(ImageSizeUtils.stripSizeSuffix(key));
            }
            // The loadingUrls check stops a second task for a key that a prefetch or load is
            // already fetching.
            if (b == null && !loadingUrls.contains(key)) {
                loadingUrls.add(key);
                ensureDiskCache(context);
                final String url = key;
                new ThumbnailLoadTask(context, diskCache, new ThumbnailLoadTask.ResultListener() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        if (bitmap != null) {
                            putInMemory(bitmap, url);
                            if (loadingUrls.contains(url)) {
                                loadingUrls.remove(url);
                            }
                        } else {
                            loadingUrls.remove(url);
                            // Retry without the size suffix
                            if(ImageSizeUtils.hasSizeSuffix(key)){
                                // The retry goes through the same memory and in-flight checks as a
                                // fresh call.
                                prefetch(context, ImageSizeUtils.stripSizeSuffix(key));
                            }
                        }
                    }
                }).execute(key);
            }
        }
    }

    public synchronized void load(final Context context, final String key, final LoadCallback callback) {
        if (TextUtils.isEmpty(key)) {
            // Invalid keys and memory hits call the callback synchronously, before load returns.
            callback.onResult(null);
        } else if("null".equals(key)){
            callback.onResult(null);
        } else {
            final String url = key;
            Bitmap b = getFromMemory(url);
            if (b == null) {
                b = getFromMemory(ImageSizeUtils.stripSizeSuffix(url));
            }
            if (b != null) {
                callback.onResult(b);
            } else {
                ensureDiskCache(context);
                // A key started by prefetch is in loadingUrls but has no callback list, so load
                // starts its own task for it.
                if (loadingUrls.contains(url) && pendingCallbacks.get(url) != null) {
                    pendingCallbacks.get(url).add(callback);
                } else {
                    loadingUrls.add(url);
                    pendingCallbacks.put(url, new LinkedList());
                    pendingCallbacks.get(url).add(callback);
                    new ThumbnailLoadTask(context, diskCache, new ThumbnailLoadTask.ResultListener() {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            if (bitmap != null) {
                                putInMemory(bitmap, url);
                                List<LoadCallback> list = pendingCallbacks
                                        .get(url);
                                Iterator it = list.iterator();
                                while (it.hasNext()) {
                                    LoadCallback c = (LoadCallback) it.next();
                                    if (c != null) {
                                        c.onResult(bitmap);
                                    }
                                }
                                // The entry is cleared only after every waiting callback has run.
                                pendingCallbacks.remove(url);
                                loadingUrls.remove(url);
                            } else {
                                // The list is removed before retrying, so the retried load
                                // registers the stripped key afresh.
                                List<LoadCallback> list = pendingCallbacks.remove(url);
                                loadingUrls.remove(url);
                                // Retry without the size suffix
                                for (LoadCallback c : list) {
                                    // Each callback is retried by its own load call. The first
                                    // call starts a task for the stripped key, and later ones join
                                    // its pending list.
                                    if (ImageSizeUtils.hasSizeSuffix(key)) {
                                        load(context, ImageSizeUtils.stripSizeSuffix(key), c);
                                    } else if (c != null) {
                                        c.onResult(null);
                                    }
                                }
                            }
                        }
                    }).execute(url);

                }
            }
        }

    }

    public interface LoadCallback {
        public void onResult(Bitmap b);
    }

    private boolean isOnDisk(Context context, String key) {
        ensureDiskCache(context);

        return diskCache.contains(key);
    }

    public boolean isCached(Context context, String key) {
        // containsKey is true even when the soft reference has been cleared.
        return memoryCache.containsKey(key) || isOnDisk(context, key);
    }

}
