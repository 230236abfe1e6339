/*
 * Draws the face's landmark points as green dots over the picture that ScaledDisplayView shows,
 * and sends touches to the engine's magnifier when one is set. The points come from the engine's
 * face detector the first time they are shown, and from setFaceInfo once the user has placed them.
 * They pass through the same image and zoom matrices as the picture, so the dots stay on the face
 * while zoomed.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

/**
 * The editor's picture with the face's points drawn over it while they are shown. A panel that
 * listens is told when the user has placed the points anew.
 */
public class FacePointDisplayView extends ScaledDisplayView {

	public interface FacePointListener {
		/** The user has moved the face points; the panel reloads the face. */
		void onFaceInfoChanged(FaceInfo info);
	}

	private FacePointListener listener = null;
	private boolean pointsVisible = false;
	private Point[] points = null;
	private final Paint pointPaint = new Paint();

	public FacePointDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointPaint.setColor(Color.GREEN);
	}

	public void setOnFacePointChangeListener(FacePointListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the face points; the face is found the first time they are shown. */
	public void setFacePointsVisible(boolean visible) {
		pointsVisible = visible;
		// Detection runs only while points is still null, so a face found or set once is reused.
		// With no engine yet, or a null outline, points stays null and the next show tries again.
		if (visible && points == null && engine != null) {
			engine.getFaceDetector().detectFace();
			points = engine.getFaceDetector().getOutline();
		}
		invalidate();
	}

	/** Takes the face as the user has placed it, and tells the listening panel. */
	public void setFaceInfo(FaceInfo info) {
		// Once points is replaced here, detection never runs again for this view.
		points = info.landmarkPoints;
		invalidate();
		if (listener != null)
			listener.onFaceInfoChanged(info);
	}

	/** Whether back was taken to zoom out; otherwise it leaves the panel. */
	public boolean isBackAllowed() {
		return handleBackPressed();
	}

	public Matrix getScaleMatrix() {
		return displayMatrix;
	}

	@Override
	protected boolean handleTouch(MotionEvent event) {
		// With a magnifier set, every touch goes to it and the base class's drag-to-pan is
		// skipped. Returning true keeps the rest of the gesture coming here.
		if (engine == null || engine.getMagnifierView() == null)
			return super.handleTouch(event);
		engine.getMagnifierView().updateTouch(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!pointsVisible || points == null || imageState == null)
			return;
		// Bitmap pixel to view pixel: the fit first, then the user's zoom and pan, as in
		// drawImage. The radius of 4 is in view pixels, so the dots keep their size at any zoom.
		Matrix matrix = new Matrix(imageState.getImageMatrix());
		matrix.postConcat(displayMatrix);
		float[] xy = new float[2];
		for (Point point : points) {
			if (point == null)
				continue;
			xy[0] = point.x;
			xy[1] = point.y;
			matrix.mapPoints(xy);
			canvas.drawCircle(xy[0], xy[1], 4, pointPaint);
		}
	}
}
