/*
 * Scroll view that reports every vertical scroll position to a registered callback; the callback
 * must be set with setCallback before any scrolling, because onScrollChanged calls it
 * unconditionally.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.melnetor.util.DensityUtil;

public class ShopContextScrollView extends ScrollView {

    private int lastScrollY;

    /**
     * Set to 180 dp in pixels by the one- and two-argument constructors; the three-argument
     * constructor leaves it 0.
     */
    private int topOffset;

    private ScrollCallback scrollCallback;

    public interface ScrollCallback {
        void onScrolled(int scrollY);
    }

    public ShopContextScrollView(Context context) {
        super(context);
        topOffset = DensityUtil.dpToPx(context, 180f);
    }

    public ShopContextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topOffset = DensityUtil.dpToPx(context, 180f);
    }

    public ShopContextScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    /**
     * Only resets lastScrollY to 0; scrolling itself is not changed.
     */
    public void setScrollEnable() {
        this.lastScrollY = 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        scrollCallback.onScrolled(y);
        this.lastScrollY = y;
    }

}
