package com.cydelor.watermark;

import static org.junit.Assert.assertArrayEquals;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatermarkUtilsTest {

    /** The matrix that a saved picture's watermark pass maps the picture's coordinates with. */
    @Test
    public void theMatrixLaysTheMarkOverItsRectAtTheBottomLeftOfThePicture() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        WatermarkItem mark = new WatermarkItem.Builder(R.drawable.water_editor, R.drawable.water_editor).build();
        Rect picture = new Rect(0, 0, 1000, 800);
        Rect rect = WatermarkUtils.computeRect(res, mark, picture, picture);
        // (2 * 1000 + 800) / 30 high, in the mark's 64:20 shape, its padding scaled alike
        assertArrayEquals(new int[] {69, 615, 366, 708}, new int[] {rect.left, rect.top, rect.right, rect.bottom});

        float[] corners = {rect.left / 1000f, rect.top / 800f, rect.right / 1000f, rect.bottom / 800f};
        WatermarkUtils.computeMatrix(res, mark, picture).mapPoints(corners);
        assertArrayEquals(new float[] {0, 0, 1, 1}, corners, 0.01f);
    }
}
