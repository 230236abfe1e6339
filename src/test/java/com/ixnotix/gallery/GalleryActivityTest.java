/*
 * Drives GalleryActivity under Robolectric against FakeMediaProvider. Each test seeds MediaStore
 * rows and matching image files with addPhoto, then opens the gallery in one of two ways:
 * directly, or by clicking a MainActivity entry and replaying the intent it started for a result.
 * It then drains the main looper and inspects only visible views through find. setUp must run
 * before addPhoto, because it registers the provider that addPhoto writes to. It also grants
 * READ_MEDIA_IMAGES so the gallery loads photos at once instead of stopping at a permission
 * request.
 */
package com.ixnotix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.gallery.widget.GalleryLayout;
import com.cydelor.gallery.widget.PhotoView;
import com.ixnotix.selfie.MainActivity;
import com.ixnotix.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The gallery as the home screen starts it, over a media store filled the way
 * the device fills it: a row in MediaStore and the image file it names.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering the provider under MediaStore.AUTHORITY makes addPhoto's inserts and the
        // gallery's own queries reach the same in-memory store.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void editEntryShowsPhotosGroupedByDay() throws Exception {
        // GregorianCalendar months count from 0, so (2020, 2, 2, 12, 0) is noon on 2 March 2020,
        // and dividing the milliseconds by 1000 gives the seconds that DATE_ADDED holds.
        addPhoto("Camera", 0, true);
        addPhoto("Camera", 0, true);
        addPhoto("Camera", new GregorianCalendar(2020, 2, 2, 12, 0).getTimeInMillis() / 1000, true);

        // startFromHome also checks that the edit entry asked for REQUEST_EDIT before the gallery
        // is started with its intent.
        GalleryActivity gallery = startFromHome(R.id.main_edit, MainActivity.REQUEST_EDIT);

        assertEquals("All photos", title(gallery));
        List<String> labels = new ArrayList<>();
        // Day headers are the visible TextViews with id tv_one. In view order the two undated
        // photos group under "Today" and the dated one under its weekday label.
        for (TextView date : find(gallery.findViewById(R.id.gallery_layout), TextView.class)) {
            if (date.getId() == R.id.tv_one) {
                labels.add(date.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Today", "Monday, Mar 2, 2020"), labels);
        // All three photos sit in one grid across both day groups.
        assertEquals(3, photos(gallery).size());
    }

    @Test
    public void titleOpensFolderListAndPicksFolder() throws Exception {
        addPhoto("Camera", 0, true);
        addPhoto("Camera", 0, true);
        addPhoto("Shots", 0, true);
        GalleryActivity gallery = start(new Intent(app, GalleryActivity.class));

        // The title tap switches the layout away from the grid, and idle runs what the switch
        // posted before the layout is read.
        gallery.findViewById(R.id.gallery_title).performClick();
        idle();
        GalleryLayout layout = (GalleryLayout) gallery.findViewById(R.id.gallery_layout);
        // After the title tap the layout reports type 2; after a folder is picked it reports 1
        // again.
        assertEquals(2, layout.getType());
        List<TextView> names = new ArrayList<>();
        for (TextView name : find(layout, TextView.class)) {
            if (name.getId() == R.id.tv_foldername) {
                names.add(name);
            }
        }
        // The all-photos row comes first, then one row per bucket. The two Camera photos share a
        // row because addPhoto derives BUCKET_ID from the folder name's hash.
        assertEquals(3, names.size());
        assertEquals("All photos", names.get(0).getText().toString());
        // the list covers the whole grid, which doesn't show through it
        View folders = (View) names.get(0).getParent().getParent();
        assertEquals(layout.getHeight(), folders.getHeight());
        assertEquals(0xff, ((ColorDrawable) folders.getBackground()).getAlpha());
        for (TextView name : names) {
            // The row, the name's parent, is clicked rather than the text itself.
            if (name.getText().toString().equals("Shots")) {
                ((View) name.getParent()).performClick();
            }
        }
        idle();

        assertEquals("Shots", title(gallery));
        assertEquals(1, layout.getType());
        // Only the single Shots photo is left in the grid once that folder is chosen.
        assertEquals(1, photos(gallery).size());
    }

    @Test
    public void collageEntryCollectsPhotosInStripWhereTapDeletes() throws Exception {
        addPhoto("Camera", 0, true);
        addPhoto("Camera", 0, true);
        GalleryActivity gallery = startFromHome(R.id.main_collage, MainActivity.REQUEST_COLLAGE);
        View strip = gallery.findViewById(R.id.gallery_selected);

        List<PhotoView> cells = photos(gallery);
        // In collage mode a tap adds the photo to the strip instead of returning it, so the
        // gallery is still not finishing after two picks.
        cells.get(0).performClick();
        cells.get(1).performClick();
        idle();
        assertEquals(2, find(strip, PhotoView.class).size());
        assertFalse(gallery.isFinishing());

        // Tapping a cell in the strip removes that photo again, taking the count from 2 to 1.
        find(strip, PhotoView.class).get(0).performClick();
        idle();
        assertEquals(1, find(strip, PhotoView.class).size());

        gallery.findViewById(R.id.gallery_done).performClick();
        // Done ends with RESULT_OK and the remaining picks under EXTRA_PHOTOS; pickedPhotos checks
        // the result code before reading the list.
        assertEquals(1, pickedPhotos(gallery).size());
    }

    @Test
    public void unreadableFileIsRefusedWithToast() throws Exception {
        // Robolectric otherwise decodes any bytes as a bitmap, so without this the text file
        // written by addPhoto would not fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        addPhoto("Camera", 0, false);
        GalleryActivity gallery = start(new Intent(app, GalleryActivity.class));

        // In plain gallery mode the tap on the undecodable file shows the invalid_file toast and
        // leaves the gallery open.
        photos(gallery).get(0).performClick();

        assertEquals(app.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }

    /** Inserts a MediaStore row and writes its file; dateAdded in seconds, 0 for now. */
    public static String addPhoto(String folder, long dateAdded, boolean image) throws Exception {
        // The insert carries only name, type and relative path. The provider picks the DATA path
        // that is read back below, and the file is written there.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, folder + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // the folder columns as a device derives them from the file's folder
        ContentValues derived = new ContentValues();
        // hashCode gives equal ids to equal folder names, so both Camera rows land in one bucket
        // and Shots in another.
        derived.put(MediaStore.Images.Media.BUCKET_ID, folder.hashCode());
        derived.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        // Zero leaves DATE_ADDED as the insert set it; any other value is stored as given, in
        // seconds.
        if (dateAdded != 0) {
            derived.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        }
        resolver.update(uri, derived, null, null);
        String path;
        // The file must sit at the path the row names, or the gallery has nothing to decode for
        // it.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File file = new File(path);
        // Neither ImageIO.write nor Files.write creates missing folders, so the path's parents are
        // made first.
        file.getParentFile().mkdirs();
        if (image) {
            // An 8x8 PNG is enough to decode. The other branch writes plain text under the same
            // .png name, which the invalid-file test relies on.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), "not an image".getBytes("UTF-8"));
        }
        return path;
    }

    /**
     * Clicks an entry on a fresh home screen and starts the gallery with exactly the intent that
     * entry launched, so the gallery gets the same extras and mode as on a device.
     */
    private GalleryActivity startFromHome(int entry, int requestCode) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(entry).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return start(started.intent);
    }

    private GalleryActivity start(Intent intent) {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // Drains the tasks the gallery posted while setting up, so callers see the loaded views.
        idle();
        return gallery;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity gallery) {
        // The title may be a view group, so its text is taken from the first visible TextView
        // under it.
        return find(gallery.findViewById(R.id.gallery_title), TextView.class).get(0).getText().toString();
    }

    public static List<PhotoView> photos(Activity gallery) {
        return find(gallery.findViewById(R.id.gallery_layout), PhotoView.class);
    }

    private static ArrayList<GalleryUtil.PhotoInfo> pickedPhotos(Activity gallery) {
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        return shadowOf(gallery).getResultIntent().getParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTOS);
    }

    /** The shown views of a type under root, in drawing order. */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so nothing below it is collected even
        // when the children are themselves VISIBLE.
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        // The root itself counts, so a TextView passed as root with TextView.class returns a list
        // of one.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            // Children are visited in index order and depth first, so matches come back in
            // pre-order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
