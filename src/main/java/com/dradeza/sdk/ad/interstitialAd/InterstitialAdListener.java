package com.dradeza.sdk.ad.interstitialAd;

import com.dradeza.sdk.util.NotProguard;

/**
 * 插屏广告监听器
 *
 */
@NotProguard
public interface InterstitialAdListener {

    /**
     * 准备好
     */
    void onADReady();

    /**
     * 被点击
     */
    void onADClick();

    /**
     * 广告关闭
     */
    void onADClose();

    /**
     * 广告出错
     *
     * @param msg msg
     */
    void onADFail(String msg);
}
