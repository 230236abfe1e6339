package com.dradeza.sdk.ad.interstitialAd;

import android.app.Activity;

import com.dradeza.sdk.util.NotProguard;

/**
 * 插屏广告 activity 控制
 *
 */
@NotProguard
public interface IInterstitialActivityEvent {
    /**
     * onCreate 事件
     *
     * @param activity activity
     */
    void onCreate(Activity activity);
}
