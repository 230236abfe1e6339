/*
 * FilterView variant that, with effects off, pins its display rect to the full view width between
 * a top margin of 46 dp and a bottom limit 111 dp above the view's bottom. With openEffect set it
 * uses the parent computation unchanged. Otherwise it repeats the parent's aspect and rotation fit
 * in floats, then repositions the rect by its width-to-height ratio and reports the result to
 * previewRectListener.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;

public class PreviewEditorFilterView extends FilterView
{
	public PreviewEditorFilterView( Context context) {
		super( context);
	}

	public PreviewEditorFilterView( Context context, AttributeSet attrs) {
		super( context, attrs);
	}

	public float aspect = 0.75f;
	
	public void setmAspect( float value) {
		aspect = value;
	}
	
	@Override
	protected boolean computeDisplayRect(boolean fitToAspect) {
		boolean result;
		if (openEffect){
			result = super.computeDisplayRect( fitToAspect);
		}else{
			float imageWidth = surface.getImageWidth();
			float imageHeight = surface.getImageHeight();
			if (imageWidth == 0.0f||imageHeight == 0.0f) 
				return false;

			int viewWidth = getWidth();
			int viewHeight = getHeight();
			if (viewWidth == 0||viewHeight == 0)
				return false;
			
			//调整成裁剪模式
			if(this.surface.getAspect() != 0.75f){
				if (CommonUtil.isScreenAspect(this.surface.getAspect())) {
					if (imageWidth < imageHeight) {
						imageWidth = imageHeight * CommonUtil.getScreenAspect(context);
					} else {
						imageHeight = imageWidth * CommonUtil.getScreenAspect(context);
					}
				} else {
					if (imageWidth < imageHeight) {
						imageWidth = imageHeight * this.surface.getAspect();
					} else {
						imageHeight = imageWidth * this.surface.getAspect();
					}
				}
			}
			
			if(surface.getImageRotation() % 180 == 0) {
				displayRect = new RectF(0, 0, imageWidth, imageHeight);
			} else {
				displayRect = new RectF(0, 0, imageHeight, imageWidth);
			}
			RectF target = new RectF(0, 0, viewWidth, viewHeight);
			Matrix m = new Matrix();
			m.setRectToRect( displayRect, target, Matrix.ScaleToFit.CENTER);	// display size based on scale type
			m.mapRect( displayRect);
			
			// Width-to-height ratio of the fitted rect; 0.75 is a 3:4 portrait and 1.0 a square.
			float ref = (displayRect.width()*1.0f)/displayRect.height();
			
			//Rect: 左，上，右，下
			final int maxBottom = viewHeight - DensityUtil.dipToPx( context, 111);
			final int minTop = DensityUtil.dipToPx( context, 46);
			// Top edge of a full-width rect of ratio ref whose bottom sits at maxBottom. Example:
			// a 1080x1920 view with margins of 333 and 138 px gives maxBottom 1587, and ref 0.75
			// gives height 1440 and newTop 147.
			int newTop = (int) (maxBottom - viewWidth / ref);
			
			// Other ratios are moved only when landscape; a portrait rect keeps its centered fit.
			if(ref != 1.0f && ref != 0.75f){
				// landscape rect: centered between minTop and newTop
				if(displayRect.width() > displayRect.height()){
					// Centers the rect between minTop and newTop. Example: ref 1.5 in the
					// 1080x1920 view gives height 720, newTop 867 and top (867 - 138) / 2 + 138 =
					// 502.
					int top = (newTop - minTop)/2 + minTop;
					displayRect.set(0, top, viewWidth, top + viewWidth/ref);
				}
			}else{
				// True when a full-width 3:4 rect would not fit below minTop; square rects are
				// then pinned to minTop.
				boolean bNotShowCrop = (int) (maxBottom - viewWidth/0.75f) < minTop;
				// A rect that would rise above minTop starts at the view top instead. Example: a
				// 1080x1600 view gives maxBottom 1267 and, for 0.75, newTop -173, so the rect
				// spans 0 to 1440.
				if(newTop < minTop){
					displayRect.set(0, 0, viewWidth, maxBottom - newTop);
				}else if( ref == 0.75f){
					// A 3:4 rect sits with its bottom on maxBottom; in the 1080x1920 example it
					// spans 147 to 1587.
					displayRect.set(0, newTop, viewWidth, maxBottom);
				}else{
					// A square is centered between minTop and newTop: in the 1080x1920 example
					// newTop is 507 and top (507 - 138) / 2 + 138 = 322.
					int top = (newTop - minTop)/2 + minTop;
					if(bNotShowCrop){
						top = minTop;
					}
					displayRect.set(0, top, viewWidth, top + viewWidth);
				}
			}
			
			if(previewRectListener != null){
				// Reported only from this branch, synchronously on each computation.
				previewRectListener.onPreviewRectDone(displayRect);
			}
			
			result =  true;
		}
		
		return result;
	}
}
