/*
 * Normalizes NV21 frames that may be one pixel larger than the caller expects. resize works out
 * the source size from the array length alone, and crop copies the wanted rows into a tightly
 * packed frame.
 */
package com.melnetor.util;

/**
 * Fits NV21 frames to even sizes. An NV21 frame of w x h holds w*h luma bytes followed by
 * ceil(h/2) rows of ceil(w/2) V/U pairs.
 */
public class ImageScaler {

	/**
	 * Cuts an NV21 frame down to the even size width x height, dropping the odd last column and
	 * row of the source. The source size is told by the length of the data: the target size, or
	 * one pixel more in either direction (a square target reads a source of one more row first).
	 */
	public static byte[] resize(byte[] nv21, int width, int height) {
		// An exact w*h*3/2 length counts as already fitting and is returned as the same array, not
		// a copy.
		if (nv21.length == width * height * 3 / 2)
			return nv21;
		// Tries (w, h+1), (w+1, h) and (w+1, h+1) in that order. For a 4 x 2 target those lengths
		// are 20, 16 and 27, so a 16-byte array is read as 5 x 2.
		for (int srcW = width; srcW <= width + 1; srcW++) {
			for (int srcH = height; srcH <= height + 1; srcH++) {
				int chromaStride = (srcW + 1) / 2 * 2;
				if (nv21.length == srcW * srcH + chromaStride * ((srcH + 1) / 2))
					return crop(nv21, srcW, srcH, chromaStride, width, height);
			}
		}
		throw new IllegalArgumentException("NV21 data of " + nv21.length + " bytes does not fit " + width + "x" + height);
	}

	private static byte[] crop(byte[] src, int srcW, int srcH, int chromaStride, int width, int height) {
		byte[] dst = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
			System.arraycopy(src, y * srcW, dst, y * width, width);
		// Copies height/2 chroma rows of width bytes, i.e. width/2 V/U pairs, and skips the wider
		// source stride's last pair: for 5 x 2 down to 4 x 2, 4 of the 6 chroma bytes.
		for (int y = 0; y < height / 2; y++)
			System.arraycopy(src, srcW * srcH + y * chromaStride, dst, width * height + y * width, width);
		return dst;
	}
}
