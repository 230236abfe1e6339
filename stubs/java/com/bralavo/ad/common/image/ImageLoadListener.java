// Stand-in for the app-wall and banner ad SDK's image loader: the listener of one image.
package com.bralavo.ad.common.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    void onLoaded(Bitmap bitmap, String url);

    void onFailed(String errorMsg, String url);
}
