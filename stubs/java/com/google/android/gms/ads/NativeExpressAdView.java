// Stand-in for Google Mobile Ads (AdMob): the native-express ad view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A plain layout here; unlike the SDK's view, it has no ad size and never loads an ad.
 */
public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
