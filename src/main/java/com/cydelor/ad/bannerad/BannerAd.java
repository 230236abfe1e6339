/*
 * Base for one network's banner. AdView installs a Listener, calls load, and reads getView once
 * onLoaded fires. Subclasses report every outcome through the protected listener.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.AdError;

/**
 * One ad network's banner for a placement; AdView tries them in the slot's order and listens to
 * each through a Listener.
 */
public abstract class BannerAd {
    protected Context context;
    protected String placementKey;
    protected Listener listener;

    /**
     * AdView moves to its next channel on onFailed and attaches getView on onLoaded.
     */
    public interface Listener {
        void onLoaded(BannerAd ad);

        void onShown(BannerAd ad);

        void onFailed(AdError error);

        void onClicked(BannerAd ad);
    }

    public BannerAd(Context context, String placementKey) {
        this.context = context;
        this.placementKey = placementKey;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract void destroy();

    public abstract View getView();

    public abstract boolean isLoaded();
}
