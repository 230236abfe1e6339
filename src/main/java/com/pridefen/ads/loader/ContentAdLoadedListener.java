/*
 * Fills the callback's CTAdvanceNative from a loaded native content ad, the same way the
 * app-install listener does. The ad is kept on the loader's contentAd, and the source type and
 * loader are set. The logo becomes the icon url and the first image the image url. The call to
 * action, body and headline become the button, description and title before the load is reported.
 */
package com.pridefen.ads.loader;

import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.utils.Logger;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

/**
 * 加载ContentAdLoaded广告
 */
public final class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {

    final AdMobNativeLoader loader;

    public ContentAdLoadedListener(AdMobNativeLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onContentAdLoaded(NativeContentAd nativeContentAd) {
        Logger.debug("AdMobLoader:::onContentAdLoaded");
        // Stored first, because the lines below read the ad back through the loader.
        loader.contentAd = nativeContentAd;

        CTAdvanceNative advanceNative = (CTAdvanceNative) loader.loaderCallback.getAd();
        advanceNative.setNativeAdSourceType(loader.adSourceType);
        advanceNative.setExternalAdLoader(loader);

        // For this ad kind the logo serves as the icon; a missing logo or uri leaves the icon url
        // unset.
        if (loader.contentAd.getLogo() != null && loader.contentAd.getLogo().getUri() != null) {
            advanceNative.setIconUrl(loader.contentAd.getLogo().getUri().toString());
        }

        List<NativeAd.Image> images = loader.contentAd.getImages();
        // An empty image list sets no image url; only image 0 is ever used.
        if (images.size() > 0) {
            advanceNative.setImageUrl(images.get(0).getUri().toString());
        }

        advanceNative.setButtonStr(loader.contentAd.getCallToAction().toString());
        advanceNative.setDesc(loader.contentAd.getBody().toString());
        advanceNative.setTitle(loader.contentAd.getHeadline().toString());

        loader.reportLoaded();
    }
}
