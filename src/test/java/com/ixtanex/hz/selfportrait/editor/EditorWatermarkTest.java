/*
 * Drives the editor end to end: a 300x200 photo is opened through EditorActivityTest's helpers,
 * the watermark chooser moves its selection mark from row 0 to row 7, the list is closed, and a
 * confirmed soften panel makes the editor save and start the share screen. The saved file is read
 * back from the started intent's shareImagePath extra and probed around the rectangle
 * WatermarkUtils.computeRect gives for catalogue entry 7. The chooser's row positions and the
 * catalogue's indexes must therefore be the same list.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydelor.watermark.WatermarkCatalog;
import com.cydelor.watermark.WatermarkUtils;
import com.melnetor.faceeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watermark chooser that the editor's watermark entry opens, and the save that carries its pick.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorWatermarkTest {

    @Test
    public void theWatermarkPickedIsTheOneTheSaveDrawsWhereWatermarkUtilsPlacesIt() throws Exception {
        EditorActivityTest editorTest = new EditorActivityTest();
        // The test borrows EditorActivityTest's setup instead of extending it, so setUp has to be
        // run by hand before open.
        editorTest.setUp();
        EditorActivity editor = editorTest.open(EditorActivityTest.photo(300, 200));
        editor.findViewById(R.id.editor_entry_watermark).performClick();
        // Clicks post their work, so the looper is idled to let the chooser lay out its rows
        // before they are looked up.
        EditorActivityTest.idle();
        RecyclerView marks = (RecyclerView) editor.findViewById(R.id.rv_watermark);
        // Row 0 starts selected, which gives the later GONE check something to contrast with.
        assertEquals(View.VISIBLE, row(marks, 0).findViewById(R.id.iv_watermark_selected).getVisibility());
        row(marks, 7).findViewById(R.id.iv_watermark_thumb).performClick();
        EditorActivityTest.idle();
        assertEquals(View.GONE, row(marks, 0).findViewById(R.id.iv_watermark_selected).getVisibility());
        assertEquals(View.VISIBLE, row(marks, 7).findViewById(R.id.iv_watermark_selected).getVisibility());
        // iv_down only hides the list, and the pick has to survive that close for the save to draw
        // it.
        editor.findViewById(R.id.iv_down).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.editor_watermark_list).getVisibility());

        // Any confirmed panel leads to the save; the soften panel is only the route to it here.
        EditorViewBase panel = EditorActivityTest.openPanel(editor, R.id.editor_entry_soften);
        panel.findViewById(R.id.editor_button_confirm).performClick();
        EditorActivityTest.idle();

        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("shareImagePath"));
        Rect photo = new Rect(0, 0, 300, 200);
        // The photo and view rectangles are both the full 300x200 bitmap, so the result is in the
        // saved image's own pixel coordinates.
        Rect mark = WatermarkUtils.computeRect(editor.getResources(), WatermarkCatalog.getWatermarks().get(7), photo, photo);
        // wartermark_06's colour inside its place and clear border, the photo's around it (the save is a JPEG)
        assertColor(0x5e35b1, saved.getPixel(mark.left + mark.width() / 4, mark.top + mark.height() / 4));
        assertColor(0x5e35b1, saved.getPixel(mark.right - mark.width() / 4, mark.bottom - mark.height() / 4));
        // These probes sit just outside the rectangle, three pixels left of it and two below it.
        assertColor(0, saved.getPixel(mark.left - 3, mark.centerY()));
        assertColor(0, saved.getPixel(mark.centerX(), mark.bottom + 2));
    }

    /** The row of the chooser at position, scrolled into view. */
    private static View row(RecyclerView marks, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // the row is scrolled to and laid out first.
        marks.scrollToPosition(position);
        EditorActivityTest.idle();
        return marks.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Compares red, green and blue separately with a tolerance of 12 each and ignores alpha, since
     * JPEG shifts colours. For example, a saved 0x5a38b0 passes against 0x5e35b1: red 90 vs 94,
     * green 56 vs 53, blue 176 vs 177.
     */
    private static void assertColor(int rgb, int pixel) {
        assertEquals(Color.red(rgb), Color.red(pixel), 12);
        assertEquals(Color.green(rgb), Color.green(pixel), 12);
        assertEquals(Color.blue(rgb), Color.blue(pixel), 12);
    }
}
