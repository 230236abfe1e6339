/*
 * Adapts a myTarget InterstitialAd to the AbstractInterstitialAd contract. The constructor parses
 * the key as an integer slot ID, builds the SDK ad and binds a listener that forwards events to
 * the inherited listener and logs each one with the key. Unlike the SDK-backed checks, readiness
 * is this class's own ready flag: onLoad sets it, and showIfReady uses it up. As a result, each
 * successful load allows one show.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.my.target.ads.InterstitialAd;
import com.cydelor.ad.util.AdLog;

public class TargetInterstitialAdapter extends AbstractInterstitialAd {

    private static final String TAG = "InterstitialAdsTarget";

    /**
     * True only after onLoad runs with a listener present. Cleared by onNoAd, destroy and a show. Both
     * showIfReady and isLoaded read it.
     */
    private boolean ready;
    private InterstitialAd interstitialAd;

    public TargetInterstitialAdapter(Context activity, String advertiseKey) {
        super(activity, advertiseKey);

        // Stays -1 when parsing fails with no listener set, since the catch returns early only
        // when a listener exists; the SDK ad is then built with slot -1.
        int slotId = -1;
        try {
            // Parses the inherited adKey, not the advertiseKey parameter; for example "6481" gives
            // slot 6481.
            slotId = Integer.parseInt(adKey);
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onAdFailed("AdvertiseKey is wrong");
                // Returning leaves interstitialAd null, so every public method then logs or
                // returns false.
                return;
            }
        }
        interstitialAd = new InterstitialAd(slotId, activity);
        bindListener();
    }

    private void bindListener() {
        interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {

            @Override
            public void onLoad(InterstitialAd interstitialAd) {
                AdLog.logVerbose("interstitial target load success ,placementId : %s",adKey);
                if (null != listener) {
                    // Set only when a listener is present, so a load that completes with no
                    // listener leaves ready false and showIfReady refuses that ad.
                    ready = true;
                    listener.onAdLoaded();
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onNoAd(String reason, InterstitialAd interstitialAd) {
                AdLog.logVerbose("interstitial target load fail : %s ,placementId : %s",adKey,reason);
                if (null != listener) {
                    // Clears a flag left by an earlier load, so an ad whose reload failed is not
                    // shown.
                    ready = false;
                    listener.onAdFailed("Interstitial Ad fail to load");
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onClick(InterstitialAd interstitialAd) {
                AdLog.logVerbose("interstitial target clicked ,placementId : %s",adKey);
                if (null != listener) {
                    listener.onAdClicked();
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onDismiss(InterstitialAd interstitialAd) {
                AdLog.logVerbose(" interstitial target dismiss  ,placementId : %s",adKey);
                if (null != listener) {
                    listener.onAdClosed();
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onVideoCompleted(InterstitialAd interstitialAd) {
                // Video completion is only logged and has no listener callback.
                AdLog.logVerbose(" interstitial target onVideoCompleted  ,placementId : %s",adKey);
            }

            @Override
            public void onDisplay(InterstitialAd interstitialAd) {
                AdLog.logVerbose(" interstitial target display  ,placementId : %s",adKey);
                if (null != listener) {
                    listener.onAdShown();
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }
        });
    }

    @Override
    public void loadAd() {
        if (null != interstitialAd) {
            interstitialAd.load();
        } else {
            AdLog.logVerbose(TAG, "mInterstitialAd == null");
        }
    }

    @Override
    public void destroy() {
        if (null != interstitialAd) {
            // Cleared first because interstitialAd stays non-null after destroy, so the flag alone
            // makes later showIfReady and isLoaded return false.
            ready = false;
            interstitialAd.destroy();
        }
    }

    @Override
    public boolean showIfReady() {
        if (null != interstitialAd) {
            if ( ready) {
                // Cleared before the show, so a second showIfReady without a new onLoad returns
                // false: onLoad sets it true, the first show returns true, and the next returns
                // false.
                ready = false;
                interstitialAd.show();
                // True means show was requested; the display itself is reported later through
                // onDisplay.
                return true;
            } else {
                AdLog.logVerbose(TAG, "mInterstitialAd is not ready,wait for a moment");
            }
        } else {
            AdLog.logVerbose(TAG, "mInterstitialAd == null");
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        if (null != interstitialAd) {
            // Returns the flag rather than asking the SDK, so it reflects only onLoad, onNoAd,
            // destroy and showIfReady.
            return ready;
        } else {
            AdLog.logVerbose(TAG, "mInterstitialAd == null");
        }
        return false;
    }
}
