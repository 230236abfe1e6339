/*
 * Drives CollageActivity the way the app reaches it. MainActivity's collage entry starts a gallery
 * for a result, the chosen photos are handed back, and openPicked builds the collage from the
 * intent the home screen then starts. photo() writes striped PNGs into the media store and records
 * each path's first stripe in colours, so assertions can tell which photo went where. Canvas
 * checks read pixels through CanvasRecorder at fractions of region(), the template's fitted place,
 * so they do not depend on the view's size. Gestures are built MotionEvents, with the main looper
 * advanced past the tap and long-press timeouts where timing matters.
 */
package com.ixnotix.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.cydelor.ad.AdTestSupport;
import com.cydelor.ad.ServerTestBase;
import com.cydelor.collage.CanvasRecorder;
import com.cydelor.collage2.CollageManager;
import com.cydelor.collage2.CollageTemplate;
import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.gallery.widget.PhotoView;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.gallery.GalleryActivityTest;
import com.ixnotix.selfie.MainActivity;
import com.ixnotix.selfie.R;
import com.ixnotix.share.ShareActivity;
import com.ixnotix.share.ShareStore;
import com.ixnotix.shop.ShopTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The collage screen as the home screen's collage entry opens it on photos picked in the gallery:
 * its templates, the strip, the canvas's gestures, the border and the save that ends in the share
 * screen; the shop's collage packages are found with the stand-in shop server.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest extends ServerTestBase {
    private static final int RED = 0xffe53935, BLUE = 0xff1e88e5, GREEN = 0xff43a047;
    /**
     * GOLD is the frame colour that the framed templates draw between cells.
     */
    private static final int GOLD = 0xffffb300, WHITE = Color.WHITE;

    private Application app;
    private MainActivity home;
    private Intent collageIntent;
    /**
     * Maps each photo path to its first stripe colour. photo() fills it and picked() reads it.
     */
    private final Map<String, Integer> colours = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The media provider and the read permission let addPhoto and the gallery's query see the
        // photos the tests write.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // a new process: the template loader keeps the first context it is given
        Field loader = CollageManager.class.getDeclaredField("loader");
        loader.setAccessible(true);
        // Clearing the static field through reflection means a loader set up in an earlier test
        // does not carry over.
        loader.set(null, null);
    }

    @Test
    public void twoThenThreePhotosPickedInTheGalleryOpenTheCollageOnTemplatesForAsMany() throws Exception {
        photo(RED);
        photo(BLUE);
        CollageActivity two = pickInGallery(2);
        // Two photos list exactly the two-cell templates, with the side-by-side one first and
        // selected.
        assertEquals(Arrays.asList("collage/c_2_1", "collage/f_2_2"), templates(two));
        // The gallery decides the order, so the colours are looked up from the paths the collage
        // actually got.
        List<Integer> shown = picked(2);
        // c_2_1: side by side
        assertShows(shown.get(0), two, 0.25f, 0.5f);
        assertShows(shown.get(1), two, 0.75f, 0.5f);

        photo(GREEN);
        CollageActivity three = pickInGallery(3);
        assertEquals(Arrays.asList("collage/f_3_3"), templates(three));
        shown = picked(3);
        // f_3_3: one across the top, two below, each in its frame
        assertShows(shown.get(0), three, 0.5f, 0.25f);
        assertShows(shown.get(1), three, 0.25f, 0.75f);
        assertShows(shown.get(2), three, 0.75f, 0.75f);
        // 0.3, 0.52 lies on the frame between the top cell and the two cells below.
        assertShows(GOLD, three, 0.3f, 0.52f);
    }

    @Test
    public void aTemplatePickedInTheStripIsSelectedThereAndDrawnOnTheCanvas() throws Exception {
        CollageActivity collage = open(photo(RED), photo(BLUE));
        RecyclerView strip = (RecyclerView) collage.findViewById(R.id.collage_list);
        // The first template in the strip starts selected.
        assertTrue(thumb(strip, 0).isSelected());

        item(strip, 1).performClick();
        idle();

        assertTrue(thumb(strip, 1).isSelected());
        assertFalse(thumb(strip, 0).isSelected());
        // f_2_2: 3:4, one above the other, in gold frames
        RectF region = region(collage);
        // 3:4 gives a width-to-height ratio of 0.75.
        assertEquals(0.75f, region.width() / region.height(), 0.02f);
        assertShows(RED, collage, 0.5f, 0.25f);
        assertShows(BLUE, collage, 0.5f, 0.75f);
        assertShows(GOLD, collage, 0.5f, 0.52f);
        // picking it again keeps its frames
        item(strip, 1).performClick();
        idle();
        assertShows(GOLD, collage, 0.5f, 0.52f);
    }

    @Test
    public void aDragPansThePhotoInItsCellAndALongPressDragSwapsTwoCells() throws Exception {
        // The left photo is two stripes, red for x 0 to 14 and green for 15 to 29. Its cell covers
        // 0 to 0.5 of the template.
        CollageActivity collage = open(photo(RED, GREEN), photo(BLUE));
        View view = collage.findViewById(R.id.collage_view);
        // the left cell shows the middle of its photo: red left of the cell's middle, green right of it
        assertShows(RED, collage, 0.2f, 0.5f);
        assertShows(GREEN, collage, 0.3f, 0.5f);

        // A drag without a long press pans the photo 0.15 to the right, so red now reaches 0.3.
        drag(view, 0.25f, 0.5f, 0.4f, 0.5f, false);
        assertShows(RED, collage, 0.3f, 0.5f);

        // Held for a long press, the same drag into the other cell swaps the photos. Blue fills
        // the left cell, and the striped photo's green half lands at 0.8.
        drag(view, 0.25f, 0.5f, 0.75f, 0.5f, true);
        assertShows(BLUE, collage, 0.25f, 0.5f);
        assertShows(GREEN, collage, 0.8f, 0.5f);
    }

    @Test
    public void aTapShowsTheCellsTipWhoseRotateTurnsItsPhoto() throws Exception {
        CollageActivity collage = open(photo(RED, GREEN), photo(BLUE));
        View view = collage.findViewById(R.id.collage_view);
        View tip = collage.findViewById(R.id.collage_rotate);
        assertEquals(View.GONE, tip.getVisibility());

        // Tapping a cell shows the tip, placed at the top centre of the template's place.
        tap(view, 0.75f, 0.5f);

        assertEquals(View.VISIBLE, tip.getVisibility());
        RectF region = region(collage);
        assertEquals(region.centerX(), tip.getX(), 2);
        assertEquals(region.top, tip.getY(), 2);
        tap(view, 0.25f, 0.5f);
        // The tap selects the left cell first, so the rotate button turns the striped photo and
        // its stripes run across.
        tip.performClick();
        // turned a quarter: red above, green below
        assertShows(RED, collage, 0.25f, 0.3f);
        assertShows(GREEN, collage, 0.25f, 0.7f);
        // Tapping the already selected cell again hides the tip.
        tap(view, 0.25f, 0.5f);
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void theBorderButtonCyclesTheFourWidthsThatTheCanvasDraws() throws Exception {
        CollageActivity collage = open(photo(RED), photo(BLUE));
        TextView border = (TextView) collage.findViewById(R.id.collage_bounder);
        RectF region = region(collage);
        // The region's middle is the line between the two side-by-side cells.
        int middle = (int) region.centerX(), y = (int) region.centerY();
        // 2.5dp at first: white on the line between the cells, the photos beside it
        assertClose(WHITE, canvas(collage).colourAt(middle, y));
        // At the first width the white line covers the middle pixel, but 2 pixels to the right the
        // photo already shows.
        assertClose(BLUE, canvas(collage).colourAt(middle + 2, y));

        border.performClick();
        // Two clicks reach the large width. Its icon's resource confirms the step, and the line
        // now reaches 3 pixels to the right.
        border.performClick();
        assertEquals(R.drawable.ic_collage_bound_large_selector,
                shadowOf(border.getCompoundDrawables()[1]).getCreatedFromResId());
        assertClose(WHITE, canvas(collage).colourAt(middle + 3, y));

        border.performClick();
        // After the third click the middle pixel shows the blue photo and the pixel left of it
        // shows red, so the line between the cells is gone.
        assertClose(BLUE, canvas(collage).colourAt(middle, y));
        assertClose(RED, canvas(collage).colourAt(middle - 1, y));
    }

    @Test
    public void saveExportsTheCollageToTheMediaStoreAndTheShareScreenContinuesWithTheCollageEntry() throws Exception {
        CollageActivity collage = open(photo(RED), photo(BLUE));

        collage.findViewById(R.id.collage_save).performClick();

        // Saving starts the share screen for a result, carrying the saved image's path.
        ShadowActivity.IntentForResult share = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(3, share.intent.getIntExtra("shareActivityCallFromCollage", 0));
        String path = share.intent.getStringExtra("shareImagePath");
        assertTrue(path.contains("HerCamera"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The default side-by-side template is exported at 1440 by 1440.
        assertEquals(1440, saved.getWidth());
        assertEquals(1440, saved.getHeight());

        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        shareScreen.findViewById(R.id.ll_left).performClick();
        // The share screen's result goes back to the collage, which finishes.
        shadowOf(collage).receiveResult(share.intent, shadowOf(shareScreen).getResultCode(),
                shadowOf(shareScreen).getResultIntent());
        assertTrue(collage.isFinishing());
        assertEquals(14, ShareStore.getInt("from_type", -1));
        // The collage's result then goes to the home screen, which starts the gallery again under
        // REQUEST_COLLAGE.
        shadowOf(home).receiveResult(collageIntent, shadowOf(collage).getResultCode(), shadowOf(collage).getResultIntent());
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_COLLAGE, gallery.requestCode);
    }

    @Test
    public void theShopsCollagePackageJoinsTheTemplatesForItsCellCountUntilTheShopDeletesIt() throws Exception {
        ShopTestSupport.newProcess();
        ShopResourcePackageV2 pkg = ShopTestSupport.pkg(9, "{\"id\":902,\"eventname\":\"collage3\","
                + "\"title\":\"%7B%22en%22%3A%22f_3_1%22%7D\",\"description\":\"\",\"packageurl\":\"shop/zip/f_3_1.zip\"}");
        ShopResourceManager shop = ShopResourceManager.getInstance(app);
        shop.download(pkg, null);
        // The download runs in the background, so the test waits until the shop's task list is
        // empty.
        AdTestSupport.waitFor(() -> shop.downloadTasks.isEmpty());
        // The package is expected to be installed under new_collage_list in the files folder, by
        // its template name.
        String installed = new File(app.getFilesDir(), "new_collage_list/f_3_1").getPath();

        CollageActivity collage = open(photo(RED), photo(BLUE), photo(GREEN));
        // The installed template comes after the bundled three-cell template.
        assertEquals(Arrays.asList("collage/f_3_3", installed), templates(collage));
        item((RecyclerView) collage.findViewById(R.id.collage_list), 1).performClick();
        idle();
        // f_3_1: three columns
        assertShows(RED, collage, 0.15f, 0.5f);
        assertShows(BLUE, collage, 0.5f, 0.5f);
        assertShows(GREEN, collage, 0.85f, 0.5f);

        shop.deleteLocalPackage(pkg);
        // After the shop deletes the package, a newly opened collage lists only the bundled
        // template.
        assertEquals(Arrays.asList("collage/f_3_3"), templates(open(photo(RED), photo(BLUE), photo(GREEN))));
    }

    @Test
    public void aPinchZoomStopsShortOfThreeTimesAndOneThatUncoversTheCellSpringsBackToFit() throws Exception {
        // Five 6-pixel stripes put red in the middle of the left photo, x 12 to 17, so its
        // on-screen width shows the zoom.
        CollageActivity collage = open(photo(GREEN, GREEN, RED, GREEN, GREEN), photo(BLUE));
        View view = collage.findViewById(R.id.collage_view);
        int fit = redWidth(collage);

        pinch(view, 40, 60, 90, 135, 200);
        lift(view, 200);
        // Spreading from 40 to 200 pixels would be five times, but the red stripe grows only about
        // 2.25 times.
        assertEquals(2.25f, redWidth(collage) / (float) fit, 0.1f);

        pinch(view, 120, 100, 20);
        // Pinching in from 120 to 20 shrinks the photo below its fitted size while the fingers are
        // down.
        assertTrue(redWidth(collage) < fit);
        lift(view, 20);
        // After the fingers lift, the spring back is awaited for up to a hundred 10 ms waits.
        for (int i = 0; i < 100 && redWidth(collage) != fit; i++) {
            Thread.sleep(10);
        }
        assertEquals(fit, redWidth(collage));
    }

    // ---- the flows ----

    /** Picks the newest photos in the gallery that the collage entry opens, and opens the collage on them. */
    private CollageActivity pickInGallery(int count) {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_collage).performClick();
        // The home screen's collage entry starts the gallery for a result, and its intent builds
        // the gallery.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        idle();
        List<PhotoView> photos = GalleryActivityTest.photos(gallery);
        assertEquals(count, photos.size());
        for (PhotoView photo : photos) {
            // Each photo the gallery shows is selected.
            photo.performClick();
        }
        gallery.findViewById(R.id.gallery_done).performClick();
        // Passing the gallery's result to the home screen makes it start the collage, which
        // openPicked picks up.
        shadowOf(home).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return openPicked();
    }

    /** Hands the home screen the gallery's answer for the collage entry: these photos. */
    private CollageActivity open(String... paths) {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_collage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        ArrayList<GalleryUtil.PhotoInfo> photos = new ArrayList<>();
        for (String path : paths) {
            GalleryUtil.PhotoInfo photo = new GalleryUtil.PhotoInfo();
            photo.path = path;
            photos.add(photo);
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTOS, photos));
        return openPicked();
    }

    private CollageActivity openPicked() {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CollageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_SHARE, started.requestCode);
        // The intent is kept for picked() and for returning the collage's result to the home
        // screen.
        collageIntent = started.intent;
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, started.intent).setup().get();
        idle();
        return collage;
    }

    /** The colours of the photos that the collage got, in its order. */
    private List<Integer> picked(int count) {
        List<GalleryUtil.PhotoInfo> photos = collageIntent.getParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTOS);
        assertEquals(count, photos.size());
        List<Integer> picked = new ArrayList<>();
        for (GalleryUtil.PhotoInfo photo : photos) {
            picked.add(colours.get(photo.path));
        }
        return picked;
    }

    // ---- photos and what the canvas shows ----

    /** A 30x30 photo in the media store, in upright stripes of the colours from left to right. */
    private String photo(int... stripes) throws Exception {
        String path = GalleryActivityTest.addPhoto("Camera", 0, true);
        BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 30; y++) {
                // The stripe index is x * n / 30, so two stripes give x 0 to 14 to the first and
                // 15 to 29 to the second.
                image.setRGB(x, y, stripes[x * stripes.length / 30]);
            }
        }
        ImageIO.write(image, "png", new File(path));
        // Only the first stripe is recorded, which is enough to tell the test's photos apart.
        colours.put(path, stripes[0]);
        return path;
    }

    private static CanvasRecorder canvas(CollageActivity collage) {
        return CanvasRecorder.of(collage.findViewById(R.id.collage_view));
    }

    /** Where the template sits on the canvas: its ratio fitted and centred. */
    private static RectF region(CollageActivity collage) {
        View view = collage.findViewById(R.id.collage_view);
        // The template comes from the tag of the strip item that is selected.
        CollageTemplate template = (CollageTemplate) selectedItem(collage).getTag();
        float ratio = (float) template.getAspectRatio();
        // The template's ratio is fitted inside the view and centred. For example, 1080x1500 at
        // 0.75 gives min(1080, 1125) = 1080 wide, 1440 high, and 30 from the top.
        float width = Math.min(view.getWidth(), view.getHeight() * ratio);
        float height = width / ratio;
        float left = (view.getWidth() - width) / 2, top = (view.getHeight() - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    /** Points of the template as fractions of its place on the canvas. */
    private static float[] at(View view, float fx, float fy) {
        // The canvas view's context is the collage activity, which region() needs.
        RectF region = region((CollageActivity) view.getContext());
        return new float[] {region.left + fx * region.width(), region.top + fy * region.height()};
    }

    /** The canvas shows the colour at a point of the template, in fractions of its place. */
    private static void assertShows(int expected, CollageActivity collage, float fx, float fy) {
        float[] p = at(collage.findViewById(R.id.collage_view), fx, fy);
        assertClose(expected, canvas(collage).colourAt(p[0], p[1]));
    }

    private static void assertClose(int expected, int pixel) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(pixel);
        // Each colour channel may differ by up to 16 to allow for scaling and blending. Alpha is
        // not compared.
        assertEquals(message, Color.red(expected), Color.red(pixel), 16);
        assertEquals(message, Color.green(expected), Color.green(pixel), 16);
        assertEquals(message, Color.blue(expected), Color.blue(pixel), 16);
    }

    /** How wide the red stripe of the left cell's photo shows, along the cell's middle. */
    private static int redWidth(CollageActivity collage) {
        CanvasRecorder canvas = canvas(collage);
        RectF region = region(collage);
        int red = 0;
        // Counts along the horizontal centre line of the left cell only. Red passes the test;
        // green, blue and white fail it on their green or red channel.
        for (int x = (int) region.left; x < region.centerX(); x++) {
            int pixel = canvas.colourAt(x, region.centerY());
            if (Color.red(pixel) > 200 && Color.green(pixel) < 100) {
                red++;
            }
        }
        return red;
    }

    // ---- the list ----

    private static List<String> templates(CollageActivity collage) {
        RecyclerView strip = (RecyclerView) collage.findViewById(R.id.collage_list);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            paths.add(((CollageTemplate) item(strip, i).getTag()).getPath());
        }
        return paths;
    }

    private static View item(RecyclerView strip, int position) {
        // Scrolling first makes the strip bind the holder, because
        // findViewHolderForAdapterPosition gives null for positions that are not laid out.
        strip.scrollToPosition(position);
        idle();
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View thumb(RecyclerView strip, int position) {
        return item(strip, position).findViewById(R.id.collage_thumb);
    }

    private static View selectedItem(CollageActivity collage) {
        RecyclerView strip = (RecyclerView) collage.findViewById(R.id.collage_list);
        // Only attached children are searched, so the selected item must be on screen.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).findViewById(R.id.collage_thumb).isSelected()) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no template selected");
    }

    // ---- gestures ----

    /** A tap, after the last one's double-tap time. */
    private static void tap(View view, float fx, float fy) {
        // Waiting past the double-tap timeout keeps two taps in a row from being read as a double
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        float[] p = at(view, fx, fy);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle();
    }

    /** One finger from one point of the template to another, held still first for a long press. */
    private static void drag(View view, float fx, float fy, float tx, float ty, boolean longPress) {
        float[] from = at(view, fx, fy), to = at(view, tx, ty);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        if (longPress) {
            // The finger stays down past the long-press timeout before it moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        // Five equal steps: a move from x 100 to 200 passes 120, 140, 160, 180 and 200.
        for (int i = 1; i <= 5; i++) {
            float x = from[0] + (to[0] - from[0]) * i / 5, y = from[1] + (to[1] - from[1]) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to[0], to[1], 0));
        idle();
    }

    /**
     * Two fingers down the middle of the left cell: one still at its top, the other moved below
     * it from one distance to the next (in pixels).
     */
    private static void pinch(View view, int... spreads) {
        // The still finger sits at the top of the left cell, 2% down the template.
        float[] still = at(view, 0.25f, 0.02f);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, still[0], still[1], 0));
        // The second finger's pointer index 1 is packed into the action's index bits.
        view.dispatchTouchEvent(two(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                still, spreads[0]));
        // The first spread is sent again as a move, so the gesture starts from the distance given
        // at pointer-down.
        for (int spread : spreads) {
            view.dispatchTouchEvent(two(down, MotionEvent.ACTION_MOVE, still, spread));
        }
    }

    /** Lifts the two fingers of pinch, the moving one first. */
    private static void lift(View view, int spread) {
        float[] still = at(view, 0.25f, 0.02f);
        long down = SystemClock.uptimeMillis();
        // Pointer index 1, the moving finger, goes up first; ACTION_UP then ends the gesture for
        // the still finger.
        view.dispatchTouchEvent(two(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                still, spread));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, still[0], still[1], 0));
        idle();
    }

    private static MotionEvent two(long down, int action, float[] still, int spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = still[0];
            // Pointer 1 sits straight below pointer 0, spread pixels away.
            coords[i].y = still[1] + i * spread;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper without moving the clock on, unlike
        // the one-second idle used for the contest widgets.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
