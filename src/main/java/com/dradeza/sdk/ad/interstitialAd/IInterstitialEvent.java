package com.dradeza.sdk.ad.interstitialAd;

import android.content.Context;

import com.dradeza.sdk.util.NotProguard;

/**
 * 插屏广告事件接口
 *
 */
@NotProguard
public interface IInterstitialEvent {
    /**
     * 加载插屏广告
     *
     * @param context context
     */
    void load(Context context);

    /**
     * 展示插屏广告
     *
     * @param context context
     */
    void show(Context context);

    /**
     * 广告是否准备好
     *
     * @return 准备好时为 true
     */
    boolean isReady();

    /**
     * 广告销毁
     */
    void destroy();
}
