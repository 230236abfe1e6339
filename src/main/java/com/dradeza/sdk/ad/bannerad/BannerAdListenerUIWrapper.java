/*
 * Wraps a BannerAdListener. Each callback is posted to the main thread through
 * AdtAds.runOnUiThread and returns at once. On the main thread, any throwable from the delegate is
 * caught and logged, not passed on. Callbacks reach the delegate in the order they were posted.
 */
package com.dradeza.sdk.ad.bannerad;

import android.util.Log;

import com.dradeza.sdk.AdtAds;
import com.dradeza.sdk.util.NotProguard;

/**
 * banner 广告监听器ui线程包装器
 *
 */
@NotProguard
public class BannerAdListenerUIWrapper implements BannerAdListener {

    /**
     * Not null-checked here. BannerAd only wraps non-null listeners; a null delegate would fail
     * inside run, and that failure would only be logged.
     */
    private BannerAdListener delegate;

    public BannerAdListenerUIWrapper(BannerAdListener delegate) {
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
    public void onADFail(final String info) {

        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // info is final so the anonymous runnable can capture the value passed at call
                    // time.
                    delegate.onADFail(info);
                } catch (Throwable throwable) {
                    Log.d("adt", String.valueOf(throwable));
                }
            }
        });
    }
}
