// Stand-in for the Cloudmobi SDK: the ad view of a request, never loaded here.
package com.pridefen.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

public class CTNative extends FrameLayout {
    public CTNative(Context context) {
        super(context);
    }

    /** Whether the ad is loaded and can be shown. */
    public boolean b() {
        return false;
    }

    public String getErrorsMsg() {
        return "No fill";
    }
}
