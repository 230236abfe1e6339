/*
 * Tests the face editor as a user reaches it. open clicks the home edit entry, returns a one-photo
 * gallery pick, and builds EditorActivity from the intent home fires; openPanel clicks an entry
 * and takes the newest view in the panel container. slide and tapImage turn fractions and bitmap
 * pixels into touches, and idle drains the main looper so handlers and posted work finish before
 * each assertion. Confirming a panel saves through the media store and starts ShareActivity for a
 * result. Results are then handed back by hand with receiveResult, from share to editor to home,
 * while EngineManager's bitmap is the photo that all panels share.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydelor.gallery.utils.GalleryUtil;
import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.gallery.GalleryActivityTest;
import com.ixnotix.selfie.MainActivity;
import com.ixnotix.share.ShareActivity;
import com.ixnotix.share.ShareStore;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EngineManager;
import com.ixtanex.hz.selfportrait.makeup.OutlineActivity;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;
import com.melnetor.faceeditor.EditorState;
import com.melnetor.faceeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * The editor as the home screen's edit entry opens it on a photo picked in the gallery: its
 * panels, what they hand to the engine, and the save and share that confirming ends in.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    private Application app;
    private MainActivity home;
    /**
     * open(String) sets this along with home, so tests can later return the editor's result to the
     * home screen for the edit request.
     */
    private Intent editIntent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers FakeMediaProvider under the media store's authority, so the save's insert and
        // the query of its row below both work.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // the editor state outlives the test's application; a new process reads the new one's settings
        Field prefs = EditorState.class.getDeclaredField("prefs");
        // EditorState is a singleton, so its prefs are nulled before each test; first-open
        // behaviour such as the deblemish help then starts over.
        prefs.setAccessible(true);
        prefs.set(EditorState.getInstance(), null);
    }

    @Test
    public void confirmSavesThePhotoAndShareContinueGoesBackToTheEditEntry() throws Exception {
        EditorActivity editor = open();
        EditorViewBase panel = openPanel(editor, R.id.editor_entry_enlarge_eyes);
        slide((SeekBar) panel.findViewById(R.id.editor_trim_seek), 0.8f);

        panel.findViewById(R.id.editor_button_confirm).performClick();
        idle();

        // Confirming detaches the panel from the editor's container.
        assertNull(panel.getParent());
        ShadowActivity.IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(5, share.intent.getIntExtra("shareActivityCallFromBrowseimage", 0));
        File saved = new File(share.intent.getStringExtra("shareImagePath"));
        assertTrue(saved.length() > 0);
        // The saved file is a non-empty image in a folder named HerCamera.
        assertTrue(saved.getPath().contains("HerCamera"));
        try (android.database.Cursor row = app.getContentResolver().query(share.intent.getData(),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            // The intent's data Uri is a media store row whose DATA column is the saved path;
            // try-with-resources closes the cursor either way.
            assertTrue(row.moveToFirst());
            assertEquals(saved.getPath(), row.getString(0));
        }

        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        shareScreen.findViewById(R.id.ll_left).performClick();
        shadowOf(editor).receiveResult(share.intent, shadowOf(shareScreen).getResultCode(), shadowOf(shareScreen).getResultIntent());
        // The share screen's left button ends it, and the editor, given that result, finishes and
        // records 12 as from_type in ShareStore.
        assertTrue(editor.isFinishing());
        assertEquals(12, ShareStore.getInt("from_type", -1));
        shadowOf(home).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // Passed up to home, the result makes home pick a photo again with REQUEST_EDIT.
        assertEquals(MainActivity.REQUEST_EDIT, gallery.requestCode);

        // the share screen's collage banner is handed on the same way, to the home's collage pick
        shareScreen = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        // A new share screen is built from the same intent, so this path starts from a fresh
        // screen rather than one already closed.
        shareScreen.findViewById(R.id.share_propaganda_imageview).performClick();
        idle();
        shadowOf(editor).receiveResult(share.intent, shadowOf(shareScreen).getResultCode(), shadowOf(shareScreen).getResultIntent());
        // The editor passes on 4 as shareActivityReturnType, which home answers by starting its
        // collage request.
        assertEquals(4, shadowOf(editor).getResultIntent().getIntExtra("shareActivityReturnType", 0));
        shadowOf(home).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(MainActivity.REQUEST_COLLAGE, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void eachSliderPanelHandsItsStrengthToTheEngineAndItsResultBecomesThePhoto() throws Exception {
        // Each row pairs an editor entry with the engine field that should hold the slider value
        // as text. Eye bag has null, so for it only the photo and share checks apply.
        Object[][] panels = {
                {R.id.editor_entry_enlarge_eyes, (Function<EditEngine, String>) e -> e.enlargeEyesStrength},
                {R.id.editor_entry_eye_bag, null},
                {R.id.editor_entry_eye_circle, (Function<EditEngine, String>) e -> e.eyeCircleStrength},
                {R.id.editor_entry_eye_shine, (Function<EditEngine, String>) e -> e.lastStrength},
                {R.id.editor_entry_soften, (Function<EditEngine, String>) e -> e.softenValue},
                {R.id.editor_entry_trim, (Function<EditEngine, String>) e -> e.trimValue},
                {R.id.editor_entry_whiten, (Function<EditEngine, String>) e -> e.whitenValue},
                {R.id.editor_entry_freckle, (Function<EditEngine, String>) e -> e.strength},
        };
        EditorActivity editor = open();
        for (Object[] entry : panels) {
            EditorViewBase panel = openPanel(editor, (Integer) entry[0]);
            SeekBar bar = (SeekBar) panel.findViewById(R.id.editor_trim_seek);
            // the engine draws each effect anew from the photo: what stood in the picture goes
            Bitmap picture = panel.engine.getImage().getBitmap();
            // The pixel of the untouched photo, compared after the slide to show the engine redrew
            // from it.
            int photoPixel = EngineManager.getInstance().getBitmap().getPixel(0, 0);
            picture.eraseColor(Color.RED);
            slide(bar, 0.3f);
            // The picture was painted red, so getting back the photo's pixel proves the effect was
            // drawn anew from the photo and not on top of the red.
            assertEquals(photoPixel, picture.getPixel(0, 0));
            int progress = bar.getProgress();
            // 0.3 of the track lands near 30 once padding and rounding shift it, so a range is
            // checked; the label shows the same value, for example "30%".
            assertTrue(progress > 10 && progress < 50);
            assertEquals(progress + "%", panel.barText.getText().toString());

            panel.findViewById(R.id.editor_button_confirm).performClick();
            idle();

            if (entry[1] != null) {
                @SuppressWarnings("unchecked")
                Function<EditEngine, String> field = (Function<EditEngine, String>) entry[1];
                // The engine keeps the value as text, for example "30" for a progress of 30.
                assertEquals(String.valueOf(progress), field.apply(panel.engine));
            }
            // After confirming, the panel's bitmap and the shared photo are the same object, so
            // the next panel starts from this result.
            assertSame(panel.engine.getImage().getBitmap(), EngineManager.getInstance().getBitmap());
            // getNextStartedActivityForResult also takes the intent off the queue, so each pass of
            // the loop sees only its own share start.
            assertEquals(ShareActivity.class.getName(),
                    shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void deblemishTapsMarkSpotsThatUndoTakesBackAndTheRingSizesTheSpot() throws Exception {
        EditorActivity editor = open();
        EditorViewBase panel = openPanel(editor, R.id.editor_entry_deblemish);
        View undo = panel.findViewById(R.id.editor_deblemish_undobn);
        // Screen pixels per bitmap pixel, from the display matrix; the edge example below uses it
        // to turn screen distances into bitmap ones.
        float scale = panel.engine.getDisplayMatrix().mapRadius(1);
        assertFalse(undo.isEnabled());

        tapImage(panel, 4, 4);
        assertTrue(panel.hasEdits());
        assertTrue(undo.isEnabled());
        tapImage(panel, 4, 4);
        // The first tap at (4, 4) marks a spot and enables undo; tapping the same pixel again is
        // refused with deblemish_info2 and adds no edit.
        assertEquals(app.getString(R.string.deblemish_info2), ShadowToast.getTextOfLatestToast());

        // near the left edge: the largest ring reaches over it, the smallest doesn't
        float x = (18 + 26) / 2f / scale;
        slide((SeekBar) panel.findViewById(R.id.editor_deblemish_seekbar), 1);
        tapImage(panel, x, 4);
        assertEquals(app.getString(R.string.deblemish_info1), ShadowToast.getTextOfLatestToast());
        slide((SeekBar) panel.findViewById(R.id.editor_deblemish_seekbar), 0);
        // The slider really rests at its minimum, so the next tap uses the smallest ring.
        assertEquals(0, ((SeekBar) panel.findViewById(R.id.editor_deblemish_seekbar)).getProgress());
        // Toasts are cleared so the null check below sees only what the next tap does.
        ShadowToast.reset();
        tapImage(panel, x, 4);
        assertNull(ShadowToast.getTextOfLatestToast());

        undo.performClick();
        assertTrue(panel.hasEdits());
        undo.performClick();
        // Two spots were accepted, the first (4, 4) and the small-ring tap; the refused taps added
        // nothing, so it takes two undos to clear the edits and disable undo.
        assertFalse(panel.hasEdits());
        assertFalse(undo.isEnabled());
    }

    @Test
    public void deblemishHelpShowsOnTheFirstOpenOnlyAndATouchTakesItAway() throws Exception {
        EditorActivity editor = open();
        EditorViewBase panel = openPanel(editor, R.id.editor_entry_deblemish);
        assertEquals(View.VISIBLE, panel.overlayPanel.getVisibility());
        // On the first open of the panel, its overlay holds the help view.
        assertTrue(panel.overlayPanel.getChildAt(0) instanceof CommonHelpView);

        touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(0, panel.overlayPanel.getChildCount());
        // The touch only removes the help; it marks no spot.
        assertFalse(panel.hasEdits());

        panel.findViewById(R.id.editor_button_cancel).performClick();
        idle();
        panel = openPanel(editor, R.id.editor_entry_deblemish);
        // Reopened after a cancel, the panel shows no help.
        assertEquals(0, panel.overlayPanel.getChildCount());
    }

    @Test
    public void eyesAndSkinPanelsSwitchEffectsAndConfirmLikeTheOthers() throws Exception {
        EditorActivity editor = open();
        EditorViewBase eyes = openPanel(editor, R.id.editor_entry_eyes);
        for (int button : new int[] {R.id.eye_button, R.id.black_button, R.id.shine_button, R.id.big_button}) {
            eyes.findViewById(button).performClick();
        }
        slide(eyes.filterSeekBar, 0);
        // Switching through all four effects and moving the slider to 0 still leaves the panel
        // with edits.
        assertTrue(eyes.hasEdits());
        eyes.findViewById(R.id.editor_button_confirm).performClick();
        idle();
        assertSame(eyes.engine.getImage().getBitmap(), EngineManager.getInstance().getBitmap());
        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());

        EditorViewBase skin = openPanel(editor, R.id.editor_entry_skin);
        skin.findViewById(R.id.whiten_button_color).performClick();
        idle();
        GridView colors = (GridView) skin.findViewById(R.id.color_grid);
        assertEquals(View.VISIBLE, ((View) colors).getVisibility());
        assertEquals(4, colors.getChildCount());
        // After the color button the grid shows four swatches; the item click on index 2 moves the
        // focus marker there from swatch 0.
        colors.performItemClick(colors.getChildAt(2), 2, 2);
        idle();
        assertEquals(View.VISIBLE, colors.getChildAt(2).findViewById(R.id.color_item_image_focus).getVisibility());
        assertEquals(View.GONE, colors.getChildAt(0).findViewById(R.id.color_item_image_focus).getVisibility());
        skin.findViewById(R.id.whiten_button_soften).performClick();
        // Switching to soften hides the color grid.
        assertEquals(View.GONE, ((View) colors).getVisibility());
        skin.findViewById(R.id.editor_button_confirm).performClick();
        idle();
        assertSame(skin.engine.getImage().getBitmap(), EngineManager.getInstance().getBitmap());
    }

    @Test
    public void holdingTheCompareButtonShowsTheOriginal() throws Exception {
        EditorActivity editor = open();
        EditorViewBase panel = openPanel(editor, R.id.editor_entry_soften);
        EditEngine.ImageState image = panel.engine.getImage();
        View compare = panel.findViewById(R.id.editor_button_ba);

        compare.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        // While the button is held, the shown bitmap is not the working one, the original label
        // appears and the overlay hides; releasing restores all three.
        assertNotSame(image.getBitmap(), image.getShownBitmap());
        assertEquals(View.VISIBLE, panel.originalLabel.getVisibility());
        assertEquals(View.INVISIBLE, panel.overlayPanel.getVisibility());

        compare.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        assertSame(image.getBitmap(), image.getShownBitmap());
        assertEquals(View.GONE, panel.originalLabel.getVisibility());
        assertEquals(View.VISIBLE, panel.overlayPanel.getVisibility());
    }

    @Test
    public void cancelAndBackLeaveThePhotoAsItWas() throws Exception {
        EditorActivity editor = open();
        // Kept to prove by identity at the end that cancel and back left the photo untouched.
        Bitmap photo = EngineManager.getInstance().getBitmap();
        EditorViewBase panel = openPanel(editor, R.id.editor_entry_whiten);
        slide((SeekBar) panel.findViewById(R.id.editor_trim_seek), 0.9f);
        panel.findViewById(R.id.editor_button_cancel).performClick();
        idle();
        assertNull(panel.getParent());

        panel = openPanel(editor, R.id.editor_entry_trim);
        slide((SeekBar) panel.findViewById(R.id.editor_trim_seek), 0.9f);
        // With a panel open, back closes the panel rather than the editor.
        editor.onBackPressed();
        idle();
        assertNull(panel.getParent());
        assertFalse(editor.isFinishing());

        assertSame(photo, EngineManager.getInstance().getBitmap());
        // No share screen was started, and with no panel open a second back finishes the editor.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void facePointsPlacedAnewReachThePanelWhichReloadsTheFace() throws Exception {
        EditorActivity editor = open();
        EditorViewBase panel = openPanel(editor, R.id.editor_entry_enlarge_eyes);
        assertEquals(View.VISIBLE, panel.facePointImage.getVisibility());
        panel.facePointImage.performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(OutlineActivity.class.getName(), started.intent.getComponent().getClassName());
        // The face point icon starts OutlineActivity for a result with request code 1.
        assertEquals(1, started.requestCode);

        OutlineActivity cancelled = Robolectric.buildActivity(OutlineActivity.class, started.intent).setup().get();
        cancelled.findViewById(R.id.facepoint_cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // Cancelling finishes the outline screen with RESULT_CANCELED and no result intent.
        assertNull(shadowOf(cancelled).getResultIntent());

        OutlineActivity outline = Robolectric.buildActivity(OutlineActivity.class, started.intent).setup().get();
        idle();
        ScaledDisplayView faceView = (ScaledDisplayView) outline.findViewById(R.id.facepoint_view);
        faceView.draw(new Canvas());
        float[] point = {((com.ixtanex.hz.selfportrait.makeup.OutlineView) faceView).getFacePoints()[0],
                ((com.ixtanex.hz.selfportrait.makeup.OutlineView) faceView).getFacePoints()[1]};
        int x = (int) point[0];
        // The first pair of face points in bitmap coordinates, kept as ints before point is mapped
        // to screen coordinates for the drag.
        int y = (int) point[1];
        faceView.imageState.getImageMatrix().mapPoints(point);
        float scale = faceView.imageState.getImageMatrix().mapRadius(1);
        faceView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, point[0], point[1]));
        // The drag moves 2.5 and 1.5 bitmap pixels, scaled to the screen. A point at (100, 80)
        // goes to (102.5, 81.5), which the result stores as (102, 81) in landmarkPoints[2].
        faceView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, point[0] + 2.5f * scale, point[1] + 1.5f * scale));
        faceView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, point[0] + 2.5f * scale, point[1] + 1.5f * scale));
        outline.findViewById(R.id.facepoint_ok_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(outline).getResultCode());
        Intent result = shadowOf(outline).getResultIntent();
        com.ixtanex.hz.selfportrait.detect.FaceInfo face = result.getParcelableExtra(OutlineActivity.EXTRA_FACE_INFO);
        assertEquals(x + 2, face.landmarkPoints[2].x);
        assertEquals(y + 1, face.landmarkPoints[2].y);

        SeekBar bar = (SeekBar) panel.findViewById(R.id.editor_trim_seek);
        Bitmap before = panel.engine.getImage().getBitmap();
        assertEquals(50, bar.getProgress());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(0, bar.getProgress());
        // The slider starts at 50; after the new face arrives it drops to 0 and the panel's image
        // is replaced.
        assertNotSame(before, panel.engine.getImage().getBitmap());
    }

    @Test
    public void facePointScreenZoomsOnAFacePartAndBackZoomsOutBeforeLeaving() throws Exception {
        String path = GalleryActivityTest.addPhoto("Camera", 0, true);
        OutlineActivity outline = Robolectric.buildActivity(OutlineActivity.class,
                new Intent(app, OutlineActivity.class).setData(android.net.Uri.fromFile(new File(path)))).setup().get();
        ScaledDisplayView faceView = (ScaledDisplayView) outline.findViewById(R.id.facepoint_view);

        outline.findViewById(R.id.btn_mouth).performClick();
        assertTrue(outline.findViewById(R.id.btn_mouth).isSelected());
        assertFalse(outline.findViewById(R.id.btn_origin).isSelected());
        // The mouth button selects itself, deselects the origin button and zooms to 2.
        waitFor(faceView, 2);
        outline.onBackPressed();
        assertFalse(outline.isFinishing());
        waitFor(faceView, 1);
        outline.onBackPressed();
        // The first back only zooms out to 1 and keeps the screen open; the second back finishes
        // it.
        assertTrue(outline.isFinishing());
    }

    @Test
    public void aFailedSaveIsShownOnThePanelWhichStays() throws Exception {
        EditorActivity editor = open();
        // the media store can't make the app's folder when a file stands in its place
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/HerCamera");
        // createNewFile returning true proves nothing stood at that path, so a plain file now
        // holds the folder's name.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        EditorViewBase panel = openPanel(editor, R.id.editor_entry_soften);

        panel.findViewById(R.id.editor_button_confirm).performClick();
        idle();

        View tips = panel.findViewById(R.id.rl_save_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(app.getString(R.string.file_save_failed), ((TextView) tips.findViewById(R.id.tv_save_tips)).getText().toString());
        assertSame(editor.findViewById(R.id.editor_panel_container), panel.getParent());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The panel stays attached and shows file_save_failed, no share starts, and the tip hides
        // within two seconds of looper time.
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void anUnreadablePhotoClosesTheEditor() throws Exception {
        // Invalid image data now makes decoding fail, so the photo added next cannot be read and
        // the editor finishes during setup.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String path = GalleryActivityTest.addPhoto("Camera", 0, false);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(app, EditorActivity.class).setData(android.net.Uri.fromFile(new File(path)))).setup().get();
        assertTrue(editor.isFinishing());
    }

    EditorActivity open() throws Exception {
        return open(GalleryActivityTest.addPhoto("Camera", 0, true));
    }

    /** A black photo of the size in the media store, its path. */
    static String photo(int width, int height) throws Exception {
        String path = GalleryActivityTest.addPhoto("Camera", 0, true);
        // The PNG is written over the file that addPhoto made, so the media store keeps its path
        // while the content takes the given width and height.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(path));
        return path;
    }

    /** Opens the editor as the home screen's edit entry does, on a photo picked in the gallery. */
    EditorActivity open(String path) throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_edit).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        GalleryUtil.PhotoInfo photo = new GalleryUtil.PhotoInfo();
        photo.path = path;
        ArrayList<GalleryUtil.PhotoInfo> photos = new ArrayList<>();
        photos.add(photo);
        // Home's edit entry started a gallery pick for a result; a PhotoInfo with only its path
        // set is returned as that pick.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTOS, photos));
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EditorActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(path, edit.intent.getData().getPath());
        editIntent = edit.intent;
        // home and editIntent are kept so tests can return results up to the home screen later.
        return Robolectric.buildActivity(EditorActivity.class, edit.intent).setup().get();
    }

    static EditorViewBase openPanel(EditorActivity editor, int entry) {
        editor.findViewById(entry).performClick();
        idle();
        ViewGroup container = (ViewGroup) editor.findViewById(R.id.editor_panel_container);
        // The newest panel is the last child, since opening a panel adds it on top of the
        // container.
        return (EditorViewBase) container.getChildAt(container.getChildCount() - 1);
    }

    /** Drags the slider's thumb to the fraction of its track and lets go. */
    private static void slide(SeekBar bar, float fraction) {
        // Padding plus the fraction of the track width. With a width of 500 and paddings of 20,
        // 0.3 gives 20 + 0.3 × 460 = 158.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, bar.getHeight() / 2f));
        idle();
    }

    /** Taps the panel's picture at a bitmap pixel and waits for the spot to be handled. */
    private static void tapImage(EditorViewBase panel, float x, float y) throws InterruptedException {
        float[] point = {x, y};
        // Bitmap coordinates go through the display matrix, so the tap lands on that pixel
        // whatever the zoom and offset.
        panel.engine.getDisplayMatrix().mapPoints(point);
        panel.displayView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, point[0], point[1]));
        panel.displayView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, point[0], point[1]));
        idle();
        // Waits at most 500 × 10 ms while the latest dialog shows. A dialog must have been shown
        // before, or getLatestDialog gives null and isShowing throws.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Waits for the view's zoom to reach the scale, and for its animation to end. */
    private static void waitFor(ScaledDisplayView view, float scale) throws InterruptedException {
        // Polls at most 200 × 10 ms for the scale to match exactly, which holds only if the zoom
        // ends on that value; the assertion then fails otherwise.
        for (int i = 0; i < 200 && view.displayMatrix.mapRadius(1) != scale; i++) {
            Thread.sleep(10);
        }
        assertEquals(scale, view.displayMatrix.mapRadius(1), 0);
        // A further 300 ms, so the zoom animation has also ended before the caller goes on.
        Thread.sleep(300);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(event(action, x, y));
    }

    static MotionEvent event(int action, float x, float y) {
        // Down time and event time are the same, with no meta state, for a single-point event.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    static void idle() {
        // Runs every task that is due on the main looper now, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
