/*
 * Records the area each draw covers, so a test can ask which colour a point shows. Every draw goes
 * through add, which stores a snapshot of the current matrix, inverted, and of the current clip.
 * save, saveLayer and restore keep a stack of matrix-and-clip pairs. Only saveLayer bounds narrow
 * the clip. colourAt walks the recorded shapes from newest to oldest and maps the point into each
 * shape's own draw coordinates. It returns the first solid colour it finds; a bitmap is sampled
 * pixel by pixel, so its transparent parts let earlier draws show through.
 */
package com.cydelor.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A canvas that keeps, instead of pixels, what each draw covers: bitmaps through the matrix and
 * layer bounds in force, filled and stroked rects, and upright lines. It tells the colour that a
 * point shows, as Robolectric's legacy graphics, which draw no pixels, can't.
 */
public class CanvasRecorder extends Canvas {
    /**
     * A rect far larger than any view, used as the starting clip and as the area that drawColor
     * fills; a point beyond ±1e6 falls outside it.
     */
    private static final RectF ALL = new RectF(-1e6f, -1e6f, 1e6f, 1e6f);

    /**
     * One recorded draw. outer is the covered rect in draw coordinates and inner is the hole
     * inside a stroke, null for fills. clip is in canvas coordinates, and a null bitmap means a
     * flat colour fill.
     */
    private static class Shape {
        final Matrix inverse = new Matrix();
        RectF clip, outer, inner;
        Bitmap bitmap;
        Rect src;
        int colour;
    }

    private final List<Shape> shapes = new ArrayList<>();
    /**
     * Stack of {Matrix, RectF} pairs pushed by save; its size plus one is the save count, so a
     * fresh canvas reports 1.
     */
    private final Deque<Object[]> saved = new ArrayDeque<>();
    /**
     * Maps draw coordinates to canvas coordinates; restore replaces the object rather than
     * changing it.
     */
    private Matrix matrix = new Matrix();
    /**
     * Kept in canvas coordinates; only saveLayer narrows it.
     */
    private RectF clip = new RectF(ALL);

    /** What the view draws. */
    public static CanvasRecorder of(View view) {
        CanvasRecorder canvas = new CanvasRecorder();
        view.draw(canvas);
        return canvas;
    }

