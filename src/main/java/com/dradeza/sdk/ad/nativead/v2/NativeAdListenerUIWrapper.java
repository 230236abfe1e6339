/*
 * Posts each NativeAdListener callback to the UI thread through AdtAds.runOnUiThread before
 * handing it to the wrapped listener. Unlike the older wrapper, exceptions from the wrapped
 * listener are not caught, so they propagate out of the posted Runnable.
 */
package com.dradeza.sdk.ad.nativead.v2;

import com.dradeza.sdk.AdtAds;
import com.dradeza.sdk.bean.AdInfo;
import com.dradeza.sdk.util.NotProguard;

@NotProguard
public class NativeAdListenerUIWrapper implements NativeAdListener {

    private NativeAdListener listener;

    public NativeAdListenerUIWrapper(NativeAdListener listener) {
        // The v2 NativeAd builds this only for a non-null listener.
        this.listener = listener;
    }

    @Override
    public void onADReady(final AdInfo ad) {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onADReady(ad);
            }
        });
    }

    @Override
    public void onADClick(final AdInfo ad) {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onADClick(ad);
            }
        });
    }

    @Override
    public void onADFail(final String error) {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onADFail(error);
            }
        });
    }
}
