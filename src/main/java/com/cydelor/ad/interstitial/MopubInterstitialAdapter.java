/*
 * Adapts a MoPubInterstitial to the AbstractInterstitialAd contract. The constructor creates the
 * SDK ad from an Activity and binds a listener that forwards SDK events to the inherited listener,
 * or logs when it is null. loadAd rebinds that listener if the SDK reports none and then starts
 * the load. showIfReady and isLoaded both use the SDK's isReady, and destroy passes cleanup to the
 * SDK.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.cydelor.ad.util.AdLog;

public class MopubInterstitialAdapter extends AbstractInterstitialAd {

    private static final String TAG = "InterstitialAdsMopub";

    MoPubInterstitial interstitialAd;

    /**
     * Takes an Activity rather than a Context because the MoPubInterstitial constructor below is
     * given it directly.
     */
    public MopubInterstitialAdapter(Activity activity, String advertiseKey) {

        super(activity, advertiseKey);

        interstitialAd = new MoPubInterstitial(activity, advertiseKey);

        bindListener();

    }

    private void bindListener() {
        interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(MoPubInterstitial mpi) {
                if (null != listener) {
                    listener.onAdLoaded();
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial mpi, MoPubErrorCode errorCode) {
                if (null != listener) {
                    // The error code's toString text is the only failure detail the listener
                    // receives.
                    listener.onAdFailed(errorCode.toString());
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial mpi) {
                if (null != listener) {
                    // One SDK shown event is reported as two callbacks, onAdShown then
                    // onAdImpression, in that order.
                    listener.onAdShown();
                    listener.onAdImpression();
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial mpi) {
                if (null != listener) {
                    listener.onAdClicked();
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial mpi) {
                if (null != listener) {
                    listener.onAdClosed();
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }
        });
    }

    @Override
    public void loadAd() {
        if (null != interstitialAd) {
            // Rebinds only when the SDK holds no listener, so a load never runs without
            // forwarding; an existing listener is kept rather than replaced.
            if(null == interstitialAd.getInterstitialAdListener()){
                bindListener();
            }
            interstitialAd.load();
        } else {
            AdLog.logVerbose(TAG, "mInterstitialAd == null");
        }
    }

    @Override
    public void destroy() {
        if (null != interstitialAd) {
            interstitialAd.destroy();
        } else {
            AdLog.logVerbose(TAG, "mInterstitialAd == null");
        }
    }

    @Override
    public boolean showIfReady() {
        if (null != interstitialAd) {
            if (interstitialAd.isReady()) {
                // Passes on the SDK's show result, so a ready ad that does not display still
                // returns false.
                return interstitialAd.show();
            } else {
                AdLog.logVerbose(TAG, "mInterstitialAd is not ready,wait for a moment");
            }
        } else {
            AdLog.logVerbose(TAG, "mInterstitialAd == null");
        }
        // Reached when the ad is null or not ready.
        return false;
    }

    @Override
    public boolean isLoaded() {
        if (null != interstitialAd) {
            return interstitialAd.isReady();
        } else {
            AdLog.logVerbose(TAG, "mInterstitialAd == null");
        }
        return false;
    }
}
