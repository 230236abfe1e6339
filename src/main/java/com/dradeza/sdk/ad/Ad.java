/*
 * Common contract for ad types: loadAd with a context, later destroy.
 */
package com.dradeza.sdk.ad;

import android.content.Context;

import com.dradeza.sdk.util.NotProguard;

/**
 * 所有广告统一接口
 *
 */
@NotProguard
public interface Ad {

    void loadAd(Context context);

    void destroy(Context context);
}
