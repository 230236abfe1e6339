// Stand-in for the app-wall and banner ad SDK's image loader, which downloads the campaigns'
// images from the ad network: nothing is downloaded and every load fails.
package com.bralavo.ad.common.image;

import android.content.Context;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance(Context context) {
        return INSTANCE;
    }

    public void loadImage(String url, ImageLoadListener listener) {
        listener.onFailed("not downloaded", url);
    }
}
