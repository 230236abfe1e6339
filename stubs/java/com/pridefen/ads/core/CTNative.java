// Stand-in for the Cloudmobi SDK: the ad view of a request, loaded once its offer reports success.
package com.pridefen.ads.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.InterstitialAd;

public class CTNative extends FrameLayout {
    boolean loaded;
    String errorsMsg = "No fill";
    private InterstitialAd adMobInterstitialAd;

    public CTNative(Context context) {
        super(context);
    }

    /** Whether the ad is loaded and can be shown. */
    public boolean b() {
        return loaded;
    }

    public String getErrorsMsg() {
        return errorsMsg;
    }

    public void setAdMobInterstitialAd(InterstitialAd ad) {
        adMobInterstitialAd = ad;
    }

    /** The view whose touches count as the ad's clicks. */
    public View getInteractionView() {
        return this;
    }
}
