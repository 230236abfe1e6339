/*
 * Lets a scroll view take over a drag once the finger moves vertically past the system touch slop,
 * on Lollipop and later, so its children stop receiving that gesture. The decision depends only on
 * vertical travel.
 */
package com.cydelor.share.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ShareScrollView extends ScrollView {
    /**
     * Minimum travel in pixels, scaled for density, before a move counts as a drag.
     */
    private int touchSlop;
    private int downX;
    private int downY;

    public ShareScrollView(Context context) {
        super(context);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public ShareScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public ShareScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the reference point fixed while the content scrolls.
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // Example with a 24 px slop: going from y 500 to 530 is 30 px, so the gesture is
                // taken; the super call still runs so ScrollView tracks the move.
                if (Math.abs(moveY-downY) > touchSlop && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    super.onInterceptTouchEvent(ev);
                    return true;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
