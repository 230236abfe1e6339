/*
 * Drives the editor's filter panel under Robolectric. setUp builds the editor through
 * EditorActivityTest, starts a fresh shop process, opens the filter entry and gives the preview
 * view a GL surface through GlDevice. The first test scrolls the filter strip, taps a cell, then
 * reads the name label and the program and strength GlDevice saw on the next frame. The second
 * test draws the first frame, waits for the wipe to finish and confirms. It then compares the
 * engine's bitmap before and after, and checks FeedbackGLES20's draw counters.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotix.shop.ShopTestSupport;
import com.ixtanex.hz.selfportrait.editor.engine.EngineManager;
import com.melnetor.faceeditor.R;
import com.melnetor.filter.GlDevice;
import com.melnetor.filter.MultiExpoProgram;
import com.melnetor.filter.PreviewEditorFilterView;
import com.melnetor.filter.animation.FilterAnimationView;
import com.melnetor.gles.FeedbackGLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's filter entry, opened from the home screen's edit entry on a photo: the photo
 * through the filter picked in the strip, the wipe of the first frame, and OK.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorFilterTest {
    /**
     * A plain instance of the activity test, whose setUp and open build the editor that this class
     * drives.
     */
    private final EditorActivityTest editorTest = new EditorActivityTest();
    private EditorActivity editor;
    private PreviewEditorFilterView view;

    @Before
    public void setUp() throws Exception {
        editorTest.setUp();
        // Runs after the editor test's setup and before the editor opens, so the editor starts
        // against the fresh shop state.
        ShopTestSupport.newProcess();
        editor = editorTest.open();
        editor.findViewById(R.id.editor_entry_filter).performClick();
        // Lets the panel's posted work run before the preview view is looked up by id.
        EditorActivityTest.idle();
        view = (PreviewEditorFilterView) editor.findViewById(R.id.editor_filter_view);
        // Both tests call drawFrame on this view, so its surface must exist first.
        GlDevice.createSurface(view);
    }

    @Test
    public void aPickedFilterShowsItsNameAndReachesTheGlProgramAtFullStrength() throws Exception {
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.editor_filter_list);
        int eden = 6; // after Original, Milktea, Fall, Latte, Tint and Believe
        // Scrolling binds the holder at position 6; findViewHolderForAdapterPosition returns null
        // for an unbound position, and the next lookup would then throw.
        strip.scrollToPosition(eden);
        EditorActivityTest.idle();
        View cell = strip.findViewHolderForAdapterPosition(eden).itemView;
        // tagged new, as the camera's strip tags it
        assertEquals(View.VISIBLE, ((ViewGroup) cell).getChildAt(2).getVisibility());
        cell.performClick();

        assertEquals("Eden", ((TextView) editor.findViewById(R.id.editor_filter_name)).getText().toString());
        GlDevice.drawFrame(view);
        assertTrue(GlDevice.program(view) instanceof MultiExpoProgram);
        // A delta of 0 demands exactly 1f, the full strength.
        assertEquals(1f, GlDevice.strength(view), 0);
    }

    @Test
    public void theFirstFrameWipesIntoTheRenderedPhotoWhichOkMakesThePhoto() throws Exception {
        // the surface's first frame renders the photo twice and hands both to the wipe
        EditorActivityTest.idle();
        GlDevice.drawFrame(view);
        EditorActivityTest.idle();
        FilterAnimationView wipe = (FilterAnimationView) view.getChildAt(1);
        assertEquals(View.GONE, view.getChildAt(2).getVisibility());
        // Polls at most 300 times with 10 ms sleeps, about three seconds, and idles each round so
        // the animation can advance; the assert after the loop fails if the wipe is still showing.
        for (int i = 0; i < 300 && wipe.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            EditorActivityTest.idle();
        }
        assertEquals(View.GONE, wipe.getVisibility());

        Bitmap photo = EngineManager.getInstance().getBitmap();
        editor.findViewById(R.id.editor_filter_confirm).performClick();
        Bitmap filtered = EngineManager.getInstance().getBitmap();
        // A different bitmap object shows that confirm replaced the photo, and the matching width
        // and height show the filter kept its size.
        assertNotSame(photo, filtered);
        assertEquals(photo.getWidth(), filtered.getWidth());
        assertEquals(photo.getHeight(), filtered.getHeight());
        assertEquals(View.GONE, editor.findViewById(R.id.editor_filter_panel).getVisibility());
        // no pass samples its own target
        assertTrue(FeedbackGLES20.draws > 0);
        assertEquals(0, FeedbackGLES20.feedbackDraws);
    }
}
