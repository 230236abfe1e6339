/*
 * Wraps an InterstitialAdListener. Each of the four callbacks, close included, is posted to the
 * main thread through AdtAds.runOnUiThread and returns to the caller at once. On the main thread,
 * a throwable from the delegate is caught and logged instead of escaping. Callbacks reach the
 * delegate in post order, so ready, click and close arrive in the order they were reported.
 */
package com.dradeza.sdk.ad.interstitialAd;

import android.util.Log;

import com.dradeza.sdk.AdtAds;
import com.dradeza.sdk.util.NotProguard;

/**
 * 插屏广告监听器ui线程包装器
 *
 */
@NotProguard
public class InterstitialAdListenerUIWrapper implements InterstitialAdListener {

    /**
     * Not null-checked here. InterstitialAd only wraps non-null listeners, and a null delegate
     * would fail inside run, where the failure is only logged.
     */
    private InterstitialAdListener delegate;

    public InterstitialAdListenerUIWrapper(InterstitialAdListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onADReady() {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.onADReady();
                } catch (Throwable throwable) {
                    // getMessage() may be null, so the throwable's string form is logged instead.
                    Log.d("adt", String.valueOf(throwable));
                }
            }
        });
    }

    @Override
    public void onADClick() {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.onADClick();
                } catch (Throwable throwable) {
                    // Catching Throwable keeps a failing app callback from crashing the main
                    // thread's loop.
                    Log.d("adt", String.valueOf(throwable));
                }
            }
        });
    }

    @Override
    public void onADFail(final String msg) {
        // msg is final so the runnable captures the value passed at call time.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.onADFail(msg);
                } catch (Throwable throwable) {
                    Log.d("adt", String.valueOf(throwable));
                }
            }
        });
    }

    @Override
    public void onADClose() {
        // Close is delivered like the others, so it may arrive after the caller has moved on.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.onADClose();
                } catch (Throwable throwable) {
                    Log.d("adt", String.valueOf(throwable));
                }
            }
        });
    }
}
