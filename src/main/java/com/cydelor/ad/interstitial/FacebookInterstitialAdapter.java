/*
 * Wraps the Facebook Audience Network InterstitialAd behind the AbstractInterstitialAd contract.
 * The constructor creates the SDK ad and registers one SDK listener, which forwards each SDK event
 * to the inherited listener or logs when that listener is null. Callers call loadAd, wait for
 * onAdLoaded, then call showIfReady. Both showIfReady and isLoaded defer to the SDK's isAdLoaded,
 * and destroy hands cleanup to the SDK.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cydelor.ad.util.AdLog;

public class FacebookInterstitialAdapter extends AbstractInterstitialAd {

    private static final String TAG = "InterstitialAdsFaceBook";

    /**
     * Set once in the constructor; every public method checks it for null before use.
     */
    InterstitialAd interstitialAd;
    /**
     * Only the first of onAdLoaded or onError per load reaches the listener. loadAd() resets
     * the flag, so each load on the same adapter reports its outcome.
     */
    boolean loadCallbackSent = false;

    public FacebookInterstitialAdapter(Context context, String placementId) {
        super(context, placementId);
        interstitialAd = new InterstitialAd(context, placementId);
        // The listener is registered before any loadAd call can happen, so the first load's
        // callbacks have a receiver.
        bindListener();
    }

    private void bindListener() {
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if(null != listener){
                    listener.onAdShown();
                }else{
                    AdLog.logVerbose(TAG,"mAdListener == null");
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if(null != listener){
                    listener.onAdClosed();
                }else{
                    AdLog.logVerbose(TAG,"mAdListener == null");
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // If the listener is null when the event arrives, the flag stays false, so a later
                // outcome for the same load can still be delivered once a listener exists.
                if(!loadCallbackSent){
                    if(null != listener){
                        loadCallbackSent = true;
                        // Only the SDK's message text is forwarded, not the error code.
                        listener.onAdFailed(adError.getErrorMessage());
                    }else{
                        AdLog.logVerbose(TAG,"mAdListener == null");
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(!loadCallbackSent){
                    if(null != listener){
                        loadCallbackSent = true;
                        listener.onAdLoaded();
                    }else{
                        AdLog.logVerbose(TAG,"mAdListener == null");
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(null != listener){
                    listener.onAdClicked();
                }else{
                    AdLog.logVerbose(TAG,"mAdListener == null");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The SDK's impression logging is mapped to onAdImpression, which is separate from
                // onAdShown on display.
                if(null != listener){
                    listener.onAdImpression();
                }else{
                    AdLog.logVerbose(TAG,"mAdListener == null");
                }
            }
        });
    }

    @Override
    public void loadAd() {
        if(null != interstitialAd){
            // Reset before the SDK load so that the first outcome of this new load passes the
            // guard in onAdLoaded or onError.
            loadCallbackSent = false;
            interstitialAd.loadAd();
        }else{
            AdLog.logVerbose(TAG,"mInterstitialAd == null");
        }
    }

    @Override
    public void destroy() {
        if(null != interstitialAd){
            interstitialAd.destroy();
        }else{
            AdLog.logVerbose(TAG,"mInterstitialAd == null");
        }
    }

    @Override
    public boolean showIfReady() {
        if(null != interstitialAd){
            if(interstitialAd.isAdLoaded()){
                // Returns the SDK's own show result, so a loaded ad that fails to display still
                // yields false.
                return interstitialAd.show();
            }else{
                AdLog.logVerbose(TAG,"mInterstitialAd is not ready,wait for a moment");
            }
        }else{
            AdLog.logVerbose(TAG,"mInterstitialAd == null");
        }
        // Reached when the ad is null or not yet loaded; the caller should wait for onAdLoaded and
        // try again.
        return false;
    }

    @Override
    public boolean isLoaded() {
        if(null != interstitialAd){
            return interstitialAd.isAdLoaded();
        }else{
            AdLog.logVerbose(TAG,"mInterstitialAd == null");
        }
        return false;
    }
}
