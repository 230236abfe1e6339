/*
 * Drives the editor's frame panel on a 12x8 image written over a gallery photo. setUp opens the
 * panel through EditorActivityTest.openPanel, then idles the main looper for a second so the
 * slide-in and the first blur frame finish. Tests tap the bottom buttons through click, reach list
 * entries through container, list and item, and read icons by the resource id their drawable came
 * from. Results are checked in three places: the FrameView found among the panel's children, the
 * static FrameSettings with the engine's frameName, and the stats lines that stat parses from the
 * log.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnotix.gallery.GalleryActivityTest;
import com.ixnotix.share.ShareActivity;
import com.ixtanex.hz.selfportrait.editor.engine.EngineManager;
import com.ixtanex.hz.selfportrait.frame.FrameSettings;
import com.melnetor.faceeditor.R;
import com.melnetor.frame.FrameItem;
import com.melnetor.frame.view.FrameView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The frame panel of the editor, opened from the home screen's edit entry on a 12x8 photo: its
 * colour, blur and pattern frames, the crop, turn and flips, and the square picture that
 * confirming makes the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorViewFrameTest {
    private final EditorActivityTest editorTest = new EditorActivityTest();
    private EditorActivity editor;
    private EditorViewBase panel;

    @Before
    public void setUp() throws Exception {
        editorTest.setUp();
        String path = GalleryActivityTest.addPhoto("Camera", 0, true);
        // Overwrites the added photo with a 12x8 RGB image, so the confirm test can check the
        // framed size against known numbers.
        ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", new File(path));
        editor = editorTest.open(path);
        panel = EditorActivityTest.openPanel(editor, R.id.editor_entry_frame);
        // the panels slide in, then the first blur frame is put on and its list opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aColourFramePutsItsColourBehindThePhoto() throws Exception {
        click(R.id.iv_editor_frame_bottom_color);
        // The colour list holds seven entries; entry 2 is the one named blue.
        assertEquals(7, list().getChildCount());
        item(2).performClick();

        FrameItem blue = frameView().getFrameConfig().getEffectFrame();
        assertEquals("blue", blue.getName());
        // The colour is read back from the frame item's first param as a JSON array.
        assertEquals("[0,0,0.99609375]", blue.getParam(0).getJSONArray("value").toString());
        assertEquals("blue", FrameSettings.effectName);
        assertEquals("ColorFrame", panel.engine.frameName);
        // stat keeps the last matching log line, so this checks the most recent use event.
        assertEquals("ColorFrame", stat("edit_Frame_use").getString("Frame"));
        assertTrue(panel.findViewById(R.id.iv_editor_frame_bottom_color).isSelected());
    }

    @Test
    public void theBlurListOpensOnTheBlurFrameAndMarksThePickedPattern() throws Exception {
        assertTrue(panel.findViewById(R.id.iv_editor_frame_bottom_blur).isSelected());
        // Entry 0 is the blur frame, drawn pressed when the list first opens.
        assertEquals(R.drawable.frame_blur_pressed, icon(item(0)));
        assertEquals("blur", frameView().getFrameConfig().getEffectFrame().getName());

        // Entry 3 is the dot pattern; picking it moves the pressed icon from entry 0 to entry 3.
        item(3).performClick();
        assertEquals(R.drawable.yuan_pressed, icon(item(3)));
        assertEquals(R.drawable.frame_mohu_selector, icon(item(0)));
        assertEquals("dot", FrameSettings.effectName);
        assertEquals("dot", panel.engine.frameName);

        // the blur button closes its list, and opens it again on the picked pattern
        click(R.id.iv_editor_frame_bottom_blur);
        assertEquals(View.INVISIBLE, container().getVisibility());
        click(R.id.iv_editor_frame_bottom_blur);
        assertEquals(R.drawable.yuan_pressed, icon(item(3)));
        assertEquals(R.drawable.frame_mohu_selector, icon(item(0)));
    }

    @Test
    public void cropTurnsAndFlipsAreHeldInTheSettings() throws Exception {
        click(R.id.iv_editor_frame_bottom_crop);
        ImageView crop = (ImageView) panel.findViewById(R.id.iv_frame_edit_crop);
        crop.performClick();
        assertTrue(FrameSettings.cropEnabled);
        assertTrue(frameView().getFrameConfig().isCenterCrop());
        assertEquals(R.drawable.frame_incrop_selector, icon(crop));
        // Five taps end at 90, so the turn wraps past 360: 5 × 90 = 450, and 450 − 360 = 90.
        for (int i = 0; i < 5; i++) {
            panel.findViewById(R.id.iv_frame_edit_rotate).performClick();
        }
        assertEquals(90, FrameSettings.rotationDegrees);
        panel.findViewById(R.id.iv_frame_edit_x_turn).performClick();
        // The two y flips cancel, so flipY ends false while the single x flip leaves flipX true.
        panel.findViewById(R.id.iv_frame_edit_y_turn).performClick();
        panel.findViewById(R.id.iv_frame_edit_y_turn).performClick();
        assertTrue(FrameSettings.flipX);
        assertFalse(FrameSettings.flipY);
        assertEquals("front", panel.engine.frameName);

        // opened again, the list shows the crop as the view holds it; a second tap fits the photo
        click(R.id.iv_editor_frame_bottom_crop);
        click(R.id.iv_editor_frame_bottom_crop);
        assertEquals(R.drawable.frame_incrop_selector, icon(crop));
        crop.performClick();
        assertFalse(FrameSettings.cropEnabled);
        assertFalse(frameView().getFrameConfig().isCenterCrop());
    }

    @Test
    public void holdingShowsTheOriginalAndATapOutsideOrBackClosesTheList() throws Exception {
        View resume = panel.findViewById(R.id.frame_resume_btn);
        // While the resume button is held, the frame view hides and displayView shows; on release
        // it swaps back.
        resume.dispatchTouchEvent(EditorActivityTest.event(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(View.GONE, frameView().getVisibility());
        assertEquals(View.VISIBLE, panel.displayView.getVisibility());
        resume.dispatchTouchEvent(EditorActivityTest.event(MotionEvent.ACTION_UP, 1, 1));
        assertEquals(View.VISIBLE, frameView().getVisibility());
        assertEquals(View.GONE, panel.displayView.getVisibility());

        // A touch in the panel's middle, outside the list, closes the list and deselects the blur
        // button.
        panel.dispatchTouchEvent(EditorActivityTest.event(MotionEvent.ACTION_DOWN, panel.getWidth() / 2f, panel.getHeight() / 2f));
        assertEquals(View.INVISIBLE, container().getVisibility());
        assertFalse(panel.findViewById(R.id.iv_editor_frame_bottom_blur).isSelected());

        Bitmap photo = EngineManager.getInstance().getBitmap();
        click(R.id.iv_editor_frame_bottom_color);
        // The first back closes only the open colour list and leaves the panel in its container.
        // The second removes the panel, and the engine still holds the same bitmap, so leaving by
        // back applied nothing.
        editor.onBackPressed();
        EditorActivityTest.idle();
        assertEquals(View.INVISIBLE, container().getVisibility());
        assertSame(editor.findViewById(R.id.editor_panel_container), panel.getParent());
        editor.onBackPressed();
        EditorActivityTest.idle();
        assertNull(panel.getParent());
        assertSame(photo, EngineManager.getInstance().getBitmap());
    }

    @Test
    public void confirmMakesTheFramedSquareThePhotoAndLogsTheSettings() throws Exception {
        // Picks entry 1, which the stats below name wave, opens the crop list without tapping
        // crop, and turns once to 90.
        item(1).performClick();
        click(R.id.iv_editor_frame_bottom_crop);
        panel.findViewById(R.id.iv_frame_edit_rotate).performClick();

        panel.findViewById(R.id.editor_button_confirm).performClick();
        EditorActivityTest.idle();

        Bitmap photo = EngineManager.getInstance().getBitmap();
        // The 12x8 photo becomes a 12x12 square, sized by its longer side.
        assertEquals(12, photo.getWidth());
        assertEquals(12, photo.getHeight());
        assertSame(panel.engine.getImage().getBitmap(), photo);
        assertNull(panel.getParent());
        Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // the face points are placed on the framed picture from now on
        EditorActivityTest.openPanel(editor, R.id.editor_entry_enlarge_eyes).facePointImage.performClick();
        EditorActivityTest.idle();
        assertEquals(share.getData(), shadowOf(editor).getNextStartedActivityForResult().intent.getData());
        JSONObject settings = stat("advance_editor_frame_confirm");
        // Each setting is logged as a string: no scaling because crop was never tapped, 90 from
        // the single turn, and both flips false.
        assertEquals("false", settings.getString("isScaling"));
        assertEquals("90", settings.getString("rotateDegree"));
        assertEquals("false", settings.getString("isXTurn"));
        assertEquals("false", settings.getString("isYTurn"));
        assertEquals("wave", settings.getString("blurFrameName"));
    }

    private void click(int button) {
        panel.findViewById(button).performClick();
    }

    private ViewGroup container() {
        return (ViewGroup) panel.findViewById(R.id.ll_editor_frame_bottom_list_container);
    }

    private ViewGroup list() {
        return (ViewGroup) container().getChildAt(0);
    }

    /**
     * The entry's icon is the first child of the given cell in the open list, and the list is the
     * container's first child.
     */
    private ImageView item(int index) {
        return (ImageView) ((ViewGroup) list().getChildAt(index)).getChildAt(0);
    }

    /**
     * Tests compare this id against R.drawable ids to tell the pressed and normal icons apart.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the first FrameView among the panel's direct children, or null if there is none.
     */
    private FrameView frameView() {
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof FrameView) {
                return (FrameView) panel.getChildAt(i);
            }
        }
        return null;
    }

    /** The params of the event's last stats line. */
    private static JSONObject stat(String event) throws Exception {
        // Walks every StatOnEvent log line in order, so the last match wins, and returns null when
        // none matches. Each message must parse as a JSON object with an EventId, or the call
        // throws.
        JSONObject line = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatOnEvent")) {
            JSONObject json = new JSONObject(item.msg);
            if (json.getString("EventId").equals(event)) {
                line = json.getJSONObject("Params");
            }
        }
        return line;
    }
}
