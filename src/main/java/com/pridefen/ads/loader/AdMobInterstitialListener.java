/*
 * Relays the Google Mobile Ads interstitial callbacks to the AdMobLoader's callback. A successful
 * load stores the InterstitialAd on the callback's ad and then reports the load. A failure becomes
 * an invalid-data error message that carries the error code. Opening and closing each send their
 * own message.
 */
package com.pridefen.ads.loader;

import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 广告事件捕捉
 */
public final class AdMobInterstitialListener extends AdListener {
    final AdMobLoader loader;
    final InterstitialAd interstitialAd;

    public AdMobInterstitialListener(AdMobLoader loader, InterstitialAd interstitialAd) {
        this.loader = loader;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void onAdLoaded() {
        Logger.debug("AdMobLoader:::onAdLoaded");
        // Stored before reportLoaded, so the ad already holds the interstitial when the load is
        // reported.
        loader.loaderCallback.getAd().setAdMobInterstitialAd(interstitialAd);
        loader.reportLoaded();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        Logger.debug("AdMobLoader:::onAdFailedToLoad::ERRORCODE=" + errorCode);
        // The failure is only reported, never retried here; the text carries the raw code, so code
        // 3 gives "Admob Error:::ERRCODE=3".
        loader.loaderCallback.sendErrorMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "Admob Error:::ERRCODE=" + errorCode);
    }


    @Override
    public final void onAdClosed() {
        //点击事件被关闭
        loader.loaderCallback.sendMessage(CTMsgEnum.MSG_ID_AD_CLICK_CLOSED);
    }

    @Override
    public final void onAdOpened() {
        //广告被显示
        loader.loaderCallback.sendMessage(CTMsgEnum.MSG_ID_INTERSTITIAL_AD_ON_OPEN);
    }

    @Override
    public final void onAdLeftApplication() {
        super.onAdLeftApplication();
    }
}
