/*
 * Keeps one native ad loader per ad id in a static map so ads can start loading before any screen
 * needs them. Each cached entry starts loading as soon as it is created and records whether the
 * load succeeded or failed. A caller binds views with show, and the entry binds the ad either then
 * or later from its load callback, whichever comes second. release drops the caller's views and
 * listener but keeps the loaded ad, while remove and releaseAll also destroy the loaders. The map
 * is shared by all callers and is not synchronized.
 */
package com.melnetor.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.nativead.CoverAdUnit;
import com.cydelor.ad.nativead.NativeAdLoader;
import com.cydelor.ad.nativead.NativeAdUnit;
import com.cydelor.ad.nativead.NativeAdViewHolder;

import java.util.HashMap;
import java.util.Map;

public class AdCache {

    /**
     * Keyed by ad id; for ids never preloaded, every lookup below does nothing or returns false.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, CachedAd> cache = new HashMap<>();

    public interface AdReadyListener {
        void onReady();
        void onClick();
    }

    public static void preloadAll(Context context) {
        preload(context, 115);
        preload(context, 106);
        preload(context, 9);
    }

    /**
     * Loading starts at once, and any existing entry for the same id is replaced in the map.
     */
    public static void preload(Context context, int adId) {
        cache.put(adId, new CachedAd(context, adId));
    }

    /**
     * The old loader is cleared and destroyed first, so an id whose load failed can be retried
     * with a fresh loader.
     */
    public static void reload(Context context, int adId) {
        remove(adId);
        cache.put(adId, new CachedAd(context, adId));
    }

    /**
     * Ids that were never preloaded are ignored, so the listener is never called for them.
     */
    public static void show(int adId, NativeAdViewHolder config, AdReadyListener listener) {
        if (cache.containsKey(adId)) {
            cache.get(adId).request(config, listener);
        }
    }

    /**
     * The entry stays cached and keeps its loaded ad, so a later show can reuse it.
     */
    public static void release(int adId) {
        if (cache.containsKey(adId)) {
            cache.get(adId).clear();
        }
    }

    public static boolean contains(int adId) {
        return cache.containsKey(adId);
    }

    /**
     * Returns false for ids not in the cache rather than failing.
     */
    public static boolean hasFailed(int adId) {
        return cache.containsKey(adId) && cache.get(adId).failed;
    }

    public static boolean isLoaded(int adId) {
        return cache.containsKey(adId) && cache.get(adId).loaded;
    }

    public static void remove(int adId) {
        if (cache.containsKey(adId)) {
            cache.get(adId).clear();
            cache.get(adId).destroy();
            cache.remove(adId);
        }
    }

    public static void releaseAll() {
        for (CachedAd ad: cache.values()) {
            ad.destroy();
            ad.clear();
        }
        cache.clear();
    }

    /**
     * Pairs one loader with the views and listener of the current caller; loaded and failed change
     * only from the loader's callbacks.
     */
    private static class CachedAd {
        NativeAdLoader adLoader;
        NativeAdViewHolder config;
        boolean loaded = false;
        boolean failed = false;
        boolean hasNativeAd = false;
        boolean hasCoverAd = false;
        AdReadyListener listener;

        CachedAd(Context context, int adId) {
            adLoader = new NativeAdLoader(context, adId);
            adLoader.setAdListener(new AdListener2() {
                @Override
                public void onAdLoaded(Ad2 ad) {
                    if (ad instanceof NativeAdUnit) {
                        hasNativeAd = true;
                    }
                    if (ad instanceof CoverAdUnit) {
                        hasCoverAd = true;
                    }
                    loaded = true;
                    showIfReady();
                }

                @Override
                public void onAdClicked(Ad2 ad) {
                    if (listener != null) {
                        listener.onClick();
                    }
                }

                @Override
                public void onAdClosed(Ad2 ad) { }

                @Override
                public void onAdError(AdError error) {
                    // Only marks the failure; callers check hasFailed to skip this id.
                    failed = true;
                }
            });
            adLoader.loadAd();
        }

        public void destroy() {
            if (adLoader != null) {
                adLoader.destroy();
                adLoader = null;
            }
        }

        /**
         * Replaces any earlier caller's views; if the ad has already loaded it is bound right
         * away, otherwise onAdLoaded binds it later.
         */
        void request(NativeAdViewHolder config, AdReadyListener listener) {
            this.config = config;
            this.listener = listener;
            if (loaded) {
                showIfReady();
            }
        }

        /**
         * After this, a late onAdLoaded only sets flags and binds nothing, because showIfReady
         * needs a config.
         */
        void clear() {
            config = null;
            listener = null;
        }

        // Binds the loaded ad to the requested views once both are available.
        private void showIfReady() {
            if (adLoader != null && config != null) {
                adLoader.showAd(config);
                if (listener != null) {
                    listener.onReady();
                }
            }
        }

    }

}
