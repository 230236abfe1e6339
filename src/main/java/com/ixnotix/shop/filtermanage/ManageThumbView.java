/*
 * An image view that fills the size set on it, scaling the picture evenly and cropping its edges
 * to keep its proportions.
 */
package com.ixnotix.shop.filtermanage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A filter's thumbnail in the filter manager, cropped to the size it is given.
 */
public class ManageThumbView extends ImageView {

    public ManageThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setWidth(int width) {
        // Needs layout params already on the view, as after inflation or adding it to a parent;
        // setting them again requests a new layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
