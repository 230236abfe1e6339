/*
 * Banner ad view that hands loading and display to an IBannerEvent created at runtime by
 * reflection. The first loadAd builds that event and passes this layout as its container, with the
 * placement id and listener current at that moment. Later calls reuse the event. Each loadAd turns
 * the size setting into a width of 320 and a height, then calls loadAndShow. destroy forwards to
 * the event if one exists.
 */
package com.dradeza.sdk.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dex.shell.ShellLoader;
import com.dradeza.sdk.ad.Ad;
import com.dradeza.sdk.util.ADLogger;
import com.dradeza.sdk.util.NotProguard;

import java.util.Locale;

/**
 * banner 广告
 *
 */
@NotProguard
public class BannerAd extends RelativeLayout implements Ad {
    /**
     * 普通尺寸 320 * 50
     */
    public static final int BANNER_SIZE_NORMAL = 10;
    /**
     * 大尺寸 320 * 100
     */
    public static final int BANNER_SIZE_LARGE = 11;

    /**
     * Stays null when the constructor gets an empty id, and loadAd still passes that null on.
     */
    private String placementId;
    private IBannerEvent bannerEvent;
    /**
     * Holds the main-thread wrapper, not the caller's listener; it stays null until setListener
     * gets a non-null value.
     */
    private BannerAdListener bannerListener;
    /**
     * Read on every loadAd, so setType takes effect even after the event exists.
     */
    private int bannerSize = BANNER_SIZE_NORMAL;

    public BannerAd(Context context, String placementId) {
        super(context);
        if (TextUtils.isEmpty(placementId)) {
            Log.d("banner ad", "empty placementId");
            return;
        }
        this.placementId = placementId;
    }

    /**
     * 设置广告监听器
     *
     * @param bannerListener 广告监听器
     */
    public void setListener(BannerAdListener bannerListener) {
        if (bannerListener != null) {
            // A null argument is ignored, so an earlier listener cannot be cleared this way.
            this.bannerListener = new BannerAdListenerUIWrapper(bannerListener);
        }
    }

    /**
     * 设置广告类型
     *
     * @param bannerSize {@link #BANNER_SIZE_NORMAL} or{@link #BANNER_SIZE_LARGE}
     */
    public void setType(int bannerSize) {
        this.bannerSize = bannerSize;
    }

    /**
     * The empty body discards any click listener, so clicks on this view reach only what the event
     * sets up.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        //prohibit set
    }

    @Override
    public void loadAd(Context context) {
        try {
            // The event is built only once. A listener set after the first loadAd never reaches
            // it, because the listener was captured as an argument then.
            if (bannerEvent == null) {
                // 实现类由壳在运行时加载，通过反射调用；反射异常时抛出其原因
                try {
                    bannerEvent = (IBannerEvent) ((Class<?>) ShellLoader.resolveClass(15, '\u5791', 77))
                            .getMethod("\u0971", ViewGroup.class, String.class, BannerAdListener.class)
                            .invoke(null, this, placementId, bannerListener);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            ADLogger.d(String.format("banner ad start load placementId:%s", placementId));
            // Covers the reflective method returning null. onADFail then goes through the wrapper,
            // so it arrives later on the main thread.
            if (bannerEvent == null) {
                ADLogger.d("bannerEvent is null");
                if (bannerListener != null) {
                    bannerListener.onADFail("bannerEvent is null");
                }
                return;
            }
            // Example: setType(11) gives 320*100; setType(10), or any other value such as 5, falls
            // to default and gives 320*50.
            int width = 320;
            int height = 50;
            switch (bannerSize) {
                case BANNER_SIZE_LARGE:
                    height = 100;
                    break;
                case BANNER_SIZE_NORMAL:
                default:
                    height = 50;
            }
            ADLogger.d(String.format(Locale.getDefault(), "banner size is : %d*%d", width, height));
            bannerEvent.loadAndShow(context, width, height);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void destroy(Context context) {
        // bannerEvent is not cleared here, so a later loadAd reuses the same event instead of
        // building a new one.
        if (bannerEvent != null) {
            bannerEvent.destroy();
        }
        ADLogger.d("banner ad destroy");
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
