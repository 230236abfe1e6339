/*
 * Java side of the native beautify engine. The static block loads its library when the class is
 * first used, and the native methods smooth a bitmap or an NV21 frame. bitmapToBytes turns a
 * bitmap into the NV21 layout that beautifyNv21 takes.
 */
package com.melnetor.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * The face beautify engine (native library facebeautify_4): smooths the skin of a picture in
 * place, a bitmap or an NV21 frame, at a level from 0 to 100, and tells where it found the face.
 */
public class BeautyUtil {
	static {
		System.loadLibrary("facebeautify_4");
	}

	public static native void beautifyBitmap(Bitmap bitmap, int level);

	/**
	 * The face that the last beautify found, in the pixels of its picture; null when none.
	 */
	public static native Rect getFaceRect();

	/**
	 * @param face where the face is in the frame, or null to find it
	 */
	public static native void beautifyNv21(byte[] nv21, int width, int height, int level, Rect face);

	public static native void beautifyUnInit();

	public static native void setHighQuality(boolean high);

	public static native void beautifyUseBeauty4(boolean use);

	/**
	 * The bitmap as an NV21 frame (full range): its luma bytes, then ceil(h/2) rows of ceil(w/2)
	 * V/U pairs, each from the top left pixel of its 2 x 2 block.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		// Width rounded up to even, one V/U pair per two columns: width 5 gives 6.
		int chromaStride = (width + 1) / 2 * 2;
		// For 5 x 3: 15 luma bytes plus 6 bytes times 2 chroma rows, 27 in all.
		byte[] nv21 = new byte[width * height + chromaStride * ((height + 1) / 2)];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = argb[y * width + x];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				// The weights add to 256, so the shift keeps luma within 0..255; white (255, 255,
				// 255) gives 255.
				nv21[y * width + x] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
				// x is even here, so vu lands on a V byte with its U right after it.
				if (y % 2 == 0 && x % 2 == 0) {
					int vu = width * height + y / 2 * chromaStride + x;
					// The V and U weights each sum to 0, so any grey gives 0 + 128 = 128 for both.
					nv21[vu] = (byte) (((128 * r - 107 * g - 21 * b) >> 8) + 128);
					nv21[vu + 1] = (byte) (((-43 * r - 85 * g + 128 * b) >> 8) + 128);
				}
			}
		}
		return nv21;
	}
}
