/*
 * Decodes a drawable resource at the density that BitmapFactory picks for the context's resources.
 */
package com.cydelor.shop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NetUtil {

    /**
     * The image resource as a bitmap, or null when it can't be decoded.
     */
    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
