/*
 * Works out the rectangle where the camera image is shown, from the surface's image size and
 * rotation and the view's size. Portrait or square images under scaleToFit are placed in view
 * pixels and reported to the preview-rect listener.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melnetor.util.DensityUtil;

public class CameraFilterView extends FilterView {

	public CameraFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CameraFilterView(Context context) {
		super(context);
	}

	/**
	 * Returns false and keeps the old rectangle while the image or the view still has a zero size.
	 */
	@Override
	protected boolean computeDisplayRect(boolean scaleToCenter) {		

		// With the effect off, the rectangle is the unit square and no sizes are checked.
		if (!openEffect) {
			displayRect = new RectF(0, 0, 1, 1); 

			return true;
		}
		
		int imageWidth = surface.getImageWidth();
		int imageHeight = surface.getImageHeight();
		if (imageWidth == 0 || imageHeight == 0) {
			return false;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (viewWidth == 0 || viewHeight == 0) {
			return false;
		}
		
		int imageRotation = surface.getImageRotation() % 180;
		if (imageRotation != 0) {
			// XOR swap of width and height when the rotation is not a multiple of 180.
			imageWidth ^= imageHeight;
			imageHeight ^= imageWidth;
			imageWidth ^= imageHeight;
		}
		
		displayRect = new RectF(0, 0, imageWidth, imageHeight);
		
		if (scaleToFit && imageWidth <= imageHeight ) {
			if (scaleToCenter) {
				// Centres a 3:4 strip of full height. For example, a height of 1600 gives w =
				// 1200, so a 1080-wide view gets left -60 and right 1140.
				int w = viewHeight * 3 / 4;
				displayRect.set((viewWidth - w) / 2, 0, (viewWidth + w) / 2, viewHeight);
			} else {
				int bottom = viewHeight - DensityUtil.dipToPx(context, 111f);
				// The image scaled to the full view width, with its bottom 111 dp above the view's
				// bottom. If its top would sit higher than 46 dp, it is pinned to the top instead.
				int top = bottom - viewWidth * imageHeight / imageWidth;
				if (top < DensityUtil.dipToPx(context, 46f)) {
					displayRect.set(0, 0, viewWidth, bottom - top);
				} else {
					displayRect.set(0, top, viewWidth, bottom);
				}
				// Square images are lifted by a sixth of the view width.
				if (imageWidth == imageHeight) {
					displayRect.offset(0, -viewWidth / 6);
				}
			}
			
			if (previewRectListener != null) {
				previewRectListener.onPreviewRectDone(displayRect);
			}
		}
		return true;
	}
}
