package com.dradeza.sdk.ad.bannerad;

import com.dradeza.sdk.util.NotProguard;

/**
 * banner 广告监听器
 *
 */
@NotProguard
public interface BannerAdListener {
    /**
     * banner 广告准备完成
     */
    void onADReady();

    /**
     * banner 广告点击
     */
    void onADClick();

    /**
     * banner 广告失败
     *
     * @param info 失败信息
     */
    void onADFail(String info);
}
