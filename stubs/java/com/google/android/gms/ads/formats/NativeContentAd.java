// Stand-in for Google Mobile Ads (AdMob): a loaded content ad, and the listener that gets it.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getBody();

    public abstract CharSequence getHeadline();
}
