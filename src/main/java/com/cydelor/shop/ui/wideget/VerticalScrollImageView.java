/*
 * Draws a horizontal window of a bitmap stretched to the view's width and lets a vertical drag pan
 * that window up and down the image. srcRect selects which bitmap rows are shown and dstRect
 * always covers the whole view. A size change or a new bitmap recomputes the window, and each
 * touch move shifts it.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalScrollImageView extends View {

    private Bitmap bitmap = null;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float scrollOffset = 0;
    /**
     * Number of bitmap rows that fit the view at the scale that makes the bitmap's width match the
     * view's width.
     */
    private float scaledHeight = 0;
    private float lastTouchY = 0;

    private Rect srcRect = null;
    private RectF dstRect = null;

    public VerticalScrollImageView(Context context) {
        super(context);
        initRects();
    }

    public VerticalScrollImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalScrollImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRects();
    }

    private void initRects() {
        srcRect = new Rect();
        dstRect = new RectF();
    }

    public void setImageResource(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the current image kept; a new bitmap starts at its top.
        if (bitmap != null) {
            this.bitmap = bitmap;
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            scrollOffset = 0;
            updateSrcRect();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.setViewSize(w, h);
    }

    private void updateSrcRect() {
        // Waits until both the view and the bitmap have a size, so whichever of onSizeChanged or
        // setImageBitmap comes second fills in the rect.
        if (viewWidth == 0 || viewHeight == 0 || bitmapWidth == 0 || bitmapHeight == 0) {
            return;
        }

        // Keeps the view's aspect ratio in bitmap pixels using integer arithmetic; e.g. a 1080x540
        // view over a 720 px wide bitmap shows 540*720/1080 = 360 rows.
        scaledHeight = viewHeight * bitmapWidth / viewWidth;
        srcRect.set(0, (int) scrollOffset, bitmapWidth, (int) (scrollOffset + scaledHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    private void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        dstRect = new RectF(0, 0, viewWidth, viewHeight);

        updateSrcRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float deltaY = y - lastTouchY;
                // Dragging down (positive delta) lowers the offset, moving the window toward the
                // top of the image.
                scrollOffset -= deltaY;
                // The offset is kept within 0..bitmapHeight - scaledHeight so the window stays
                // inside the bitmap; a 1000 px tall bitmap with 360 visible rows allows offsets 0
                // to 640.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset > bitmapHeight - scaledHeight) {
                    scrollOffset = bitmapHeight - scaledHeight;
                }
                srcRect.set(0, (int) scrollOffset, bitmapWidth, (int) (scrollOffset + scaledHeight));
                lastTouchY = y;
                break;
            default:
                break;
        }
        invalidate();
        // Always consumes the event, so the view keeps receiving the rest of the gesture after
        // DOWN.
        return true;
    }
}
