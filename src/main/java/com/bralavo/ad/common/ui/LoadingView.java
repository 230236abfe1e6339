/*
 * Draws a white three-quarter ring and, once startLoading is called, spins it around its centre
 * without end.
 */
package com.bralavo.ad.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * A spinning arc; clearAnimation() stops it.
 */
public class LoadingView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LoadingView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Each call replaces any running animation with a new one that turns once every 800 ms at
	 * constant speed.
	 */
	public void startLoading() {
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(800);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by the stroke width keeps the stroke, which is centred on the arc's path,
		// inside the view. The 90-degree gap is what makes the turning visible.
		float inset = paint.getStrokeWidth();
		canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, 0, 270, false, paint);
	}
}
