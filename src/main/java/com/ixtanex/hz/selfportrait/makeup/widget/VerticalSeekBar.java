/*
 * Shows a standard seek bar turned on its side. The superclass still lays out and draws a
 * horizontal bar, while this class swaps width and height on resize, turns the canvas a quarter
 * turn clockwise before drawing, and converts vertical touches and D-pad keys into the horizontal
 * terms the superclass expects. Touch handling is done here, not by the superclass: each down,
 * move or up maps the finger's Y position to progress. A separate listener hears only when a
 * gesture starts and stops. The sizes kept by onMeasure feed the shift in onDraw.
 */
package com.ixtanex.hz.selfportrait.makeup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

import com.melnetor.util.LogUtil;

/**
 * <p>
 * 竖直方向的SeekBar，通过旋转画布绘制
 * </p>
 */
public class VerticalSeekBar extends AbsSeekBar {
    private Drawable thumbDrawable;
    
    /**
     * Sizes taken straight from the last measure specs; measuredWidth sets how far onDraw shifts
     * the rotated canvas.
     */
    private int measuredHeight;
    
    private int measuredWidth;
    
    private OnSeekBarChangeListener listener;
    
    /**
     * Only start and stop are reported; progress is not passed, but callers can read getProgress
     * from the seekBar argument.
     */
    public interface OnSeekBarChangeListener {
        
        /**
         * Notification that the user has started a touch gesture.
         * 
         * @param seekBar
         *            The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(VerticalSeekBar seekBar);
        
        /**
         * Notification that the user has finished a touch gesture.
         * 
         * @param seekBar
         *            The SeekBar in which the touch gesture ended
         */
        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
    
    public VerticalSeekBar(Context context) {
        this(context, null);
    }
    
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }
    
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Only one listener is held; a new call replaces the old one, and null turns notifications
     * off.
     */
    public void setOnSeekBarChangeListener(
            VerticalSeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }
    
    void notifyStartTracking() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }
    
    void notifyStopTracking() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
    
    @Override
    protected void onDraw(Canvas c) {
        LogUtil.logVerbose("6","onDraw==>height"+measuredHeight);
        c.rotate(90);// 画布顺时针旋转90度
        c.translate(0, -measuredWidth);// 沿y轴平移负的宽度，使内容回到可见区域
        // A point (x, y) of the horizontal drawing ends up at (measuredWidth - y, x), so the
        // track's length runs down the view with progress 0 at the top. Example: width 40, the
        // bar's row y=0 lands at x=40 and y=40 lands at x=0.
        super.onDraw(c);
    }
    
    /**
     * Ignores the spec modes and the superclass measure, so the drawables' own sizes play no part.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        LogUtil.logVerbose("6"
                ,"onMeasure==>height,,width"+measuredHeight+"     "+measuredWidth);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    
    @Override
    public void setThumb(Drawable thumb) {
        thumbDrawable = thumb;
        super.setThumb(thumb);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtil.logVerbose("6",
                "onSizeChanged==>w,,h,,oldw,,oldh"+w+"     "+h+"     "+oldw+"     "+oldh);
        // h and w are passed swapped so the superclass sizes its track and thumb for a bar as long
        // as this view is tall. Example: a 40×300 view is laid out by AbsSeekBar as 300 wide and
        // 40 high.
        super.onSizeChanged(h, w, oldw, oldh);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the gesture can go to other views.
        if (!isEnabled()) {
            return false;
        }
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // The start callback fires before the first progress change, so the listener sees
                // the start first.
                notifyStartTracking();
                trackTouchEvent(event);
                break;
            
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                // Once the finger moves, the parent is asked not to take over the gesture, for
                // example a scrolling container.
                disallowParentIntercept();
                break;
            case MotionEvent.ACTION_UP:
                // The final position is applied before the stop callback, so the listener reads
                // the last progress.
                trackTouchEvent(event);
                notifyStopTracking();
                setPressed(false);
                break;
            
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the current progress and ignores the event's position.
                notifyStopTracking();
                setPressed(false);
                break;
        }
        // Returning true while enabled keeps the rest of the gesture coming to this view.
        return true;
    }
    
    /**
     * Maps raw Y from the unrotated touch event linearly between the padding edges to 0..getMax().
     * Positions on or past the padding clamp to 0 or to max.
     */
    private void trackTouchEvent(MotionEvent event) {
        final float progress;
        final int height = getHeight();
        LogUtil.logVerbose("6", "trackTouchEvent==>Height"+height);
        final int available = height - getPaddingBottom() - getPaddingTop();
        LogUtil.logVerbose("6", "available==>available"+available);
        int Y = (int) event.getY();
        LogUtil.logVerbose("6", "trackTouchEvent==>Y"+Y);
        if (Y >= height - getPaddingBottom()) {
            progress = 1;
        } else if (Y <= getPaddingTop()) {
            progress = 0;
        } else {
            // Example: height 300, padding 10 top and bottom, max 100, Y=150 gives available 280
            // and (150-10)/280 = 0.5, so progress 50.
            progress = (float) (Y - getPaddingTop()) / available;
        }
        float progess2 = progress * getMax();
        LogUtil.logVerbose("6","progress==>progress=="+progess2);
        // The cast truncates, so 49.9 becomes 49.
        this.setProgress((int) progess2);
    }
    
    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
    
    /**
     * Rotates D-pad keys a quarter turn so the superclass's horizontal key handling applies: up
     * becomes right, down becomes left, left becomes down, right becomes up. Other keys pass
     * through as is.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyEvent rotatedEvent;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    rotatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    rotatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    rotatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    rotatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DPAD_UP);
                    break;
                default:
                    rotatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN, event
                            .getKeyCode());
            }
            // The new event goes to this view's onKeyDown and carries only action and key code, so
            // the original's repeat count and meta state are dropped.
            return rotatedEvent.dispatch(this);
        }
        // Key releases and other actions are not handled and return false.
        return false;
    }
}
