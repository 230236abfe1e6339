// Stand-in for Google Mobile Ads (AdMob): the view that tracks an app-install ad's clicks; it
// tracks nothing here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setCallToActionView(View view) {
    }

    public void setNativeAd(NativeAppInstallAd ad) {
    }
}
