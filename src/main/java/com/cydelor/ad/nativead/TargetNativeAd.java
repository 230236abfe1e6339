/*
 * Adapts the SDK's NativeAd to NativeAdProvider. loadAd parses placementId as a numeric slot id,
 * creates and loads a NativeAd, and forwards its load, no-ad and click callbacks to the listener.
 * Ad content is read from the SDK's banner once isLoaded is true. registerViews hands the SDK the
 * first clickable view and forwards taps on the other views to it. destroy unregisters that view
 * and drops the NativeAd, which turns isLoaded false.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.ad.AdError;
import com.cydelor.ad.AdPlaceholder;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.ImageLoader;
import com.my.target.nativeads.NativeAd;

public class TargetNativeAd extends NativeAdProvider {

    NativeAd nativeAd = null;

    public TargetNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        AdLog.logVerbose("nativeAd target loadAd PlacementId: %s", placementId);
        // placementId must be a decimal integer, e.g. "12345"; a value like "abc" reports
        // WRONG_KEY to the listener, when one is set, and returns.
        int slotId = -1;
        try {
            slotId = Integer.parseInt(placementId);
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onError(AdError.WRONG_KEY);
                return;
            }
        }

        // Each call creates a new NativeAd that replaces the previous one, so only the latest
        // load's banner is read.
        nativeAd = new NativeAd(slotId, context);
        nativeAd.setListener(new NativeAd.NativeAdListener() {
            @Override
            public void onClick(com.my.target.core.facades.b ad) {
                // The callback argument is cast to NativeAd and then passed to the matching
                // handler below.
                this.handleClick((NativeAd) ad);
            }

            @Override
            public void onLoad(com.my.target.core.facades.b ad) {
                this.handleLoad((NativeAd) ad);
            }

            @Override
            public void onNoAd(String s, com.my.target.core.facades.b ad) {
                this.handleNoAd(s, (NativeAd) ad);
            }

            public void handleLoad(NativeAd targetNativeAd) {

                AdLog.logVerbose("nativeAd target load success,placementId : %s",
                    placementId);

                // Every forward checks the listener for null, so a load with no listener only
                // logs.
                if (listener != null) {
                    listener.onLoad(TargetNativeAd.this);
                }
            }

            public void handleNoAd(String text, NativeAd ad) {

                AdLog.logVerbose("nativeAd target load fail : %s ,placementId : %s", text,
                    placementId);
                if (listener != null) {
                    // The SDK's text reason is only logged; the listener always receives the
                    // generic NO_FILL.
                    listener.onError(AdError.NO_FILL);
                }
            }

            public void handleClick(NativeAd ad) {

                AdLog.logVerbose("nativeAd target clicked ,placementId : %s", placementId);

                if (listener != null) {
                    listener.onClick(TargetNativeAd.this);
                }
            }
        });
        nativeAd.load();
    }

    @Override
    public void destroy() {

        if (nativeAd != null) {
            nativeAd.unregisterView();
            // Clearing the reference makes isLoaded return false and makes the getters return
            // null.
            nativeAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        // True once the SDK has delivered a banner for the NativeAd.
        return nativeAd != null && nativeAd.getBanner() != null;

    }

    @Override
    public void registerViews(final NativeAdViewHolder holder) {
        if (nativeAd == null
            || holder == null
            || holder.clickableViews.size() == 0) {
            return;
        }
        // unregisterView is called first, so each repeated registration starts with no view
        // registered.
        nativeAd.unregisterView();
        // Only the first clickable view, which is the title whenever the holder has a title id, is
        // handed to the SDK.
        nativeAd.registerView(holder.clickableViews.get(0));

        //forward clicks on the other views to the registered view
        View.OnClickListener internalClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick runs the listener attached to view 0, so a tap on any other view
                // acts as a tap on it.
                holder.clickableViews.get(0).callOnClick();
            }
        };

        // The loop starts at 1 because index 0 is the view registered with the SDK; each later
        // view has its click listener replaced.
        for (int i = 1; i < holder.clickableViews.size(); i++) {
            View view = holder.clickableViews.get(i);
            view.setOnClickListener(internalClickListener);
        }
    }

    @Override
    public String getIconUrl() {
        // Each getter returns null rather than "" when there is no NativeAd; NativeAdRenderer
        // skips null and empty values alike.
        return nativeAd == null ? null : nativeAd.getBanner().getIcon().getUrl();
    }

    public String getImageUrl() {
        return nativeAd == null ? null : nativeAd.getBanner().getImage().getUrl();
    }

    @Override
    public String getTitle2() {
        return nativeAd == null ? null : nativeAd.getBanner().getTitle();
    }

    @Override
    public String getCallToAction() {
        return nativeAd == null ? null : nativeAd.getBanner().getCtaText();
    }

    @Override
    public String getDescription2() {
        return nativeAd == null ? null : nativeAd.getBanner().getDescription();
    }

    @Override
    public View createImageView() {

        View view = null;
        // Returns null when there is no NativeAd or no image URL, which leaves the renderer's
        // media container unchanged.
        if (nativeAd != null) {
            String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                AdPlaceholder.applyImage(imageView);
                ImageLoader.display(imageView, imageUrl);
                view = imageView;
            }
        }

        return view;
    }

    @Override
    public View getMediaView() {
        if (nativeAd == null) {
        }
        // No media view is supplied, so the renderer never fills the ad-choices container for this
        // provider.
        return null;
    }

}
