/*
 * Adapts a NativeAdListener so each callback is posted through AdtAds.runOnUiThread and runs
 * there. Anything the wrapped listener throws is caught and only logged, so it never reaches the
 * code that raised the event.
 */
package com.dradeza.sdk.ad.nativead;

import android.util.Log;

import com.dradeza.sdk.AdtAds;
import com.dradeza.sdk.bean.AdInfo;
import com.dradeza.sdk.util.NotProguard;

@NotProguard
public class NativeAdListenerUIWrapper implements NativeAdListener {

    /**
     * Never null when built by NativeAd.setListener, which skips null listeners.
     */
    private NativeAdListener listener;

    public NativeAdListenerUIWrapper(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onADReady(final AdInfo ad) {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onADReady(ad);
                } catch (Throwable e) {
                    // The message can be null, hence String.valueOf, which logs the text "null".
                    Log.d("adt", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    @Override
    public void onADClick(final AdInfo ad) {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onADClick(ad);
                } catch (Throwable e) {
                    Log.d("adt", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    @Override
    public void onADFail(final String error) {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onADFail(error);
                } catch (Throwable e) {
                    Log.d("adt", String.valueOf(e.getMessage()));
                }
            }
        });
    }
}
