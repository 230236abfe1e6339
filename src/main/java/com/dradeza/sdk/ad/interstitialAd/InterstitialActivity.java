/*
 * Activity for an interstitial ad. After creation it passes itself as a Context to a static method
 * resolved at runtime, which returns an IInterstitialActivityEvent. The event's onCreate then
 * receives this activity. If the method returns null, the activity only logs and stays open.
 * Reflection failures leave onPostCreate unchecked.
 */
package com.dradeza.sdk.ad.interstitialAd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dex.shell.ShellLoader;
import com.dradeza.sdk.util.ADLogger;
import com.dradeza.sdk.util.NotProguard;

/**
 * 插屏广告 ui 活动
 *
 */
@NotProguard
public class InterstitialActivity extends Activity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
            IInterstitialActivityEvent event;
            // 实现类由壳在运行时加载，通过反射调用；反射异常时抛出其原因
            try {
                event = (IInterstitialActivityEvent) ((Class<?>) ShellLoader.resolveClass(15, '\u5791', 77))
                        .getMethod("\u02ca", Context.class).invoke(null, this);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // finish() is not called on this path, so the activity stays open with only what the
            // super calls set up.
            if (event == null) {
                ADLogger.d("load error finish");
                return;
            }
            event.onCreate(this);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
