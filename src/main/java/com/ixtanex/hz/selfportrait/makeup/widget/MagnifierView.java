/*
 * The owning view forwards its touches to updateTouch. It records the finger, calls the listener
 * on down and up, and redraws both this view and the display view. drawMagnifier clips to a
 * circle, draws the display view's picture at double size around the finger, and then draws the
 * ring bitmap centred on the finger. The loupe's radius is set in onSizeChanged.
 */
package com.ixtanex.hz.selfportrait.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.ScaledDisplayView;

/**
 * A loupe over a display view, fed the touches of the view that owns it: while a finger is down,
 * the picture under it shows twice as large in a circle in the top corner away from the finger,
 * and the ring marks the spot under the finger. Taking the finger off reports the spot with the
 * ring's radius.
 */
public class MagnifierView extends View {

	public interface SelectPointListener {
		void onSelectPointStart(float x, float y, int radius);

		void onSelectPointEnd(float x, float y, int radius);
	}

	private ScaledDisplayView displayView = null;
	private Bitmap circle = null;
	private SelectPointListener listener = null;
	private boolean touching = false;
	private float touchX = 0;
	private float touchY = 0;
	private int loupeRadius = 0;

	public MagnifierView(Context context) {
		super(context);
	}

	public void setDisplayView(ScaledDisplayView view) {
		displayView = view;
	}

	public void setCircleResource(Bitmap bitmap) {
		circle = bitmap;
		invalidate();
	}

	public void setSelectPointEndListener(SelectPointListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A sixth of the shorter side: a 1080 by 1920 view gives a loupe radius of 180.
		loupeRadius = Math.min(w, h) / 6;
	}

	public void updateTouch(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		// Half the ring bitmap's width, or 0 before one is set; this is the radius the listener
		// receives.
		int radius = circle == null ? 0 : circle.getWidth() / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (listener != null)
				listener.onSelectPointStart(touchX, touchY, radius);
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			if (listener != null)
				listener.onSelectPointEnd(touchX, touchY, radius);
			break;
		// A cancelled gesture hides the loupe without reporting a point.
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		}
		invalidate();
		if (displayView != null)
			displayView.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawMagnifier(canvas);
	}

	public void drawMagnifier(Canvas canvas) {
		if (!touching || displayView == null)
			return;
		// The loupe sits 1.5 radii from the top and left edges. It moves to the right only when
		// the finger is in the left half and within 3 radii of the top, where the loupe would
		// cover it. Example: with radius 180 and a 1080-wide display view, a touch at (100, 200)
		// puts the centre at (810, 270).
		float centerX = touchX < displayView.getWidth() / 2 && touchY < loupeRadius * 3
				? displayView.getWidth() - loupeRadius * 1.5f : loupeRadius * 1.5f;
		float centerY = loupeRadius * 1.5f;
		Path clip = new Path();
		clip.addCircle(centerX, centerY, loupeRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		// Translate then scale: a point p is drawn at 2p plus the translation, so the point under
		// the finger lands exactly on the loupe's centre.
		canvas.translate(centerX - touchX * 2, centerY - touchY * 2);
		canvas.scale(2, 2);
		displayView.drawImage(canvas);
		canvas.restore();
		if (circle != null)
			canvas.drawBitmap(circle, touchX - circle.getWidth() / 2f, touchY - circle.getHeight() / 2f, null);
	}
}
