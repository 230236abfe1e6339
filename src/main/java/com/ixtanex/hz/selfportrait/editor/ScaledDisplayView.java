/*
 * Shows the engine's bitmap through two matrices. The first is the image matrix, which fitImage
 * sets to fit and centre the bitmap and then shift it by the panel offset; displayMatrix, the
 * user's zoom and pan, lies on top. fitImage runs whenever the engine, the offset or the size
 * changes, and does nothing until the view has a width. Zooming in and out goes through a
 * MatrixAnimator, and a drag is taken only while zoomed and not animating. Subclasses hook in
 * through handleTouch and draw on top of drawImage.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Shows the engine's picture fitted into the view; the user's zoom and pan lie on top of that
 * fit in displayMatrix. A zoomed picture follows a one-finger drag, and back zooms out again.
 */
public class ScaledDisplayView extends View {
	protected EditEngine engine = null;
	protected EditEngine.ImageState imageState = null;
	/** The user's zoom and pan, applied after the image matrix. */
	protected Matrix displayMatrix = new Matrix();
	protected float lastTouchX = 0;
	protected float lastTouchY = 0;

	private final MatrixAnimator animator = new MatrixAnimator();
	/**
	 * The listener ignores the value it is given and only posts a redraw, since onDraw reads
	 * displayMatrix itself.
	 */
	private final MatrixAnimator.MatrixUpdateListener redraw = new MatrixAnimator.MatrixUpdateListener() {
		public void onMatrixUpdated(Matrix newValue) {
			postInvalidate();
		}
	};
	private float offsetX = 0;
	private float offsetY = 0;

	public ScaledDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEngine(EditEngine engine) {
		this.engine = engine;
		imageState = engine == null ? null : engine.getState();
		fitImage();
	}

	/** Moves the fitted picture by half the offset, to the middle of what the panels leave free. */
	public void setPanelOffset(int x, int y) {
		// Example: setPanelOffset(0, 200) moves the fitted picture 100 pixels down.
		offsetX = x / 2f;
		offsetY = y / 2f;
		fitImage();
	}

	public void resetOffset() {
		setPanelOffset(0, 0);
	}

	private void fitImage() {
		// Before layout the width is 0 and there is nothing to fit into; onSizeChanged calls this
		// again once the size is known.
		if (imageState == null || imageState.getBitmap() == null || getWidth() == 0)
			return;
		Bitmap bitmap = imageState.getBitmap();
		// CENTER keeps the aspect ratio and centres the result. A 2000 by 1000 bitmap in a 1000 by
		// 1000 view is scaled by 0.5 to 1000 by 500 and placed 250 pixels down.
		imageState.getImageMatrix().setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// The offset is added after the fit, so it shifts the picture without changing its scale.
		imageState.getImageMatrix().postTranslate(offsetX, offsetY);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawImage(canvas);
	}

	/** Draws the picture as the view shows it, without anything drawn over it. */
	public void drawImage(Canvas canvas) {
		if (imageState == null || imageState.getShownBitmap() == null)
			return;
		// A copy, so that adding the zoom leaves the image matrix kept in the state unchanged.
		Matrix matrix = new Matrix(imageState.getImageMatrix());
		matrix.postConcat(displayMatrix);
		canvas.drawBitmap(imageState.getShownBitmap(), matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}

	protected boolean handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			// Returning false on the down tells Android the view doesn't want the gesture, so no
			// moves follow. A drag therefore pans only when the picture was already zoomed as the
			// finger went down.
			return !displayMatrix.isIdentity();
		case MotionEvent.ACTION_MOVE:
			// Moves during a zoom animation are ignored, so a drag can't work against the animator
			// on displayMatrix.
			if (displayMatrix.isIdentity() || animator.isRunning())
				return false;
			// Pans by the distance since the last event, in view pixels. The last position is then
			// updated, so the next move is measured from this one.
			displayMatrix.postTranslate(event.getX() - lastTouchX, event.getY() - lastTouchY);
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			invalidate();
			return true;
		}
		return false;
	}

	/** Zooms in twice over, with the given bitmap pixel in the middle of the view. */
	public void centerOn(int x, int y) {
		if (imageState == null)
			return;
		float[] point = { x, y };
		// The bitmap pixel is taken to view pixels with the fit alone, before any zoom.
		imageState.getImageMatrix().mapPoints(point);
		Matrix target = new Matrix();
		// Example: in a 1000 by 800 view, a pixel shown at (300, 200) is shifted by (200, 200) to
		// the centre (500, 400). Scaling by 2 about the centre then keeps it there.
		target.setTranslate(getWidth() / 2f - point[0], getHeight() / 2f - point[1]);
		target.postScale(2, 2, getWidth() / 2f, getHeight() / 2f);
		animator.animate(displayMatrix, target, redraw);
	}

	/** Zooms back out to the fitted picture. */
	public void resetDisplay() {
		animator.animate(displayMatrix, new Matrix(), redraw);
	}

	/** Zooms out when zoomed in; false when there was nothing to undo. */
	public boolean handleBackPressed() {
		if (displayMatrix.isIdentity())
			return false;
		resetDisplay();
		return true;
	}
}
