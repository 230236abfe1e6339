/*
 * Base type for one ad network's interstitial. It holds the context, the key and the listener that
 * each subclass reports to, plus hasFailed, which InterstitialAdManager sets when a sync-loaded ad
 * fails to load.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.cydelor.ad.Ad2;

public abstract class AbstractInterstitialAd implements Ad2 {
    Context context = null;
    String adKey = null;
    InterstitialListener listener = null;

    protected boolean hasFailed = false;

    public AbstractInterstitialAd(Context context, String adKey) {
        this.context = context;
        this.adKey = adKey;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract void destroy();

    public abstract boolean showIfReady();

    public abstract boolean isLoaded();
}
