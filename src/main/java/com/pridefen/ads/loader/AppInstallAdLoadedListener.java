/*
 * Copies a loaded native app-install ad into the CTAdvanceNative held by the loader's callback.
 * The ad is kept on the loader, and the native is tagged with the loader's source type and the
 * loader itself. Its icon, first image, button, description and title texts are then set, and only
 * after that is the load reported.
 */
package com.pridefen.ads.loader;

import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.utils.Logger;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.util.List;

/**
 * 加载AppInstallAd成功
 */
public final class AppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    final AdMobNativeLoader loader;

    public AppInstallAdLoadedListener(AdMobNativeLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        Logger.debug("AdMobLoader:::onAppInstallAdLoaded");
        // Kept on the loader, which is set below as the native's external loader, so the loaded ad
        // stays reachable through it.
        loader.installAd = nativeAppInstallAd;

        CTAdvanceNative advanceNative = (CTAdvanceNative) loader.loaderCallback.getAd();
        advanceNative.setNativeAdSourceType(loader.adSourceType);
        advanceNative.setExternalAdLoader(loader);

        // The icon and its uri may each be absent; then no icon url is set.
        if (loader.installAd.getIcon() != null && loader.installAd.getIcon().getUri() != null) {
            advanceNative.setIconUrl(loader.installAd.getIcon().getUri().toString());
        }

        List<NativeAd.Image> images = loader.installAd.getImages();
        // Only the first image is used; an empty list sets no image url.
        if (images.size() > 0) {
            advanceNative.setImageUrl(images.get(0).getUri().toString());
        }

        advanceNative.setButtonStr(loader.installAd.getCallToAction().toString());
        advanceNative.setDesc(loader.installAd.getBody().toString());
        advanceNative.setTitle(loader.installAd.getHeadline().toString());

        // Reported last, once every field of the native has been filled.
        loader.reportLoaded();
    }

}
