/*
 * Immutable description of one watermark, holding its full-size and thumbnail resources plus the
 * paddings and size ratio used when placing it. Instances come from the nested Builder, which
 * starts from fixed defaults and lets the catalog override each value. Width and height are read
 * from the resource's bounds on every call, and equality looks only at the two resource ids.
 */
package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WatermarkItem {

    public final int resId;
    public final int thumbId;

    public final int paddingLeft;
    public final int paddingBottom;
    public final float sizeRatio;

    private WatermarkItem(int resId, int thumbId, int paddingLeft, int paddingBottom, float sizeRatio){
        this.resId = resId;
        this.thumbId = thumbId;

        this.paddingLeft = paddingLeft;
        this.paddingBottom = paddingBottom;
        this.sizeRatio = sizeRatio;
    }

    /**
     * inJustDecodeBounds makes decodeResource fill only the dimensions without allocating pixels;
     * nothing is cached, so each call decodes the header again.
     */
    public int getWidth(Resources resources){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        return options.outWidth;
    }

    public int getHeight(Resources resources){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        return options.outHeight;
    }

    /**
     * Decodes the full bitmap each time, so every call returns a new Bitmap.
     */
    public Bitmap getBitmap(Resources resources){
        return BitmapFactory.decodeResource(resources, resId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WatermarkItem atom = (WatermarkItem) o;
        // Paddings and sizeRatio are ignored, so two items with the same resources but different
        // layout values are equal.
        return resId == atom.resId && thumbId == atom.thumbId;
    }

    @Override
    public int hashCode() {
        // Combines the same two ids that equals compares, so equal items always share a hash code.
        return resId * 31 + thumbId;
    }


    public static class Builder{

        private int resId;
        private int thumbId;

        /**
         * Defaults used for any value the catalog does not override.
         */
        private int paddingLeft = 15;
        private int paddingBottom = 20;
        private float sizeRatio = 30;

        public Builder(int resId, int thumbId){
            this.resId = resId;
            this.thumbId = thumbId;
        }

        public Builder setPaddingLeft(int padding){
            this.paddingLeft = padding;
            return this;
        }

        public Builder setPaddingBottom(int padding){
            this.paddingBottom = padding;
            return this;
        }

        public Builder setSizeRatio(float ratio){
            this.sizeRatio = ratio;
            return this;
        }

        public WatermarkItem build(){
            return new WatermarkItem(resId, thumbId, paddingLeft, paddingBottom, sizeRatio);
        }

    }

}
