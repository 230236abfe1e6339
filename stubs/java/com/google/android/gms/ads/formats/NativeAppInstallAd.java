// Stand-in for Google Mobile Ads (AdMob): a loaded app-install ad, and the listener that gets it.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getBody();

    public abstract CharSequence getHeadline();
}
