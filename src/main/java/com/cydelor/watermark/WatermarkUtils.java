/*
 * Geometry helpers that size and place a watermark over an image. Each one sizes the mark from the
 * frame dimensions divided by the item's sizeRatio, keeps the resource's aspect ratio, and anchors
 * the mark near a corner. prefName and the thumb keys are shared string keys, and the adapter
 * opens its preferences under prefName.
 */
package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class WatermarkUtils {

    public static String prefName = "config_pref";

    public static String thumbKey1 = "key_watermark_new_thumb1";
    public static String thumbKey2 = "key_watermark_new_thumb2";
    public static String thumbKey3 = "key_watermark_new_thumb3";
    public static String thumbKey4 = "key_watermark_new_thumb4";
    public static String thumbKey5 = "key_watermark_new_thumb5";

    /**
     * Height is (2 × container width + container height) / sizeRatio. For example, a 1000×800
     * container, sizeRatio 30 and a 200×100 resource give height 93, width 186, scale 0.93, left
     * padding 13 and bottom padding 18. The rect then sits 18 above container.bottom and 13 right
     * of imageInfo.left.
     */
    public static Rect computeRect(Resources resources, WatermarkItem item, Rect containerInfo, Rect imageInfo){

        int newHeight = (int) ((containerInfo.width() * 2 + containerInfo.height()) / item.sizeRatio);
        // Multiplying before dividing keeps integer precision; a resource height of 0 would throw
        // ArithmeticException.
        int newWidth = newHeight * item.getWidth(resources) / item.getHeight(resources);

        int left = (int) (item.paddingLeft * (newWidth * 1.0f / item.getWidth(resources)));
        int bottom = (int) ( item.paddingBottom * (newWidth * 1.0f / item.getWidth(resources)));

        return new Rect(imageInfo.left + left,
                containerInfo.bottom - newHeight - bottom,
                newWidth + left + imageInfo.left,
                containerInfo.bottom - bottom);
    }

    public static Matrix computeMatrix(Resources resources, WatermarkItem item, Rect containerInfo){
        Matrix matrix = new Matrix();
        Rect targetRect = computeRect(resources, item, containerInfo, containerInfo);
        // Scale factors are container size over mark size; with the example rect above they are
        // 1000/186 ≈ 5.38 and 800/93 ≈ 8.60. The translation is applied after the scale.
        matrix.postScale(containerInfo.width() * 1.0f / targetRect.width(), containerInfo.height() * 1.0f / targetRect.height());
        matrix.postTranslate(targetRect.left * -1.0f / targetRect.width(), targetRect.top * -1.0f / targetRect.height());
        return matrix;
    }

    /**
     * Treats targetWidth as the frame height and scaleRatio × targetWidth as its width, then
     * places the mark in the bottom-right corner with a gap of a tenth of its width plus height.
     * For example, targetWidth 1000, scaleRatio 1.5, sizeRatio 30 and a 200×100 resource give
     * height 102, width 204, gap 30, left 1266 and top 868.
     */
    public static RectF computeRectF(int targetWidth, float scaleRatio, WatermarkItem item, Resources resources) {
        int scaleWidth = (int) (scaleRatio * targetWidth);
        int zoomWidth = item.getWidth(resources);
        int zoomHeight = item.getHeight(resources);
        int drawHeight = (int) ((scaleWidth * 2 + targetWidth) / (item.sizeRatio * 1.3f));
        int drawWidth = zoomWidth * drawHeight / zoomHeight;
        int gap = (drawWidth + drawHeight) / 10;
        int left = scaleWidth - drawWidth - gap;
        int top = targetWidth - drawHeight - gap;
        return new RectF(left, top, left + drawWidth, top + drawHeight);
    }

    public static RectF computeRectFInBounds(int targetWidth, float scaleRatio, WatermarkItem item, Resources resources, RectF bounds) {
        int imageWidth = item.getWidth(resources);
        int imageHeight = item.getHeight(resources);
        int zoomWidth, zoomHeight;
        // A ratio of at least 1 fits the image to the bounds' width, otherwise to their height, so
        // zoomWidth × zoomHeight is the image fitted in bounds with scaleRatio as width over
        // height.
        if (scaleRatio >= 1) {
            zoomWidth = (int) (bounds.width());
            zoomHeight = (int) (zoomWidth / scaleRatio);
        } else {
            zoomHeight = (int) bounds.height();
            zoomWidth = (int) (zoomHeight * scaleRatio);
        }
        int drawHeight = (int) ((zoomWidth * 2 + zoomHeight) / (item.sizeRatio * 1.3f));
        int drawWidth = imageWidth * drawHeight / imageHeight;
        int gap = (drawWidth + drawHeight) / 10;
        int left, top;
        // The mark goes to the bottom-right of the centred image: for wide images top comes from
        // the image's bottom edge when centred vertically in bounds, and for tall images left
        // comes from its right edge when centred horizontally. For example, 1080×1920 bounds at
        // top 0, scaleRatio 1.5, sizeRatio 25 and a 200×100 resource give a 1080×720 image, mark
        // height 88, width 176, gap 26, left 878 and top 1206.
        if (scaleRatio >= 1) {
            left = zoomWidth - drawWidth - gap;
            top = (int) ((zoomHeight + bounds.height()) / 2 - drawHeight - gap + bounds.top);
        } else {
            left = (int) ((zoomWidth + bounds.width()) / 2 - drawWidth - gap);
            top = (int) (zoomHeight - drawHeight - gap + bounds.top);
        }
        return new RectF(left, top, left + drawWidth, top + drawHeight);
    }

}
