/*
 * Custom View that draws a collage through a CollageLayout engine and also acts as that engine's
 * listener. setCollageItem creates the engine lazily; the layout region is recomputed from the
 * view size whenever the size, template or bitmaps change, and until the first onSizeChanged the
 * size is zero and layout is deferred. Drawing fills the parts of the view outside the engine's
 * region with light grey, then lets the engine draw. Touches go to the engine, engine callbacks
 * are forwarded to the CellListener, and exportBitmap renders a square image 1440 pixels wide.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.DensityUtil;
import com.cydelor.collage2.CollageTemplate;

public class CollageView extends View implements CollageLayout.CollageListener {
    /**
     * Zero until onSizeChanged runs; layout is skipped while both are zero.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private CollageLayout engine = null;
    private Paint paint = new Paint();
    private CellListener listener = null;

    public CollageView(Context context) {
        super(context);
        initPaint();
    }

    public CollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        int color = Color.parseColor("#e7e7e7");
        paint.setColor(color);
    }

    /**
     * Returns true only when the template differs from the current one; the same template is just
     * redrawn, keeping its cell bitmaps and layout.
     */
    public boolean setCollageItem(CollageTemplate i) {
        if (engine != null) {
            engine.setListener(null);
        }
        if (engine == null) {
            engine = new CollageLayout();
        }
        engine.setListener(this);
        boolean exist = engine.isCurrentTemplate(i);
        if (exist) {
            postInvalidate();
        } else {
            // only a new template's covers and overlays go; the current one keeps drawing its own
            engine.recycle2();
            engine.setTemplate(i);
            // The || means layout runs as soon as either dimension is known.
            if(viewWidth != 0 || viewHeight != 0){
                engine.layoutRegion(new RectF(0, 0, viewWidth, viewHeight));
            }
            postInvalidate();
        }
        return !exist;
    }

    /**
     * engine is not null-checked here or in the other setImage methods, so setCollageItem must
     * have been called first.
     */
    public void setImage(Bitmap b, int idx) {
        setImage(b, idx, true);
    }

    public void setImage(Bitmap b, int idx, boolean refresh) {
        engine.setCellBitmap(b, idx, false);
        if (refresh) {
            postInvalidate();
        }
    }

    /**
     * Differs from setImage only by passing true as the engine's last argument and by always
     * redrawing.
     */
    public void setImageAt(Bitmap b, int idx) {
        engine.setCellBitmap(b, idx, true);
        postInvalidate();
    }

    /**
     * Replacing every bitmap needs a fresh layout over the current view size before redrawing.
     */
    public void setImage(Bitmap[] imgs) {
        engine.setBitmaps(imgs);
        if(viewWidth != 0 || viewHeight != 0){
            engine.layoutRegion(new RectF(0, 0, viewWidth, viewHeight));
        }
        postInvalidate();
    }

    /**
     * Size is stored even without an engine, so a later setCollageItem can lay out at once.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("collage", "onSizeChanged wxh=" + w + "x" + h);
        viewWidth = w;
        viewHeight = h;
        if (engine != null) {
            engine.layoutRegion(new RectF(0, 0, viewWidth, viewHeight));
            postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (engine != null) {
            RectF rect = engine.getRegion();
            drawBackground(canvas, rect);
            engine.draw2(canvas);
        }
    }

    /**
     * If the region starts right of x=0 it is narrower than the view and bars are filled left and
     * right; otherwise bars are filled above and below. Example: view 1080x1920, region
     * (0,420,1080,1500) fills 0 to 420 and 1500 to 1920 across the full width.
     */
    private void drawBackground(Canvas canvas, RectF region) {
        // A region under one pixel wide or high gets no background.
        if (engine == null || region == null || region.width() < 1 || region.height() < 1) {
            return;
        }
        if (region.left > 0) {
            canvas.drawRect(0, 0, region.left, viewHeight, paint);
            canvas.drawRect(region.right, 0, viewWidth, viewHeight, paint);
        } else {
            canvas.drawRect(0, 0, viewWidth, region.top, paint);
            canvas.drawRect(0, region.bottom, viewWidth, viewHeight, paint);
        }
    }

    /**
     * Always returns true, so this view keeps receiving the gesture's events even when no engine
     * exists.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (engine != null) {
            engine.handleTouch(event);
            postInvalidate();
        }
        return true;
    }

    /**
     * Returns whatever the engine reports, or false without an engine.
     */
    public boolean rotateItem(int angle) {
        boolean rotated = false;
        if (engine != null) {
            rotated = engine.rotateActiveCell(angle);
            postInvalidate();
        }
        return rotated;
    }

    public int getRotate() {
        if (engine == null) {
            return 0;
        }
        return engine.getActiveRotation();
    }

    /**
     * Anything that is not a CellListener is ignored and the previous listener is kept.
     */
    public void setOnCellListener(Object l) {
        if (l instanceof CellListener) {
            this.listener = ((CellListener) l);
        }
    }

    @Override
    public void onCellSelected(int index) {
        if (listener != null) {
            listener.onCellSelected(index);
        }
    }

    /**
     * Engine taps reach the listener as onCropChanged with the same arguments.
     */
    @Override
    public void onTap(boolean inside, RectF activeRegion) {
        if (listener != null) {
            listener.onCropChanged(inside, activeRegion);
        }
    }

    @Override
    public void onLongPress2() {
        postInvalidate();
    }

    /**
     * Converts the engine's border width from dp to pixels; zero stays zero without calling
     * DensityUtil.
     */
    @Override
    public float getBorderWidth(float b) {
        if (b != 0) {
            return DensityUtil.dpToPx(getContext(), b);
        } else {
            return 0f;
        }
    }

    @Override
    public void onEditChanged(boolean edit) {
        if (listener != null) {
            listener.onModeChanged(edit);
        }
    }

    @Override
    public void onCellSwapped(int cellA, int cellB) {
        if (listener != null) {
            listener.onCellSwapped(cellA, cellB);
        }
    }

    /**
     * Redraws even when no engine exists.
     */
    public void setBounder(int cellIndex) {
        if (engine != null) {
            engine.setHighlightIndex(cellIndex);
        }
        postInvalidate();
    }

    /**
     * After this engine is null; the next setCollageItem builds a fresh one.
     */
    public void release() {
        if (engine != null) {
            engine.recycle2();
            engine = null;
        }
    }
    /**
     * Needs a measured view because the scale divides by viewWidth. Example: view 720x960 gives
     * ratio 2, so the first bitmap is 1440x1920 and the result is 1440x1440.
     */
    public Bitmap exportBitmap() {
        Bitmap bitmap = null;
        final int maxSide = 1440;
        if (engine != null) {
            try {
                float ratio = maxSide * 1.0f / viewWidth;
                Matrix mOutputMatrix = new Matrix();
                mOutputMatrix.setScale(ratio, ratio);
                int nWidth, nHeight;
                nWidth = maxSide;
                nHeight = (int) (ratio * viewHeight);
                Bitmap collage1 = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(collage1);
                canvas1.concat(mOutputMatrix);
                canvas1.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                // The white fill makes transparent areas export as white.
                canvas1.drawColor(Color.WHITE);
                engine.drawCollage(canvas1, true);
                // The result is square: maxSide on both sides, whatever the view's aspect.
                Bitmap collage2 = Bitmap.createBitmap(nWidth, nWidth, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(collage2);
                canvas2.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas2.drawColor(Color.WHITE);
                RectF rect = new RectF(engine.getBoundsRect());
                RectF dest = new RectF();
                mOutputMatrix.mapRect(dest, rect);

                RectF dest2 = new RectF(0, 0, engine.getWidth(),
                        engine.getHeight());
                mOutputMatrix.mapRect(dest2);

                // The engine bounds, scaled by the same matrix, are truncated to integers and used
                // as the source rectangle, then stretched onto the scaled engine width and height.
                canvas2.drawBitmap(collage1, new Rect((int) dest.left,
                                (int) dest.top, (int) dest.right, (int) dest.bottom),
                        dest2, null);
                bitmap = collage2;

                if (collage1 != null && !collage1.isRecycled()) {
                    collage1.recycle();
                }
            }catch (OutOfMemoryError e){
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Ends any touch in progress in the engine, then redraws.
     */
    public void clearCollage(){
        if(engine != null) {
            engine.finishTouch();
        }
        postInvalidate();
    }

    /**
     * Receives cell selection, crop, edit-mode and swap events forwarded from the engine.
     */
    public static interface CellListener {
        void onCellSelected(int index);

        void onCropChanged(boolean area, RectF activeRegion);

        void onModeChanged(boolean edit);

        void onCellSwapped(int a, int b);

    }

}
