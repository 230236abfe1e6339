// Stand-in for the Cloudmobi SDK's ad request: it keeps what the reply or the other networks'
// loaders hand it and passes its messages and clicks on to the listener (the SDK's callbacks b, and
// NativeAdCallback for several native ads). Nothing here asks a network for ads.
package com.pridefen.ads.core;

import android.view.View;

import com.pridefen.ads.vo.AdsVO;
import com.pridefen.ads.vo.VideoLoadType;

public class AdOffer {
    private final AdRequest request;
    private final AdTemplateConfig config;
    private final CTNative ad;
    private final Object listener;
    private AdTemplateConfig.AdTemplateType adSourceType;
    /** The slot's id at the network that adSourceType names. */
    private final String sourceId;
    private AdsVO adsVO;
    private View loadedAdView;
    private String html;

    public AdOffer(AdRequest request, AdTemplateConfig config, CTNative ad, Object listener,
                   AdTemplateConfig.AdTemplateType adSourceType, String sourceId) {
        this.request = request;
        this.config = config;
        this.ad = ad;
        this.listener = listener;
        this.adSourceType = adSourceType;
        this.sourceId = sourceId;
    }

    public AdRequest getRequest() {
        return request;
    }

    public ClickType getClickType() {
        return request.clickType;
    }

    public AdTemplateConfig getConfig() {
        return config;
    }

    public CTNative getAd() {
        return ad;
    }

    public Object getListener() {
        return listener;
    }

    public boolean isAdvanceNative() {
        return ad instanceof CTAdvanceNative;
    }

    public boolean isNativeAd() {
        return isAdvanceNative();
    }

    public AdTemplateConfig.AdTemplateType getAdSourceType() {
        return adSourceType;
    }

    public String getSlotId() {
        return request.key;
    }

    public String getAdMobUnitId() {
        return sourceId;
    }

    public String getPlacementId() {
        return sourceId;
    }

    public void setAdsVO(AdsVO adsVO) {
        this.adsVO = adsVO;
    }

    public AdsVO getAdsVO() {
        return adsVO;
    }

    /** Videos aren't preloaded here. */
    public boolean shouldPreloadVideo() {
        return false;
    }

    public void preloadVideo(VideoLoadType type) {
    }

    public void setLoadedAdView(View view) {
        loadedAdView = view;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public void setError(AdErrorCode code) {
        setError(code, code.name());
    }

    public void setError(AdErrorCode code, String msg) {
        ad.errorsMsg = msg;
    }

    public void notifyMessage(CTMsgEnum msg) {
        handleMessage(msg, null);
    }

    public void notifyMessage(CTMsgEnum msg, String text) {
        handleMessage(msg, text);
    }

    public void notifyMessage(CTMsgEnum msg, AdTemplateConfig.AdTemplateType type) {
        adSourceType = type;
        handleMessage(msg, null);
    }

    public void sendMessage(CTMsgEnum msg) {
        notifyMessage(msg);
    }

    public void sendErrorMessage(CTMsgEnum msg, String text) {
        notifyMessage(msg, text);
    }

    public void sendSuccessMessage(CTMsgEnum msg, AdTemplateConfig.AdTemplateType type) {
        notifyMessage(msg, type);
    }

    public AdOffer getMsgHandler() {
        return this;
    }

    public AdOffer getClickHandler() {
        return this;
    }

    public void handleClick(CTNative ad) {
        if (listener instanceof b) ((b) listener).f(ad);
    }

    /** Success marks the ad loaded; a text comes with a failure and becomes the ad's error. */
    public void handleMessage(CTMsgEnum msg, String text) {
        if (text != null) ad.errorsMsg = text;
        if (!(listener instanceof b)) return;
        b callbacks = (b) listener;
        switch (msg) {
            case MSG_ID_AD_DATA_SUCCESSFUL:
                ad.loaded = true;
                callbacks.a(ad);
                break;
            case MSG_ID_AD_DATA_INVALID:
            case MSG_ID_AD_DATA_FAIL:
                callbacks.c(ad);
                break;
            case MSG_ID_LANDING_PAGE_CLOSED:
                callbacks.e(ad);
                break;
            case MSG_ID_AD_CLICK_CLOSED:
                callbacks.g(ad);
                break;
            default:
                break;
        }
    }
}
