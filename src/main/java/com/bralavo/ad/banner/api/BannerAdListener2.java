/*
 * Callbacks raised to a banner's host on ad load, load failure, display, click and close.
 */
package com.bralavo.ad.banner.api;

public interface BannerAdListener2 {
    public void onAdLoaded();
    public void onAdLoadFailed(int errorCode);
    public void onAdShown();
    public void onAdClicked();
    public void onAdClosed();
}
