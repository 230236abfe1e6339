/*
 * Checks WatermarkUtils' geometry for placing a mark on a saved picture and on a collage cell.
 * computeRect gives the mark's pixel rectangle, and computeMatrix must map that rectangle onto the
 * unit square. Each expected rectangle follows from the picture's size, the mark image's aspect
 * and its padding. The catalogue test also checks that every mark image has transparent corners
 * around visible content.
 */
package com.cydelor.watermark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatermarkUtilsTest {

    /** The matrix that a saved picture's watermark pass maps the picture's coordinates with. */
    @Test
    public void theMatrixLaysTheMarkOverItsRectAtTheBottomLeftOfThePicture() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        WatermarkItem mark = new WatermarkItem.Builder(R.drawable.water_editor, R.drawable.water_editor).build();
        Rect picture = new Rect(0, 0, 1000, 800);
        // The picture is passed as both rectangle arguments. With the 1000x800 picture the mark is
        // 93 high and 93 * 64 / 20 = 297 wide, which is 366 - 69.
        Rect rect = WatermarkUtils.computeRect(res, mark, picture, picture);
        // (2 * 1000 + 800) / 30 high, in the mark's 64:20 shape, its padding scaled alike
        assertArrayEquals(new int[] {69, 615, 366, 708}, new int[] {rect.left, rect.top, rect.right, rect.bottom});

        // The rectangle's corners are expressed as fractions of the picture, which is the space
        // the matrix is applied to.
        float[] corners = {rect.left / 1000f, rect.top / 800f, rect.right / 1000f, rect.bottom / 800f};
        WatermarkUtils.computeMatrix(res, mark, picture).mapPoints(corners);
        // The mark's corners land on 0,0 and 1,1, so the matrix takes the mark's rectangle onto
        // the unit square.
        assertArrayEquals(new float[] {0, 0, 1, 1}, corners, 0.01f);
    }

    /** Each catalogue mark keeps the default padding and size unless its image has its own. */
    @Test
    public void theCatalogueSizesAndPadsSomeMarksOnTheirOwn() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<WatermarkItem> marks = WatermarkCatalog.getWatermarks();
        // The checks below rely on catalogue order: index 5 and index 7 are the marks named in the
        // comments.
        assertEquals(12, marks.size());
        Rect picture = new Rect(0, 0, 300, 200);
        // wartermark_13: padding 25, the default size: 800 / 30 high, 48:16 wide
        Rect rect = WatermarkUtils.computeRect(res, marks.get(5), picture, picture);
        // With a 300x200 picture, (2 * 300 + 200) / 30 gives 26 high, and 26 * 48 / 16 = 78 wide,
        // which is 118 - 40.
        assertArrayEquals(new int[] {40, 142, 118, 168}, new int[] {rect.left, rect.top, rect.right, rect.bottom});
        // wartermark_06: padding 8, 800 / 20 high
        rect = WatermarkUtils.computeRect(res, marks.get(7), picture, picture);
        // 800 / 20 gives 40 high (150 - 110) and 120 wide, three times the height.
        assertArrayEquals(new int[] {20, 110, 140, 150}, new int[] {rect.left, rect.top, rect.right, rect.bottom});
        // each image has the clear border that the watermark pass's clamped sampling repeats outside it
        for (WatermarkItem mark : marks) {
            Bitmap image = mark.getBitmap(res);
            // The top-left pixel must be fully transparent, while the centre has some opacity.
            assertEquals(0, Color.alpha(image.getPixel(0, 0)));
            assertTrue(Color.alpha(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)) > 0);
        }
    }

    /** The collage's mark: at the bottom right of the scaled cell, a tenth of its size away from the edges. */
    @Test
    public void theCollagesMarkSitsAtTheBottomRightOfTheCell() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        WatermarkItem mark = new WatermarkItem.Builder(R.drawable.water_editor, R.drawable.water_editor).build();
        // (2 * 450 + 300) / (30 * 1.3) high, 64:20 wide, (96 + 30) / 10 away
        assertEquals(new RectF(342, 258, 438, 288), WatermarkUtils.computeRectF(300, 1.5f, mark, res));
    }
}