    /** The colour at the point: that of the last draw that covers it with no clear pixel, 0 for none. */
    public int colourAt(float x, float y) {
        // Newest first, so a later draw hides the earlier ones beneath it.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Shape shape = shapes.get(i);
            float[] p = {x, y};
            // The mapped point is tested against outer and inner, which are in draw coordinates,
            // while the clip test uses the raw x and y because the clip was stored in canvas
            // coordinates.
            shape.inverse.mapPoints(p);
            if (!shape.clip.contains(x, y) || !shape.outer.contains(p[0], p[1])
                    || shape.inner != null && shape.inner.contains(p[0], p[1])) {
                continue;
            }
            if (shape.bitmap == null) {
                return shape.colour;
            }
            // A null src means the whole bitmap. For example, a 10x10 bitmap drawn to outer
            // (0,0,20,20) and sampled at (15,5) reads pixel (7,2): 15/20*10 = 7.5 and 5/20*10 =
            // 2.5, each truncated.
            Rect src = shape.src != null ? shape.src : new Rect(0, 0, shape.bitmap.getWidth(), shape.bitmap.getHeight());
            int colour = shape.bitmap.getPixel(
                    src.left + (int) ((p[0] - shape.outer.left) / shape.outer.width() * src.width()),
                    src.top + (int) ((p[1] - shape.outer.top) / shape.outer.height() * src.height()));
            // A fully transparent pixel falls through to the draws below it.
            if (Color.alpha(colour) != 0) {
                return colour;
            }
        }
        return 0;
    }

    private void add(RectF rect, Bitmap bitmap, Rect src, int colour, float stroke) {
        Shape shape = new Shape();
        matrix.invert(shape.inverse);
        // Copied, so that later narrowing of the clip or a restore can't change a shape already
        // recorded.
        shape.clip = new RectF(clip);
        shape.outer = new RectF(rect);
        // A stroke is centred on the rect's edges, so only the band between outer and inner
        // counts. With rect (0,0,10,10) and stroke 2, outer is (-1,-1,11,11) and inner is
        // (1,1,9,9).
        if (stroke > 0) {
            shape.outer.inset(-stroke / 2, -stroke / 2);
            shape.inner = new RectF(rect);
            shape.inner.inset(stroke / 2, stroke / 2);
        }
        shape.bitmap = bitmap;
        shape.src = src;
        shape.colour = colour;
        shapes.add(shape);
    }

    @Override
    public int save() {
        // Copies are pushed, so a later concat or translate doesn't reach the saved state.
        saved.push(new Object[] {new Matrix(matrix), new RectF(clip)});
        // Returns the new stack size, which is the save count before this push, so restoreToCount
        // with it undoes exactly this save.
        return saved.size();
    }

    @Override
    public int saveLayer(RectF bounds, Paint paint, int flags) {
        return saveLayer(bounds, paint);
    }

    @Override
    public int saveLayer(RectF bounds, Paint paint) {
        int count = save();
        RectF layer = new RectF(bounds);
        // The layer bounds are given in draw coordinates and are mapped to canvas coordinates to
        // match the clip; under a rotation the result is the bounding box.
        matrix.mapRect(layer);
        // RectF.intersect leaves the clip unchanged when nothing overlaps, so the clip is emptied
        // here instead; an empty clip contains no point. The paint is not read.
        if (!clip.intersect(layer)) {
            clip.setEmpty();
        }
        return count;
    }

    @Override
    public void restore() {
        Object[] state = saved.pop();
        matrix = (Matrix) state[0];
        clip = (RectF) state[1];
    }

    @Override
    public void restoreToCount(int count) {
        // Pops until count - 1 entries remain; a count of 1 empties the stack.
        while (saved.size() >= count) {
            restore();
        }
    }

    @Override
    public int getSaveCount() {
        return saved.size() + 1;
    }

    @Override
    public void concat(Matrix m) {
        // preConcat applies m before the current transform, as Canvas.concat does.
        matrix.preConcat(m);
    }

    @Override
    public void translate(float dx, float dy) {
        matrix.preTranslate(dx, dy);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        add(dst, bitmap, src, 0, 0);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        add(new RectF(dst), bitmap, src, 0, 0);
    }

    /** A fully clear paint draws nothing. */
    @Override
    public void drawBitmap(Bitmap bitmap, Matrix m, Paint paint) {
        if (paint != null && paint.getAlpha() == 0) {
            return;
        }
        // The bitmap's matrix is applied between save and restore, so it affects only this draw.
        save();
        concat(m);
        drawBitmap(bitmap, 0, 0, paint);
        restore();
    }

    @Override
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        add(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()), bitmap, null, 0, 0);
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        // Only a STROKE style records a stroke width; FILL and FILL_AND_STROKE cover the whole
        // rect.
        add(new RectF(left, top, right, bottom), null, null, paint.getColor(),
                paint.getStyle() == Paint.Style.STROKE ? paint.getStrokeWidth() : 0);
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    @Override
    public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
        float half = paint.getStrokeWidth() / 2;
        // A line is recorded as its bounding box, widened by half the stroke width on every side,
        // so it matches the real line only when the line is horizontal or vertical. For
        // (0,5)-(10,5) at width 2 the box is (-1,4,11,6).
        add(new RectF(Math.min(x0, x1) - half, Math.min(y0, y1) - half, Math.max(x0, x1) + half,
                Math.max(y0, y1) + half), null, null, paint.getColor(), 0);
    }

    @Override
    public void drawColor(int colour) {
        // Fills everything, but is still limited by the clip in force.
        add(ALL, null, null, colour, 0);
    }
}
