/*
 * Base for one network's native ad. NativeAdLoader installs a Listener before loadAd and treats
 * onError as the cue to try its next channel, while onLoad and onClick are relayed to the loader's
 * own listener.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.AdError;

/**
 * One ad network's native ad for a placement: it loads, gives the texts and images that
 * NativeAdRenderer puts into a view holder, and registers the holder's views for clicks.
 */
public abstract class NativeAdProvider {
    protected Context context;
    /**
     * Holds the network's own key from the slot's channel entry, which is what NativeAdLoader
     * passes in.
     */
    protected String placementId;
    protected Listener listener;

    public interface Listener {
        /**
         * Once this fires, NativeAdLoader wraps the provider in a NativeAdUnit that showAd renders
         * from.
         */
        void onLoad(NativeAdProvider ad);

        void onShow(NativeAdProvider ad);

        void onError(AdError error);

        void onClick(NativeAdProvider ad);
    }

    public NativeAdProvider(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract void destroy();

    public abstract boolean isLoaded();

    public abstract void registerViews(NativeAdViewHolder holder);

    public abstract String getIconUrl();

    public abstract String getTitle2();

    public abstract String getDescription2();

    public abstract String getCallToAction();

    public abstract View createImageView();

    public abstract View getMediaView();
}
