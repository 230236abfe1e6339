/*
 * Displays the photo through ScaledDisplayView and overlays a draggable 10-pixel marker at each
 * face point. Points are held twice. facePoints holds them in image coordinates and is shared with
 * the caller of setFacePoints. displayPoints holds them in view coordinates, and pointMatrix, the
 * image matrix followed by the display matrix, links the two. A press on a marker selects it,
 * moves shift only its display point, and release maps all display points back to image space and
 * notifies the listener; other touches go to the superclass.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.editor.ScaledDisplayView;
import com.ixtanex.hz.selfportrait.makeup.widget.MagnifierView;

public class OutlineView extends ScaledDisplayView {
    /**
     * Opaque green 10x10 square used as the marker; its size also sets the hit box in findPointAt.
     */
    private Bitmap circleBitmap = null;
    private Bitmap emptyBitmap = null;

    private float[] facePoints = null;

    /**
     * While false, neither markers nor magnifier are drawn and touches go straight to the
     * superclass.
     */
    protected boolean editable = true;
    /**
     * Set by updateDisplayPoints, which setFacePoints calls; updateSourcePoints inverts it.
     */
    private Matrix pointMatrix = null;
    private float[] displayPoints = null;

    /**
     * Index of the point being dragged, or -1 when none; while set, onDraw stops refreshing
     * displayPoints from facePoints.
     */
    private int activeIndex = -1;
    protected MagnifierView magnifier = null;
    private FacePointChangeListener facePointListener = null;

    public void setOnFacePointChangeListener(FacePointChangeListener l) {
        this.facePointListener = l;
    }

    private void initResources() {
        if (circleBitmap == null) {
            circleBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            circleBitmap.eraseColor(0xff00ff00);
        }

        if (emptyBitmap == null)
            emptyBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

        if (magnifier == null) {
            magnifier = new MagnifierView(getContext());
            magnifier.setDisplayView(this);
            // Called from the constructor, before the view has a size, so the magnifier gets 0 by
            // 0 here and its real size later through onSizeChanged.
            magnifier.onSizeChanged(getWidth(), getHeight(), 0, 0);
            magnifier.setCircleResource(circleBitmap);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Keeps the caller's array rather than a copy and maps it to view coordinates at once; the
     * array holds x,y pairs.
     */
    public void setFacePoints(float[] points) {
        this.facePoints = points;
        this.displayPoints = new float[points.length];
        updateDisplayPoints();
    }

    /**
     * Converts the current display positions back into facePoints, then returns that same array.
     */
    public float[] getFacePoints() {
        updateSourcePoints();
        return facePoints;
    }

    /**
     * A press on a marker calls onPointSelected then onPointMoved. Release calls onPointReleased,
     * onPointsChanged and onPointMoved in that order. onPointMoved receives the raw touch position
     * in view coordinates.
     */
    public interface FacePointChangeListener {
        public void onPointMoved(float curX, float curY);

        public void onPointSelected(int index);

        /**
         * Gives the edited point data back to the listener.
         * 
         * @param resultPoints
         */
        public void onPointsChanged(float[] resultPoints);

        public void onPointReleased(int index);
    }

    public OutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Save and restore around the superclass draw keep any canvas transform it applies from
        // reaching the markers, which are already in view coordinates.
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();

        if (editable) {
            drawFacePoints(canvas);
            magnifier.drawMagnifier(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (magnifier != null)
            magnifier.onSizeChanged(w, h, oldw, oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawFacePoints(Canvas canvas) {
        if (displayPoints == null)
            return;
        // Outside a drag the display points are recomputed on each draw so markers follow pans and
        // zooms. During a drag this is skipped, so the moved point does not snap back to its stale
        // image position.
        if (activeIndex <= -1)
            updateDisplayPoints();
        int pointWidth = circleBitmap.getWidth();
        int pointHeight = circleBitmap.getHeight();
        // Markers are centered on their points, e.g. a point at (50,50) puts the bitmap's corner
        // at (45,45).
        float leftOffset = pointWidth / 2.0f;
        float topOffset = pointHeight / 2.0f;
        int length = displayPoints.length / 2;
        for (int i = 0; i < length; i++) {
            canvas.drawBitmap(circleBitmap, displayPoints[i * 2] - leftOffset,
                    displayPoints[i * 2 + 1] - topOffset, null);
        }
    }

    private void updateDisplayPoints() {
        try {
            // A fresh Matrix each time keeps postConcat from stacking onto the previous transform;
            // an exception is ignored and the markers keep their last positions.
            pointMatrix = new Matrix(imageState.getImageMatrix());
            pointMatrix.postConcat(displayMatrix);
            pointMatrix.mapPoints(displayPoints, facePoints);
        } catch (Exception e) {

        }
    }

    private void updateSourcePoints() {
        Matrix matrix = new Matrix();
        // The inverse overwrites facePoints in place for every point, not just the dragged one.
        pointMatrix.invert(matrix);
        matrix.mapPoints(facePoints, displayPoints);
    }

    private void releasePoint(int index) {
    }

    private Paint paint = null;

    @Override
    protected boolean handleTouch(MotionEvent event) {
        if (editable && displayPoints != null) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeIndex = findPointAt(event.getX(0), event.getY(0));
                if (activeIndex >= 0) {
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                    editable = false;
                    // The event is moved to the marker's center, so the magnifier receives the
                    // marker's position rather than the finger's.
                    event.setLocation(displayPoints[activeIndex * 2],
                            displayPoints[activeIndex * 2 + 1]);
                    magnifier.updateTouch(event);
                    editable = true;
                    if (facePointListener != null) {
                        facePointListener.onPointSelected(activeIndex);
                        facePointListener.onPointMoved(lastTouchX, lastTouchY);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeIndex >= 0) {
                    // The marker moves by the finger's change since the last event, e.g. from
                    // (100,100) to (103,98) shifts it 3 right and 2 up, keeping the
                    // finger-to-marker offset.
                    displayPoints[activeIndex * 2] += event.getX(0) - lastTouchX;
                    displayPoints[activeIndex * 2 + 1] += event.getY(0) - lastTouchY;
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                    event.setLocation(displayPoints[activeIndex * 2],
                            displayPoints[activeIndex * 2 + 1]);
                    magnifier.updateTouch(event);
                    if (facePointListener != null)
                        facePointListener.onPointMoved(lastTouchX, lastTouchY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (activeIndex >= 0) {
                    // All points return to image space before listeners are told, so
                    // onPointsChanged sees the edit.
                    updateSourcePoints();
                    releasePoint(activeIndex);
                    if (facePointListener != null) {
                        facePointListener.onPointReleased(activeIndex);
                        // The listener receives the image-space facePoints that were just updated.
                        facePointListener.onPointsChanged(facePoints);
                        facePointListener.onPointMoved(lastTouchX, lastTouchY);
                    }
                    event.setLocation(displayPoints[activeIndex * 2],
                            displayPoints[activeIndex * 2 + 1]);
                    magnifier.updateTouch(event);
                    // Clearing the index lets the next draw rebuild displayPoints from the updated
                    // facePoints.
                    activeIndex = -1;
                    return true;
                }
                break;
            }
        }
        // Touches that miss every marker, or come while not editable, fall through to the
        // superclass.
        return super.handleTouch(event);
    }

    /**
     * Finds the point closest to the given position among those whose marker
     * contains it.
     * 
     * @param x
     * @param y
     * @return the point index, or -1 if none
     */
    private int findPointAt(float x, float y) {
        // Squared distances are compared, so no square root is needed. Ties keep the lower index
        // because the test is strict.
        float minLen = Integer.MAX_VALUE;
        int selected = -1;
        int length = displayPoints.length / 2;
        for (int i = 0; i < length; i++) {
            // The hit box is the marker-sized square centered on the point, so a touch must be
            // within 5 pixels on each axis. Example: a touch at (50,50) hits points at (53,50) and
            // (48,51) with squared distances 9 and 5, and the second is chosen.
            RectF r = new RectF(displayPoints[i * 2] - circleBitmap.getWidth()
                    / 2.0f, displayPoints[i * 2 + 1] - circleBitmap.getHeight()
                    / 2.0f, displayPoints[i * 2] + circleBitmap.getWidth()
                    / 2.0f, displayPoints[i * 2 + 1] + circleBitmap.getHeight()
                    / 2.0f);
            if (r.contains(x, y)) {
                float temp = (displayPoints[i * 2] - x)
                        * (displayPoints[i * 2] - x)
                        + (displayPoints[i * 2 + 1] - y)
                        * (displayPoints[i * 2 + 1] - y);
                if (temp < minLen) {
                    selected = i;
                    minLen = temp;
                }
            }
        }
        return selected;
    }

}
