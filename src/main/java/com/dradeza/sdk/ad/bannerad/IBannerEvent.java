/*
 * Runtime-loaded banner logic: show at a given width and height, then release.
 */
package com.dradeza.sdk.ad.bannerad;

import android.content.Context;

import com.dradeza.sdk.util.NotProguard;

/**
 * banner 广告事件接口
 *
 */
@NotProguard
public interface IBannerEvent {
    void loadAndShow(Context context, int width, int height);

    void destroy();
}
