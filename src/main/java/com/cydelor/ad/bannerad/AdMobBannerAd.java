/*
 * Wraps a Google Mobile Ads banner view in the BannerAd contract, using the inherited context,
 * placement key and listener. Each load() call builds a fresh AdView and attaches a listener that
 * turns SDK callbacks into BannerAd listener events. It then sends a default AdRequest. The loaded
 * flag records success until destroy() clears it on the view's thread, and getView() returns that
 * same view after detaching it from any earlier parent.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.cydelor.ad.AdError;

public class AdMobBannerAd extends BannerAd {

    private com.google.android.gms.ads.AdView adView;
    /**
     * Size given to the AdView; load() does nothing while this is null.
     */
    private AdSize adSize;
    private boolean loaded = false;

    public AdMobBannerAd(Context context, String placementKey, AdSize adSize) {
        super(context, placementKey);
        this.adSize = adSize;
    }

    @Override
    public void load() {
        // Both a non-empty placement key and a size are required; otherwise load() returns without
        // creating a view or calling the listener.
        if (!TextUtils.isEmpty(placementKey) && adSize != null) {
            loaded = false;
            adView = new com.google.android.gms.ads.AdView(context);
            adView.setAdUnitId("");
            adView.setAdSize(adSize);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (listener != null) {
                        // The SDK's integer error code is passed through unchanged as the AdError
                        // code.
                        listener.onFailed(new AdError(i, ""));
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                // An opened ad is reported to the listener as a click.
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (listener != null) {
                        listener.onClicked(AdMobBannerAd.this);
                    }
                }

                // The listener gets onLoaded and then onShown before loaded is set, so isLoaded()
                // still returns false inside those callbacks.
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (listener != null) {
                        listener.onLoaded(AdMobBannerAd.this);
                        listener.onShown(AdMobBannerAd.this);
                    }
                    loaded = true;
                }
            });
            AdRequest adRequest =
                new AdRequest
                    .Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            // Destruction is posted to the view's queue, so until it runs, getView() keeps
            // returning the old view and isLoaded() keeps its value.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    adView.destroy();
                    adView = null;
                    loaded = false;
                }
            });
        }
    }

    @Override
    public View getView() {
        // Clearing the former parent's children detaches the view, so the caller can add it to a
        // new container without the error Android raises for a child that already has a parent.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        return adView;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
