// Stand-in for the android-webp decoder: hands the bytes on to BitmapFactory, which reads WebP itself.
package me.everything.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WebPDecoder {
    private static final WebPDecoder instance = new WebPDecoder();

    public static WebPDecoder getInstance() {
        return instance;
    }

    /**
     * Unlike the library, this does no native libwebp decoding.
     */
    public Bitmap decodeWebP(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
