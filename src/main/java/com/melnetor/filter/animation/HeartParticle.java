/*
 * Holds one heart bitmap sized by a scale factor, plus its path's start and end anchors.
 * getPosition asks the evaluator for the point at a given progress.
 */
package com.melnetor.filter.animation;

import android.animation.TypeEvaluator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.melnetor.filter.R;

public class HeartParticle {

	private TypeEvaluator evaluator;
	private Bitmap bitmap;
	private PointF startPoint;
	private PointF endPoint;
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	public HeartParticle(Resources resoures, float scale,
			TypeEvaluator evaluator, PointF start, PointF end) {
		// The decoder scales the bitmap by screen density over 320/scale. For scale 0.2 that is
		// 1600, so a 480 dpi screen gets 0.3 of the resource size.
		decodeOptions.inDensity = (int) ((float) 320 / scale);
		this.bitmap = BitmapFactory.decodeResource(resoures,
				R.drawable.float_heart, decodeOptions);
		this.startPoint = start;
		this.endPoint = end;
		this.evaluator = evaluator;
	}
	
	public Bitmap getBitmap(){
		return this.bitmap;
	}
	
	public PointF getPosition(float progress){
		return (PointF) evaluator.evaluate(progress, startPoint, endPoint);
	}
}
