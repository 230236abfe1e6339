/*
 * Wraps the Google Mobile Ads InterstitialAd behind the interstitial contract. The constructor
 * creates the ad and binds one AdListener that forwards loaded, failed, opened and closed events
 * to the InterstitialListener. loadAd sends a default AdRequest, and showIfReady shows the ad only
 * once it reports loaded. After destroy the wrapped ad is null, so every method only logs and does
 * nothing or returns false.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cydelor.ad.util.AdLog;

public class AdmobInterstitialAd extends AbstractInterstitialAd {

    private InterstitialAd admobAd;

    public AdmobInterstitialAd(Context context, String adKey) {
        super(context, adKey);

        admobAd = new InterstitialAd(context);
        admobAd.setAdUnitId("");
        // The listener field is read when each callback fires, so setListener can be called after
        // construction and still takes effect.
        bindListener();
    }

    private void bindListener() {
        admobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsAdmob", "mAdListener == null");
                    return;
                }
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorReason) {
                super.onAdFailedToLoad(errorReason);
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsAdmob", "mAdListener == null");
                    return;
                }
                // The numeric error reason is dropped, and the listener receives a fixed message.
                listener.onAdFailed("Interstitial Ad fail to load");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsAdmob", "mAdListener == null");
                    return;
                }
                // The ad opening is what this adapter reports as shown.
                listener.onAdShown();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsAdmob", "mAdListener == null");
                    return;
                }
                listener.onAdLoaded();
            }
        });
    }

    @Override
    public void loadAd() {
        if (admobAd == null) {
            AdLog.logVerbose("InterstitialAdsAdmob", "mInterstitialAd == null");
            return;
        }
        AdRequest request = new AdRequest.Builder().build();
        admobAd.loadAd(request);
    }

    @Override
    public void destroy() {
        if (admobAd != null) {
            // Only drops the reference. Later calls to loadAd, showIfReady and isLoaded take their
            // null branches.
            admobAd = null;
        }
    }

    @Override
    public boolean showIfReady() {
        if (admobAd == null) {
            AdLog.logVerbose("InterstitialAdsAdmob", "mInterstitialAd == null");
        } else if (admobAd.isLoaded()) {
            // Returns true right after show. The onAdShown report arrives later through
            // onAdOpened.
            admobAd.show();
            return true;
        } else {
            AdLog.logVerbose("InterstitialAdsAdmob", "mInterstitialAd is not ready,wait for a moment");
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        if (admobAd == null) {
            AdLog.logVerbose("InterstitialAdsAdmob", "mInterstitialAd == null");
            return false;
        }
        return admobAd.isLoaded();
    }
}
