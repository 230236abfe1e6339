/*
 * Uses the horizontal bar style as its default style attribute. reset empties the bar by setting
 * progress to 0.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The download progress, 0 to 100, filling the preview's bottom bar.
 */
public class PreviewBottomProgressView extends ProgressBar {

    public PreviewBottomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void reset() {
        setProgress(0);
    }
}
