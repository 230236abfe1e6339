/*
 * Adapts a native ad from the com.pridefen.ads library to the interstitial contract. loadAd passes
 * adKey, two flags, the context and a callback object to e.a, and stores the return value in
 * nativeAd. The callback's a(CTNative) override replaces nativeAd when the delivered ad passes b()
 * and then reports onAdLoaded. The other overrides forward failure (c, with the ad's error text),
 * clicks (f) and closes (e and g) to the listener as read at call time. The overrides b, d and
 * a(AdsNativeVO) forward nothing. showIfReady and isLoaded both require a non-null nativeAd whose
 * b() returns true.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.vo.AdsNativeVO;
import com.cydelor.ad.util.AdLog;

public class CloudmobiInterstitialAd extends AbstractInterstitialAd {

    CTNative nativeAd;

    public CloudmobiInterstitialAd(Context context, String adKey) {
        super(context, adKey);
    }

    @Override
    public void loadAd() {
        nativeAd = com.pridefen.ads.core.e.a(adKey, true, false, context, new com.pridefen.ads.core.b() {
            @Override
            public void b(CTNative ctNative) {

            }

            @Override
            public void c(CTNative ctNative) {
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsCloudmobi", "mAdListener == null");
                    return;
                }
                listener.onAdFailed(ctNative.getErrorsMsg());
            }

            @Override
            public void d(CTNative ctNative) {
                // Logs when there is no listener but never forwards an event.
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsCloudmobi", "mAdListener == null");
                    return;
                }
            }

            @Override
            public void e(CTNative ctNative) {
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsCloudmobi", "mAdListener == null");
                    return;
                }
                listener.onAdClosed();
            }

            @Override
            public void f(CTNative ctNative) {
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsCloudmobi", "mAdListener == null");
                    return;
                }
                listener.onAdClicked();
            }

            @Override
            public void a(CTNative ctNative) {
                // The ad returned by e.a is replaced only by a non-null ad whose b() is true.
                // onAdLoaded is still reported in every case where a listener is set.
                if (ctNative != null && ctNative.b()) {
                    nativeAd = ctNative;
                }
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsCloudmobi", "mAdListener == null");
                    return;
                }
                listener.onAdLoaded();
            }

            @Override
            public void a(AdsNativeVO adsNativeVO) {

            }

            @Override
            public void g(CTNative ctNative) {
                if (listener == null) {
                    AdLog.logVerbose("InterstitialAdsCloudmobi", "mAdListener == null");
                    return;
                }
                // Reports a close, just like the override e.
                listener.onAdClosed();
            }
        });
    }

    @Override
    public void destroy() {
        // After destroy, isLoaded and showIfReady return false until loadAd assigns nativeAd
        // again.
        if (nativeAd != null) {
            nativeAd.destroyDrawingCache();
            nativeAd = null;
        }
    }

    @Override
    public boolean showIfReady() {
        if (nativeAd != null && nativeAd.b()) {
            // onAdShown is reported right after this call rather than from a library callback. The
            // method returns true even when no listener is set.
            com.pridefen.ads.core.e.a(nativeAd);
            if (listener != null) {
                listener.onAdShown();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        if (nativeAd == null) {
            return false;
        }
        return nativeAd.b();
    }
}
