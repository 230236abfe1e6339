/*
 * Callbacks an ad sends its owner: loaded, failed, shown, clicked, closed and impression.
 */
package com.cydelor.ad.interstitial;

public interface InterstitialListener {
    void onAdLoaded();

    void onAdFailed(String error);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdImpression();
}
