/*
 * Contract for a native ad implementation: load a sized ad for a placement, hand out its view, and
 * release it.
 */
package com.dradeza.sdk.ad.nativead;

import android.content.Context;

import com.dradeza.sdk.util.NotProguard;

@NotProguard
public interface INativeEvent {
    void load(int width, int height, String adId);

    NativeAdView getNativeAdview(Context context);

    void destory();
}
