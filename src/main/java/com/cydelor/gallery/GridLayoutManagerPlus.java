/*
 * Measures a grid from its items so it can report a content size when the parent does not fix one.
 * onMeasure measures each item through measureChild. That method borrows the view from the
 * recycler, measures it against the padding and its layout params, stores width and height plus
 * margins in the shared measuredSize array, and recycles the view. In a vertical grid the heights
 * of the items that start a row are added and the first item's width is used; a horizontal grid
 * does the reverse. An EXACTLY spec replaces the computed size on that axis.
 */
package com.cydelor.gallery;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class GridLayoutManagerPlus extends GridLayoutManager {

    /**
     * Scratch array filled by measureChild: index 0 is width and index 1 is height, margins
     * included.
     */
    private int[] measuredSize = new int[2];

    public GridLayoutManagerPlus(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManagerPlus(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int span = getSpanCount();
        for (int i = 0; i < count; i++) {
            // step is the number of items per row if all share item i's span size; integer
            // division gives 4 / 1 = 4 and 4 / 3 = 1. With span 4 and span size 1, items 0, 4 and
            // 8 start rows, so ten items 100 pixels tall give a height of 300.
            int step = span / getSpanSizeLookup().getSpanSize(i);
            // UNSPECIFIED mode places no limit from the parent, so each child measures to its own
            // layout params or content.
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            if (getOrientation() == HORIZONTAL) {
                if (i % step == 0) {
                    width += measuredSize[0];
                }
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                if (i % step == 0) {
                    height += measuredSize[1];
                }
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }
        // EXACTLY uses the spec size; AT_MOST and UNSPECIFIED keep the computed sum, and AT_MOST
        // does not clamp it to its size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Positions at or past the item count are skipped. Any exception while fetching or measuring
     * is printed and swallowed, so measuredDimension may still hold the previous item's values.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        if (position >= getItemCount()) {
            return;
        }
        View view = null;
        try {
            view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Returns the borrowed view to the recycler so layout can reuse it.
                recycler.recycleView(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
