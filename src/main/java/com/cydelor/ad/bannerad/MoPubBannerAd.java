/*
 * Wraps a MoPub banner view in the BannerAd contract. Each load() call creates a new MoPubView,
 * maps its banner callbacks onto the inherited listener and starts loading. The loaded flag
 * becomes true on success and is cleared by destroy(), which runs on the view's thread. getView()
 * returns the view after detaching it from any previous parent.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydelor.ad.AdError;

public class MoPubBannerAd  extends BannerAd{
   private MoPubView moPubView;
    private boolean loaded = false;
    /**
     * Package-private, so only classes in this package can create it.
     */
    MoPubBannerAd(Context context, String placementKey) {
        super(context, placementKey);
    }

    @Override
    public void load() {
        // An empty placement key makes load() a no-op with no listener callback.
        if (!TextUtils.isEmpty(placementKey)) {
            loaded = false;
            moPubView = new MoPubView(context, null);
            moPubView.setAdUnitId("");
            moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                // Like onBannerExpanded, these callbacks check listener for null, so load() may be
                // called without a listener set.
                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                    // loaded is set before onLoaded fires, so isLoaded() already returns true
                    // inside that callback, unlike the AdMob wrapper.
                    loaded = true;
                    if (listener != null) {
                        listener.onLoaded(MoPubBannerAd.this);
                    }
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                    if (listener != null) {
                        // Failures carry code -1, with the MoPub error code's text as the message.
                        listener.onFailed(new AdError(-1,moPubErrorCode.toString()));
                    }
                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {
                    if (listener != null) {
                        listener.onClicked(MoPubBannerAd.this);
                    }
                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {
                    if (listener != null) {
                        // Only an expanded banner is reported as shown; a plain successful load
                        // never triggers onShown here.
                        listener.onShown(MoPubBannerAd.this);
                    }
                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {

                }
            });

            moPubView.loadAd();

        }
    }

    @Override
    public void destroy() {
        if (moPubView != null) {
            // The view reference and the loaded flag are reset only when the posted runnable runs.
            moPubView.post(new Runnable() {
                @Override
                public void run() {
                    moPubView.destroy();
                    moPubView = null;
                    loaded = false;
                }
            });
        }
    }

    @Override
    public View getView() {
        // Removes every child of the old parent so the view can be attached somewhere else.
        if (moPubView != null && moPubView.getParent() != null) {
            ((ViewGroup) moPubView.getParent()).removeAllViews();
        }
        return moPubView;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
