// Stand-in for the Cloudmobi SDK: a native ad whose parts the app draws itself.
package com.pridefen.ads.core;

import android.content.Context;

import com.pridefen.ads.loader.NativeViewBinder;

public class CTAdvanceNative extends CTNative {
    private AdTemplateConfig.AdTemplateType sourceType;
    private NativeViewBinder externalAdLoader;
    private String iconUrl, imageUrl, buttonStr, desc, title, choicesLinkUrl, rate, adChoiceLinkUrl, adChoiceIconUrl;

    public CTAdvanceNative(Context context) {
        super(context);
    }

    public void setNativeAdSourceType(AdTemplateConfig.AdTemplateType type) {
        sourceType = type;
    }

    public void setExternalAdLoader(NativeViewBinder loader) {
        externalAdLoader = loader;
    }

    public void setIconUrl(String url) {
        iconUrl = url;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public void setButtonStr(String s) {
        buttonStr = s;
    }

    public void setDesc(String s) {
        desc = s;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void setChoicesLinkUrl(String url) {
        choicesLinkUrl = url;
    }

    public void setRate(String s) {
        rate = s;
    }

    public void setAdChoiceLinkUrl(String url) {
        adChoiceLinkUrl = url;
    }

    public void setAdChoiceIconUrl(String url) {
        adChoiceIconUrl = url;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
