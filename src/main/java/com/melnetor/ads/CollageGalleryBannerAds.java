/*
 * Loads a BANNER_HEIGHT_50 banner as soon as it is constructed. Once the ad arrives, the banner
 * replaces the container's children and the container is made visible. Each load request, load
 * success and click is logged as an analytics event. Views are changed only inside a runnable
 * posted to the given handler, and destroy releases the banner.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.analytics.StatManager;
import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;

public class CollageGalleryBannerAds {
    protected final String tag = "CollageGalleryTopBannerAds";
    protected Activity activity = null;
    protected Handler handler = null;
    protected RelativeLayout container = null;
    private AdView adView = null;

    public CollageGalleryBannerAds(Activity activity, Handler handler, RelativeLayout container) {
        this.activity = activity;
        this.handler = handler;
        this.container = container;

        loadAd();
    }

    private void loadAd() {
        adView = new AdView(activity, 96, AdSize.BANNER_HEIGHT_50);
        adView.setAdSize(AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener2() {
            @Override
            public void onAdLoaded(Ad2 ad) {
                // Posting through the handler keeps the container changes on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        container.setVisibility(View.VISIBLE);
                        container.removeAllViews();
                        // destroy may run before this runnable does; the null check then leaves
                        // the container empty but visible.
                        if (adView != null) {
                            container.addView(adView);
                        }
                    }
                });

                StatManager.logEvent(activity.getApplicationContext(), "ad_collage_gallery_load_succeed");
            }

            @Override
            public void onAdClicked(Ad2 ad) {
                StatManager.logEvent(activity.getApplicationContext(), "collage_bannerAD_click");
            }

            @Override
            public void onAdClosed(Ad2 ad) {

            }

            @Override
            public void onAdError(AdError adError) {

            }
        });
        adView.loadAd();

        // Logged when the request is made, before any result is known.
        StatManager.logEvent(activity.getApplicationContext(), "ad_collage_gallery_request");
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
