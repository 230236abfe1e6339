/*
 * Drives the editor's sticker panel under Robolectric against the server that ServerTestBase
 * supplies. setUp builds the editor test and starts a fresh shop process. It also empties both the
 * stamp library's pack cache and the shop StampManager's categories field, so each test loads the
 * sticker lists again. Tests open the panel through openStickers, wait on background downloads
 * with AdTestSupport.waitFor, and check strip cells through cell and files on disk through
 * downloaded. One test removes the server and puts the property back in a finally block; the last
 * test reaches the editor through the gallery's intent instead of the home entry.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.cydelor.ad.AdTestSupport;
import com.cydelor.ad.ServerTestBase;
import com.cydelor.shop.stamp.StampManager;
import com.cydelor.stamp.StampManagerTest;
import com.cydelor.stamp.StampPack;
import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.gallery.GalleryActivityTest;
import com.ixnotix.shop.ShopTestSupport;
import com.ixtanex.hz.selfportrait.editor.engine.EngineManager;
import com.melnetor.faceeditor.EditorState;
import com.melnetor.faceeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The editor's sticker strips, opened from the home screen's edit entry and from the event page's
 * gallery pick, with the shop's sticker list and images from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStickerTest extends ServerTestBase {
    private final EditorActivityTest editorTest = new EditorActivityTest();
    private Application app;
    private File hearts;

    @Before
    public void setUp() throws Exception {
        editorTest.setUp();
        ShopTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        // The folder the shop's hearts pack downloads into; downloaded and the pack checks read
        // from it.
        hearts = new File(app.getFilesDir(), ".CandySelfie/stamp_hearts");
        // the sticker lists that a new process doesn't have yet
        com.cydelor.stamp.StampManager.clear();
        // The field is private, so reflection sets it to null on the singleton, leaving the next
        // panel no categories from an earlier test.
        Field categories = StampManager.class.getDeclaredField("categories");
        categories.setAccessible(true);
        categories.set(StampManager.getInstance(), null);
    }

    @Test
    public void theStripShowsTheShopsBundledAndDownloadedPacksAndATappedStickerLandsOnThePhoto() throws Exception {
        // Writes a downloaded pack of six stickers to disk before the editor opens, so the strip
        // has a third cell after the shop pack and the bundled one.
        StampManagerTest.pack(new File(app.getFilesDir(), ".CandySelfie/stamp_six"), 6);
        EditorActivity editor = openStickers(EditorActivityTest.photo(64, 64));
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.editor_sticker_cates);
        // Waits until three cells are laid out, the shop pack's thumbnail is on disk and the first
        // cell shows its image.
        AdTestSupport.waitFor(() -> strip.getChildCount() == 3 && new File(hearts, "thumb.png").isFile()
                && ((ImageView) cell(strip, 0, R.id.stamp_cate_image)).getDrawable() != null);

        // Expected order: the shop's pack first, then the bundled Emojis, then the downloaded
        // pack.
        String[] names = {"hearts", "Emojis", "stamp_six"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((StampPack) ((StampCateAdapter) strip.getAdapter()).getItem(i)).getName());
        }
        assertEquals(View.VISIBLE, cell(strip, 0, R.id.tag_new_btn_shop).getVisibility());
        assertEquals(View.VISIBLE, cell(strip, 0, R.id.download_icon).getVisibility());
        // Only the shop pack, not yet downloaded, shows the download icon; the pack already on
        // disk hides it.
        assertEquals(View.GONE, cell(strip, 2, R.id.download_icon).getVisibility());
        // The bundled pack at position 1 starts selected, so the grid shows its two stickers.
        assertTrue(strip.findViewHolderForAdapterPosition(1).itemView.isSelected());

        RecyclerView grid = (RecyclerView) editor.findViewById(R.id.editor_sticker_grid);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).performClick();
        Bitmap photo = EngineManager.getInstance().getBitmap();
        // The tapped sticker is drawn into the 64x64 photo: the centre pixel at (32,32) takes the
        // sticker's colour while the corner at (0,0) keeps the photo's black.
        assertEquals(0xffffca28, photo.getPixel(32, 32));
        assertEquals(Color.BLACK, photo.getPixel(0, 0));
    }

    @Test
    public void theShopsPackDownloadsItsStickersWhichFadeInAndItJoinsTheDownloadedPacks() throws Exception {
        EditorActivity editor = openStickers(EditorActivityTest.photo(8, 8));
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.editor_sticker_cates);
        // Two cells, the shop pack and the bundled pack, because no downloaded pack is written in
        // this test.
        AdTestSupport.waitFor(() -> strip.getChildCount() == 2);

        strip.getChildAt(0).performClick();
        RecyclerView grid = (RecyclerView) editor.findViewById(R.id.editor_sticker_grid);
        // Waits for all six stickers to be laid out with their images on disk and an animation
        // started on the last cell.
        AdTestSupport.waitFor(() -> grid.getChildCount() == 6 && downloaded(6)
                && !shadowOf(grid.getChildAt(5)).getAnimations().isEmpty());
        Animation fade = shadowOf(grid.getChildAt(5)).getAnimations().get(0);
        assertTrue(fade instanceof AlphaAnimation);
        assertEquals(250, fade.getDuration());
        assertEquals(View.GONE, cell(strip, 0, R.id.tag_new_btn_shop).getVisibility());
        assertEquals(View.GONE, cell(strip, 0, R.id.download_icon).getVisibility());
        // The preference keyed "701" reads false once the pack has downloaded.
        assertFalse(EditorState.getInstance().getBooleanPref("701"));

        // Clearing the library's cache makes getPacks read the disk again, where the hearts folder
        // must now count as a pack.
        com.cydelor.stamp.StampManager.clear();
        assertTrue(com.cydelor.stamp.StampManager.getPacks(app).contains(new StampPack(app, hearts.getPath())));
    }

    @Test
    public void withoutTheShopThePacksStickersDontComeAndItStaysMarked() throws Exception {
        EditorActivity editor = openStickers(EditorActivityTest.photo(8, 8));
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.editor_sticker_cates);
        AdTestSupport.waitFor(() -> strip.getChildCount() == 2);
        // The finally block puts the selfie.server property back to this server's URL even if the
        // wait fails, so later tests still reach the server.
        AdTestSupport.useNoServer();
        try {
            strip.getChildAt(0).performClick();
            AdTestSupport.waitFor(() -> app.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("selfie.server", server.url());
        }
        // After the failed download the icon stays and the grid has no items.
        assertEquals(View.VISIBLE, cell(strip, 0, R.id.download_icon).getVisibility());
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.editor_sticker_grid)).getAdapter().getItemCount());
    }

    @Test
    public void theEventPagesPickOpensThePhotoOnTheShopPackItNamesAndTheAnswerGoesBack() throws Exception {
        String path = GalleryActivityTest.addPhoto("Camera", 0, true);
        // Without this grant the gallery would have no permission to list the added photo.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The go_to_sticker flag and the sticker_type of hearts make the gallery pass the picked
        // photo on to the editor's sticker panel with that pack.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)
                .putExtra("go_to_sticker", true).putExtra("sticker_type", "hearts")).setup().get();
        EditorActivityTest.idle();
        GalleryActivityTest.photos(gallery).get(0).performClick();
        // The gallery starts the editor for a result, with the picked photo's path as the intent
        // data.
        ShadowActivity.IntentForResult edit = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(path, edit.intent.getData().getPath());

        // The editor is built from that exact intent, so its extras decide which panel and pack
        // open.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit.intent).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_sticker_panel).getVisibility());
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.editor_sticker_cates);
        RecyclerView grid = (RecyclerView) editor.findViewById(R.id.editor_sticker_grid);
        AdTestSupport.waitFor(() -> strip.getChildCount() == 2 && grid.getChildCount() == 6 && downloaded(6));
        assertTrue(strip.getChildAt(0).isSelected());

        // the share screen's answer, through the editor
        shadowOf(gallery).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("toback", "home"));
        assertTrue(gallery.isFinishing());
        assertEquals("home", shadowOf(gallery).getResultIntent().getStringExtra("toback"));
    }

    /**
     * Opens the editor on the given photo, taps the sticker entry and idles so the panel is shown
     * before the caller looks up its strips.
     */
    private EditorActivity openStickers(String photo) throws Exception {
        EditorActivity editor = editorTest.open(photo);
        editor.findViewById(R.id.editor_entry_sticker).performClick();
        EditorActivityTest.idle();
        return editor;
    }

    /** Whether the first count stickers of the shop's pack have their images. */
    private boolean downloaded(int count) {
        // For a count of 6 it checks 000/stamp.png through 005/stamp.png, because %03d zero-pads
        // the index. It returns false at the first missing file, and true at once for a count of
        // 0.
        for (int i = 0; i < count; i++) {
            if (!new File(hearts, String.format("%03d/stamp.png", i)).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws NullPointerException when the position has no bound holder, so callers wait for the
     * child count first.
     */
    private static View cell(RecyclerView strip, int position, int id) {
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
