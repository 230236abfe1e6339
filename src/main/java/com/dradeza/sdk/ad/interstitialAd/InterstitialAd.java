/*
 * Interstitial ad controller, not a view. The first loadAd creates an IInterstitialEvent by
 * reflection from the context, placement id and listener, and every loadAd then calls load on it.
 * show and isReady both need the event to exist and to report ready. If not, show sends onADFail
 * through the main-thread wrapper and returns.
 */
package com.dradeza.sdk.ad.interstitialAd;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dex.shell.ShellLoader;
import com.dradeza.sdk.ad.Ad;
import com.dradeza.sdk.util.ADLogger;
import com.dradeza.sdk.util.NotProguard;

/**
 * 插屏广告
 *
 */
@NotProguard
public class InterstitialAd implements Ad {

    /**
     * Stays null when the constructor gets an empty id, and loadAd still passes that null on.
     */
    private String placementId;
    private IInterstitialEvent interstitialEvent;
    /**
     * Holds the main-thread wrapper; it stays null until setListener gets a non-null value.
     */
    private InterstitialAdListener listener;

    /**
     * The context is not used by the constructor.
     */
    public InterstitialAd(Context context, String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            Log.d("interstitial ad", "empty placementId");
            return;
        }
        this.placementId = placementId;
    }

    /**
     * 设置广告监听器
     *
     * @param listener 广告监听器
     */
    public void setListener(InterstitialAdListener listener) {
        if (listener == null) {
            return;
        }
        // A listener set after the first loadAd never reaches the event, which captured the
        // earlier value.
        this.listener = new InterstitialAdListenerUIWrapper(listener);
    }

    @Override
    public void loadAd(Context context) {
        try {
            if (interstitialEvent == null) {
                // 实现类由壳在运行时加载，通过反射调用；反射异常时抛出其原因
                try {
                    // The first loadAd's context builds the event; contexts from later calls only
                    // reach load.
                    interstitialEvent = (IInterstitialEvent) ((Class<?>) ShellLoader.resolveClass(15, '\u5791', 77))
                            .getMethod("\u0971", Context.class, String.class, InterstitialAdListener.class)
                            .invoke(null, context, placementId, listener);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            ADLogger.d(String.format("interstitial ad start to load placementId : %s", placementId));
            // Covers the reflective method returning null; onADFail is then posted to the main
            // thread.
            if (interstitialEvent == null) {
                ADLogger.d("interstitialEvent is null");
                if (listener != null) {
                    listener.onADFail("interstitialEvent is null");
                }
                return;
            }
            interstitialEvent.load(context);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 显示插屏广告
     *
     * @param context context
     */
    public void show(Context context) {
        // The null check short-circuits, so isReady is never called on a missing event. show
        // before loadAd, or before the event reports ready, both end in onADFail.
        if (interstitialEvent == null || !interstitialEvent.isReady()) {
            if (listener != null) {
                listener.onADFail("interstitialEvent ad not ready");
            }
            ADLogger.d("interstitial ad not ready");
            return;
        }
        ADLogger.d("interstitial ad show");
        interstitialEvent.show(context);
    }

    /**
     * 广告是否准备好
     *
     * @return true : ready ; false not ready
     */
    public boolean isReady() {
        // Same test as show but with no callback or log, so callers can check before show and
        // avoid the failure callback.
        return interstitialEvent != null && interstitialEvent.isReady();
    }

    @Override
    public void destroy(Context context) {
        // interstitialEvent is kept, so a later loadAd or show reuses the destroyed event.
        if (interstitialEvent != null) {
            interstitialEvent.destroy();
        }
        ADLogger.d("interstitial ad destroy");
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
