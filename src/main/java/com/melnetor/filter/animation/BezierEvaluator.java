package com.melnetor.filter.animation;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Two cubic Bezier segments joined at pivot: the first runs from the given
 * start value to pivot with controls startPoint and leftControl, the second
 * from pivot to the given end value with controls rightControl and endPoint.
 */
public class BezierEvaluator implements TypeEvaluator {

	private PointF startPoint;
	private PointF endPoint;
	private PointF leftControl;
	private PointF rightControl;
	private PointF pivot;

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		return interpolate(fraction, ((PointF) startValue),
				((PointF) endValue));
	}

	
	public BezierEvaluator(PointF start, PointF leftControl, PointF pivot,
			PointF rightControl, PointF end) {
		this.startPoint = start;
		this.leftControl = leftControl;
		this.rightControl = rightControl;
		this.pivot = pivot;
		this.endPoint = end;
	}

	public PointF interpolate(float fraction, PointF start, PointF end) {
		PointF result = new PointF();

		float t;
		float i;

		// pivot.x splits the fraction range, so it must lie strictly between 0 and 1 to avoid
		// dividing by zero.
		if (fraction < pivot.x) {
			end = this.pivot;
			
			// For example, with pivot.x 0.5 a fraction of 0.25 gives t 0.5 on the first segment.
			t = fraction / pivot.x;
			i = 1f - t;
			
			result.x = i * i * i * start.x + 3 * i * i * t * this.startPoint.x
					+ 3 * i * t * t * this.leftControl.x + t * t * t
					* end.x;
			result.y = i * i * i * start.y + 3 * i * i * t * this.startPoint.y
					+ 3 * i * t * t * this.leftControl.y + t * t * t
					* end.y;

		} else {
			// Both segments share the pivot, so the path is continuous there.
			start = this.pivot;
			
			t = (fraction - pivot.x) / (1 - pivot.x);
			i = 1f - t;
			
			result.x = i * i * i * start.x + 3 * i * i * t * this.rightControl.x
					+ 3 * i * t * t * this.endPoint.x 
					+ t * t * t
					* end.x;
			result.y = i * i * i * start.y + 3 * i * i * t * this.rightControl.y
					+ 3 * i * t * t * this.endPoint.y 
					+ t * t * t
					* end.y;

		}

		return result;
	}
}
