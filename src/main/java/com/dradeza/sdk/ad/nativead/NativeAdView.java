/*
 * Base view type an event returns from getNativeAdview: a RelativeLayout whose subclasses take the
 * ad content, a call-to-action view, and teardown.
 */
package com.dradeza.sdk.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradeza.sdk.util.NotProguard;

@NotProguard
public abstract class NativeAdView extends RelativeLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public abstract void setCallToActionView(View view);
    public abstract void addAdView(View v);
    public abstract void destroy();
}
