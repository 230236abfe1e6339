/*
 * ScrollView that never scrolls by itself to bring a child rectangle into view, such as a newly
 * focused child, because the delta it reports for that is always 0; user scrolling is unaffected.
 */
package com.ixnotix.beautycontest.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OrzScrollView extends ScrollView {

    public OrzScrollView(Context context) {
        super(context);
    }

    public OrzScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrzScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

}
