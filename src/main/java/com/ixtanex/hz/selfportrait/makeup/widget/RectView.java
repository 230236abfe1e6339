/*
 * Draws a set of rectangles as blue two-pixel outlines on top of whatever the base view paints.
 * The rectangles sit in one array that callers reach through getRects. Only the first rectCount
 * entries are drawn, and rectCount starts at zero.
 */
package com.ixtanex.hz.selfportrait.makeup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RectView extends View {
    final int minRectCount = 1;

    final int maxRectCount = 10;

    /**
     * Number of leading entries in rects that onDraw strokes; it must not exceed rects.length,
     * which starts at minRectCount (1).
     */
    int rectCount;

    Rect[] rects;

    Point startPoint;

    Point[] points;

    int selectedIndex;

    private Paint redPaint;

    private Paint bluePaint;

    /**
     * This constructor leaves rects, the paints and rectCount unset; with rectCount at 0, onDraw
     * strokes nothing.
     */
    public RectView(Context context) {
        super(context);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        rectCount = 0;
        rects = new Rect[minRectCount];
        startPoint = new Point();
        points = new Point[3];
        // -1 is the value selectedIndex is reset to.
        resetSelection();

        this.redPaint = new Paint();
        this.redPaint.setColor(Color.RED);
        this.redPaint.setStyle(Paint.Style.STROKE);
        this.redPaint.setStrokeWidth(2.0f);

        this.bluePaint = new Paint();
        this.bluePaint.setColor(Color.BLUE);
        this.bluePaint.setStyle(Paint.Style.STROKE);
        this.bluePaint.setStrokeWidth(2.0f);
    }

    public RectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void resetSelection() {
        this.selectedIndex = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i;
        // Entries at index rectCount and above are skipped, so the array may hold empty slots.
        if (rectCount > 0) {
            for (i = 0; i < rectCount; i++) {
                canvas.drawRect(rects[i], bluePaint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Returns the view's own array, so writing into it changes what later draws stroke.
     */
    public Rect[] getRects() {
        return rects;
    }
}
