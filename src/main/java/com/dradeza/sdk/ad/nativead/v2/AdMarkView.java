/*
 * Abstract RelativeLayout that the v2 NativeAd hands out from getAdMarkView only once the event is
 * ready.
 */
package com.dradeza.sdk.ad.nativead.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

import com.dradeza.sdk.util.NotProguard;

@NotProguard
@SuppressLint("AppCompatCustomView")
public abstract class AdMarkView extends RelativeLayout{
    public AdMarkView(Context context) {
        super(context);
    }
}
