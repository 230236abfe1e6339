/*
 * Draws starNum circles of one size in a row, the first rating of them amber and the rest light
 * grey, and measures itself to fit exactly that row.
 */
package com.bralavo.ad.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of stars, the first rating of them filled.
 */
public class AppRatingView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int starNum;
	private int starSize;
	private int rating;

	public AppRatingView(Context context) {
		this(context, null);
	}

	public AppRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStarNum(5);
	}

	public void setStarNum(int starNum) {
		setStarNum(starNum, 12);
	}

	/**
	 * @param sizeDp the size of one star in dp
	 */
	public void setStarNum(int starNum, int sizeDp) {
		this.starNum = starNum;
		// Converts dp to whole pixels, rounding to the nearest: 12 dp at density 1.5 gives 18 px.
		// requestLayout is needed because the measured size depends on both values.
		this.starSize = (int) (sizeDp * getResources().getDisplayMetrics().density + 0.5f);
		requestLayout();
	}

	public void setRating(int rating) {
		this.rating = rating;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for starNum × starSize by starSize, e.g. 90 by 18 px for five 18 px stars;
		// resolveSize trims this when the parent sets a limit.
		setMeasuredDimension(resolveSize(starNum * starSize, widthMeasureSpec), resolveSize(starSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = starSize * 0.4f;
		for (int i = 0; i < starNum; i++) {
			// A rating above starNum fills every circle; zero or below fills none.
			paint.setColor(i < rating ? Color.rgb(255, 179, 0) : Color.LTGRAY);
			canvas.drawCircle(starSize * (i + 0.5f), starSize * 0.5f, r, paint);
		}
	}
}
