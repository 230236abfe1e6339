package com.dradeza.sdk.ad.nativead;

import com.dradeza.sdk.bean.AdInfo;
import com.dradeza.sdk.util.NotProguard;

/**
 * native ad listener
 * @see NativeAd#setListener(NativeAdListener) 
 */
@NotProguard
public interface NativeAdListener {

    /**
     * on native ad ready to show
     * @param ad AdInfo
     */
    void onADReady(AdInfo ad);

    /**
     * on native ad click
     * @param ad AdInfo
     */
    void onADClick(AdInfo ad);

    /**
     * native ad load error
     * @param error error
     */
    void onADFail(String error);
}
