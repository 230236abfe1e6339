/*
 * Wraps an InMobi InMobiInterstitial behind the AbstractInterstitialAd contract. The constructor
 * parses the advertise key as a numeric placement ID and creates the SDK interstitial with an
 * inline listener. That listener forwards load failure, load success, display and dismissal to the
 * inherited listener, and leaves the other SDK callbacks empty, so clicks and impressions are not
 * reported. destroy only drops the reference, after which loadAd, showIfReady and isLoaded log or
 * return false.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.cydelor.ad.util.AdLog;

import java.util.Map;

public class InMobiInterstitialAdapter extends AbstractInterstitialAd  {

    private static final String TAG = "InterstitialAdsInMobi";

    private InMobiInterstitial interstitialAd;

    public InMobiInterstitialAdapter(Context context, String advertiseKey) {
        super(context, advertiseKey);

        // Stays 0 when parsing fails with no listener set, because the catch returns early only
        // when a listener exists; construction then goes on with placement 0.
        Long placementLong = 0L;
        try {
            // For example "12345" becomes 12345L, while "abc" throws and goes to the catch.
            placementLong = Long.parseLong(advertiseKey);
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onAdFailed("AdvertiseKey is wrong.");
                // Returning here leaves interstitialAd null, so later calls log "mInterstitialAd
                // == null" and return false.
                return;
            }
        }

        interstitialAd = new InMobiInterstitial(context, placementLong, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (null != listener) {
                    // The SDK's request status is dropped; only this fixed message reaches the
                    // listener.
                    listener.onAdFailed("Interstitial Ad fail to load");
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                if (null != listener) {
                    // Replaces the field with the instance the SDK reports as loaded; the
                    // assignment happens only when a listener is present.
                    interstitialAd = inMobiInterstitial;
                    listener.onAdLoaded();
                } else {
                    AdLog.logVerbose(TAG, "mAdListener == null");
                }
            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                if(null != listener){
                    listener.onAdShown();
                }else{
                    AdLog.logVerbose(TAG,"mAdListener == null");
                }
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                if(null != listener){
                    listener.onAdClosed();
                }else{
                    AdLog.logVerbose(TAG,"mAdListener == null");
                }
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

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
            // Only clears the reference; no SDK call is made, and the adapter cannot load again
            // afterwards.
            interstitialAd = null;
        }
    }

    @Override
    public boolean showIfReady() {
        if (null != interstitialAd) {
            if (interstitialAd.isReady()) {
                // show() gives no result here, so true means only that show was requested on a
                // ready ad.
                interstitialAd.show();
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
            // Readiness comes straight from the SDK; this class keeps no flag of its own.
            return interstitialAd.isReady();
        } else {
            AdLog.logVerbose(TAG, "mInterstitialAd == null");
        }
        return false;
    }
}
