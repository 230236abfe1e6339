/*
 * Turns a standard SeekBar vertical by swapping width and height when measuring and sizing and by
 * rotating the canvas a quarter turn. Progress is set directly from the touch height. A
 * StopListener is told when the finger lifts.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	public interface  StopListener{
		void onTouchReleased();
	};

	private StopListener stopListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStopListeren(StopListener stopListener){
		this.stopListener = stopListener;
	}

	protected void onSizeChanged(int ww, int hh, int ow,int oh) {
		super.onSizeChanged(hh, ww, oh,ow);
	}

	protected synchronized void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onDraw(Canvas c) {
		// Rotating -90 degrees and shifting by the height draws the horizontal bar upright inside
		// the swapped bounds.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:

				// The top maps to max and the bottom to 0: with max 100 and height 400, a touch at
				// y=100 gives 100 - 25 = 75.
				int i = getMax()-(int) (getMax() * event.getY() / getHeight());

				setProgress(i);
				// Hands the base class the swapped size again after the progress change.
				onSizeChanged(getWidth(), getHeight(), 0, 0);

				if(event.getAction() == MotionEvent.ACTION_UP && stopListener != null){
					stopListener.onTouchReleased();
				}
				break;
		}
		return true;
	}
}
