/*
 * Crops encoded image bytes natively: cropBytes truncates the rectangle to whole pixels and passes
 * it, along with the EXIF orientation read from the same bytes, to the native routine.
 */
package com.cydelor.engine;

import android.graphics.RectF;

import com.melnetor.util.ExifUtil;

public class CropUtil {
	static {
		System.loadLibrary("tscrop");
	}
	
    public byte[] cropBytes(byte[] src, RectF rect){
		int left = (int) (rect.left);
		int top = (int) (rect.top);
		int right = (int) (rect.right);
		int bottom = (int) (rect.bottom);

        int orientation = ExifUtil.getOrientation(src);
        byte[] dst = cropusebytes(src, left, top, right, bottom, orientation);
        return dst;
    }
    
	private static native byte[] cropusebytes(byte[] src, int left, int top, int right, int bottom, int exif);
}
