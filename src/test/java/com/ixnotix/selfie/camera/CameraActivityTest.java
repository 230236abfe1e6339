/*
 * Opens CameraActivity the way the home screen's camera entry does, with one front camera
 * registered in ShadowCamera. It drives the GL preview through GlDevice, which creates the surface
 * and draws frames on request. Tests reach the opened android.hardware.Camera through the private
 * camera field, feed it preview frames and pictures, and follow the saved picture to the share
 * screen and back. The filter strip is a RecyclerView, so cell scrolls a filter into view before
 * reading its holder. setUp resets shop state, registers the media provider and grants CAMERA,
 * which one test revokes.
 */
package com.ixnotix.selfie.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotix.selfie.MainActivity;
import com.ixnotix.selfie.R;
import com.ixnotix.share.ShareActivity;
import com.ixnotix.share.ShareStore;
import com.ixnotix.shop.ShopActivity;
import com.ixnotix.shop.ShopTestSupport;
import com.ixtanex.hz.selfportrait.editor.FilterListAdapter;
import com.melnetor.filter.CameraFilterView;
import com.melnetor.filter.FilterItem;
import com.melnetor.filter.GlDevice;
import com.melnetor.gles.FeedbackGLES20;
import com.melnetor.filter.MultiExpoProgram;
import com.melnetor.util.RegionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The camera as the home screen's camera entry opens it, with a front camera that Robolectric's
 * camera stands in for: the filtered preview, the filter strip, the picture saved and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private Application app;
    /**
     * open sets these three fields; later steps need them to route the camera's result back to
     * home and to pause and resume the camera.
     */
    private MainActivity home;
    private ActivityController<CameraActivity> controller;
    private Intent cameraIntent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTestSupport.newProcess();
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // An orientation of 270 means the sensor's frames arrive sideways to a portrait screen,
        // which the upright-save test depends on.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void aFilteredPictureIsSavedAndSharedAndTheShareScreenComesBackToTheCamera() throws Exception {
        CameraActivity camera = open();
        CameraFilterView view = (CameraFilterView) camera.findViewById(R.id.camera_filter_view);
        // Without a surface the shutter cannot save, as the toast test shows, so the surface is
        // created first.
        GlDevice.createSurface(view);
        // One NV21 preview frame of 640x480 is a full luma plane plus half as many chroma bytes:
        // 640*480*3/2 = 460800.
        shadowOf(device(camera)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        GlDevice.drawFrame(view);
        assertTrue(GlDevice.renderer(view).isPreview());
        assertEquals("Original", view.getFilter().getName());

        // Picking Eden changes the program that the next drawn frame uses to MultiExpoProgram.
        cell(camera, "Eden").performClick();
        GlDevice.drawFrame(view);
        assertTrue(GlDevice.program(view) instanceof MultiExpoProgram);

        camera.findViewById(R.id.camera_shutter).performClick();
        // no pass of the preview or the save samples its own target
        assertTrue(FeedbackGLES20.draws > 0);
        assertEquals(0, FeedbackGLES20.feedbackDraws);
        ShadowActivity.IntentForResult share = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The share intent carries the saved file's path under shareImagePath, and that file must
        // be non-empty.
        File saved = new File(share.intent.getStringExtra("shareImagePath"));
        assertTrue(saved.length() > 0);
        assertTrue(saved.getPath().contains("HerCamera"));

        // "take another selfie" comes back to the camera, the camera button to the home screen's
        // camera entry
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        // Robolectric does not pass results between activities built on their own, so each share
        // result is handed to the camera with receiveResult.
        shareScreen.findViewById(R.id.ll_left).performClick();
        shadowOf(camera).receiveResult(share.intent, shadowOf(shareScreen).getResultCode(), shadowOf(shareScreen).getResultIntent());
        assertFalse(camera.isFinishing());
        shareScreen = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        shareScreen.findViewById(R.id.share_camera_image).performClick();
        shadowOf(camera).receiveResult(share.intent, shadowOf(shareScreen).getResultCode(), shadowOf(shareScreen).getResultIntent());
        // The camera-button result makes the camera finish and records 15 as from_type in
        // ShareStore.
        assertTrue(camera.isFinishing());
        assertEquals(15, ShareStore.getInt("from_type", -1));
        // Handing the camera's result to the home screen makes it start the camera again for a
        // result.
        shadowOf(home).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(CameraActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aPictureThatTheDeviceHandsOverInTheSensorsOrientationIsSavedUpright() throws Exception {
        CameraActivity camera = open();
        GlDevice.createSurface((CameraFilterView) camera.findViewById(R.id.camera_filter_view));
        // as a device does, the camera writes the rotation that it was set to into the picture's EXIF
        Camera device = device(camera);
        // The activity set rotation on the device's parameters as a multiple of 90, which is
        // turned into an index below.
        int rotation = Integer.parseInt(device.getParameters().get("rotation"));
        File sensor = new File(app.getCacheDir(), "sensor.jpg");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", sensor);
        ExifInterface exif = new ExifInterface(sensor.getPath());
        // The index picks the EXIF orientation code for that rotation: 0 gives 1, 90 gives 6, 180
        // gives 3, 270 gives 8. For example, a 270-degree rotation is written as 8.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(new int[] {1, 6, 3, 8}[rotation / 90]));
        exif.saveAttributes();

        // The callback is called directly with the 640x480 landscape JPEG; the saved file being
        // taller than wide shows the rotation was applied.
        camera.onPictureTaken(Files.readAllBytes(sensor.toPath()), device);
        File saved = new File(shadowOf(camera).getNextStartedActivityForResult().intent.getStringExtra("shareImagePath"));
        BufferedImage picture = ImageIO.read(saved);
        assertTrue(picture.getHeight() > picture.getWidth());
    }

    @Test
    public void theStripShowsFavouritesFirstClearsANewTagOnTapAndOpensTheStore() throws Exception {
        // a favourite that the catalogue kept
        app.getSharedPreferences("FilterFactory", 0).edit().putInt("favorite_filter_list", 1)
                .putString("favorite_filter_list0", "filters/sun/believe").commit();
        CameraActivity camera = open();
        View believe = cell(camera, "Believe");
        // The stored favourite is drawn at adapter position 0, ahead of the other filters.
        assertEquals(0, strip(camera).getChildAdapterPosition(believe));
        // its favourite's dot, and the divider after the last favourite
        assertEquals(View.VISIBLE, ((ViewGroup) believe).getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, ((ViewGroup) believe).getChildAt(3).getVisibility());

        View eden = cell(camera, "Eden");
        assertTrue(isNew(eden));
        // The tap clears Eden's tag and marks new_eden in RegionInfo. Because that mark persists,
        // a freshly opened camera still tags Tint but not Eden.
        eden.performClick();
        assertFalse(isNew(cell(camera, "Eden")));
        assertTrue(RegionInfo.getInstance(app).isMarked("new_eden"));
        assertTrue(isNew(cell(open(), "Tint")));
        assertFalse(isNew(cell(open(), "Eden")));

        RecyclerView strip = strip(camera);
        // The store entry is the strip's last item, after every filter.
        int store = strip.getAdapter().getItemCount() - 1;
        strip.scrollToPosition(store);
        idle();
        strip.findViewHolderForAdapterPosition(store).itemView.performClick();
        Intent shop = shadowOf(camera).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop opens on its new filters, and new_Store is marked as seen.
        assertTrue(shop.getBooleanExtra("shopNewFilterEn", false));
        assertTrue(RegionInfo.getInstance(app).isMarked("new_Store"));
    }

    @Test
    public void withoutAGlSurfaceTheShutterSaysThePictureWasNotSaved() throws Exception {
        CameraActivity camera = open();
        // No GL surface was created, so the save fails: the file_save_failed toast shows and no
        // share screen is started.
        camera.findViewById(R.id.camera_shutter).performClick();
        assertEquals(app.getString(R.string.file_save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgainWhenItsDialogCloses() throws Exception {
        // Denying CAMERA before open makes the camera request it on start.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        // Reporting the denial and then pausing and resuming must not request again. The last
        // request stays the same object, and no camera was opened.
        camera.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertSame(asked, shadowOf(camera).getLastRequestedPermission());
        assertNull(device(camera));
    }

    private CameraActivity open() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The camera entry is clicked so the camera gets the exact intent the home screen builds.
        home.findViewById(R.id.main_camera).performClick();
        cameraIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup();
        idle();
        return controller.get();
    }

    private static Camera device(CameraActivity camera) throws Exception {
        // The field is private, so reflection reads the Camera the activity opened, which is null
        // when none was.
        Field field = CameraActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(camera);
    }

    private static RecyclerView strip(CameraActivity camera) {
        return (RecyclerView) camera.findViewById(R.id.camera_filter_list);
    }

    /** The strip's cell of the filter named, scrolled into view. */
    private static View cell(CameraActivity camera, String name) {
        RecyclerView strip = strip(camera);
        FilterListAdapter adapter = (FilterListAdapter) strip.getAdapter();
        // Only filters are searched, so the trailing store item never matches; an unknown name
        // fails the test with that name.
        for (int i = 0; i < adapter.getFilterCount(); i++) {
            FilterItem filter = adapter.getFilter(i);
            if (filter.getName().equals(name)) {
                // RecyclerView binds only the rows it lays out, so the filter is scrolled to and
                // the looper drained before its holder is read.
                strip.scrollToPosition(i);
                idle();
                return strip.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(name);
    }

    /** Whether the cell shows its "new" tag. */
    private static boolean isNew(View cell) {
        // This relies on the tag being the cell's third child, so reordering the cell's children
        // breaks it.
        return ((ViewGroup) cell).getChildAt(2).getVisibility() == View.VISIBLE;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
