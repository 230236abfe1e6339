/*
 * Drives the makeup camera from the home screen's makeup entry through shutter, face detection,
 * crop, pack drawing, save and the makeup share screen's answers, checking each step against what
 * the recording engine noted. setUp grants the camera permission, registers one front camera and a
 * fake media provider, so saved pictures get content uris. open() builds the screen and then swaps
 * a RecordingMakeUpEngine into its private engine field, so only calls made after setup are
 * recorded. shoot() adds a shutter press and clears the calls, so pack tests see only their own
 * drawing.
 */
package com.ixnotix.selfie.makeup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.engine.RecordingMakeUpEngine;
import com.ixnotix.selfie.MainActivity;
import com.ixnotix.selfie.R;
import com.ixnotix.share.MakeupShareActivity;
import com.ixnotix.share.ShareActivity;
import com.ixnotix.shop.ShopTestSupport;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.OutlineActivity;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/**
 * The makeup camera as the home screen's makeup entry opens it, with a front camera that
 * Robolectric's camera stands in for (its picture decodes as 100x100), and a makeup session that
 * notes what reaches the native engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MKCameraActivityTest {
    private Application app;
    private MainActivity home;
    private ActivityController<MKCameraActivity> controller;
    private Intent makeupIntent;
    private RecordingMakeUpEngine engine;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTestSupport.newProcess();
        // The fake media provider answers under the real MediaStore authority, so the save path
        // can insert a picture and get back a content uri, which the save test checks by its
        // scheme.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Granted for every test; the permission test denies it again before opening the screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Camera id 0 is registered as front-facing, so the screen has exactly one camera and it
        // faces the user.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void theShutterFindsTheFaceAndCropsThePictureTo3by4AroundIt() throws Exception {
        MKCameraActivity makeup = open();
        makeup.findViewById(R.id.mk_camera_shutter).performClick();

        // found on the picture for the crop, then on the crop for the makeup
        assertEquals(Arrays.asList("detect all 0", "crop [12.0,0.0][88.0,100.0]", "detect all 1"), engine.calls);
        // The rect is stored as left, top, right, bottom from the second detection, the one run on
        // the crop.
        assertArrayEquals(new int[] {25, 25, 75, 75}, engine.faceRect);
        assertEquals(77, engine.getLandmarks().length);
        // Worked from the face rect: 25 + 50/22 = 27 and 25 + 50/14 = 28 in integer division, the
        // same rule the hand-placed face test checks with its own rect.
        assertEquals(new Point(27, 28), engine.getLandmarks()[0]);
        assertEquals(new Point(72, 71), engine.getLandmarks()[76]);
        assertEquals(100, shown(makeup).getWidth());
        assertEquals(View.VISIBLE, makeup.findViewById(R.id.mk_camera_tools).getVisibility());
        assertEquals(View.GONE, makeup.findViewById(R.id.mk_camera_shutter).getVisibility());

        // With a picture shown, back returns to the live shutter view rather than closing the
        // screen.
        makeup.onBackPressed();
        assertFalse(makeup.isFinishing());
        assertEquals(View.VISIBLE, makeup.findViewById(R.id.mk_camera_shutter).getVisibility());
    }

    @Test
    public void eachPackIsDrawnPartByPartAndTheSavedPictureOpensTheMakeupShareScreen() throws Exception {
        MKCameraActivity makeup = shoot();
        // Two packs are listed: the bundled rose and smoky, found by their label text through
        // pack().
        assertEquals(2, ((LinearLayout) makeup.findViewById(R.id.mk_camera_packs)).getChildCount());

        pack(makeup, "rose").performClick();
        assertEquals(Arrays.asList("first fff0c0c8",
                "part 2 ffc02050 [80, 192, 32, 80, 255] [10, 20, 40, 16]",
                "part 9 fff08080 [60, 240, 128, 128, 255] [0, 0, 32, 32]",
                "part 50 none [30, 0, 0, 0, 0] [0, 0, 0, 0]",
                "last fff8e0e0 to dst"), engine.calls);
        // The screen shows the engine's own destination bitmap, not a copy, once the last step has
        // written it.
        assertSame(engine.dst, shown(makeup));

        // Clearing here keeps the smoky pack's calls separate from the rose pack's.
        engine.calls.clear();
        pack(makeup, "smoky").performClick();
        // with no-filter parts the last of them writes the result
        assertEquals(Arrays.asList("first none",
                "part 5 ff404048 [70, 64, 64, 72, 255] [4, 8, 24, 12]",
                "part 57 none [20, 0, 0, 0, 0] [0, 0, 0, 0]",
                "last ffd0d0d8",
                "part 101 ff101010 [90, 16, 16, 16, 255] [2, 6, 28, 8]",
                "part 75 ff202030 [100, 32, 32, 48, 255] [2, 4, 28, 6] to dst"), engine.calls);
        assertSame(engine.dst, shown(makeup));

        makeup.findViewById(R.id.mk_camera_save).performClick();
        ShadowActivity.IntentForResult share = shadowOf(makeup).getNextStartedActivityForResult();
        assertEquals(MakeupShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The path extra points at the saved file, which must be non-empty.
        File saved = new File(share.intent.getStringExtra("share_Image_Path"));
        assertTrue(saved.length() > 0);
        assertEquals("content", share.intent.getData().getScheme());

        // continue makeup comes back to the shutter, the camera button goes home
        MakeupShareActivity shareScreen = Robolectric.buildActivity(MakeupShareActivity.class, share.intent).setup().get();
        shareScreen.findViewById(R.id.ll_left).performClick();
        // Hands the share screen's result code and intent to the makeup camera, as Android does
        // when the started screen finishes.
        shadowOf(makeup).receiveResult(share.intent, shadowOf(shareScreen).getResultCode(), shadowOf(shareScreen).getResultIntent());
        assertFalse(makeup.isFinishing());
        assertEquals(View.VISIBLE, makeup.findViewById(R.id.mk_camera_shutter).getVisibility());
        // Second round: the camera button instead of continue.
        shareScreen = Robolectric.buildActivity(MakeupShareActivity.class, share.intent).setup().get();
        shareScreen.findViewById(R.id.share_camera_image).performClick();
        shadowOf(makeup).receiveResult(share.intent, shadowOf(shareScreen).getResultCode(), shadowOf(shareScreen).getResultIntent());
        assertTrue(makeup.isFinishing());
        // The makeup camera finishes and passes the home screen's name on to its own caller in the
        // toback extra.
        assertEquals(MainActivity.class.getName(), shadowOf(makeup).getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void theShareScreensMakeupButtonOpensTheMakeupCameraFromHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's camera entry is opened only to get the intent whose result the share
        // screen answers.
        home.findViewById(R.id.main_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        // the camera hands the share screen's answer on
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).setData(Uri.parse("content://media/external/images/media/7"))).setup().get();
        share.findViewById(R.id.ll_makeup).performClick();
        // The share screen's makeup button result, returned under the camera request, makes home
        // start the makeup camera next.
        shadowOf(home).receiveResult(camera, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals(MKCameraActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFacePlacedByHandIsFoundAgainAndThePackRedrawnOnIt() throws Exception {
        MKCameraActivity makeup = shoot();
        pack(makeup, "rose").performClick();
        // The face button starts the outline screen for a hand-placed face.
        makeup.findViewById(R.id.mk_camera_face).performClick();
        ShadowActivity.IntentForResult started = shadowOf(makeup).getNextStartedActivityForResult();
        assertEquals(OutlineActivity.class.getName(), started.intent.getComponent().getClassName());

        OutlineActivity outline = Robolectric.buildActivity(OutlineActivity.class, started.intent).setup().get();
        // Confirming without moving anything still returns a FaceInfo with a face rect, read back
        // below.
        outline.findViewById(R.id.facepoint_ok_button).performClick();
        Intent result = shadowOf(outline).getResultIntent();
        Rect face = ((FaceInfo) result.getParcelableExtra(OutlineActivity.EXTRA_FACE_INFO)).faceRect;
        engine.calls.clear();
        // The cleared call list now holds only what the outline result triggers.
        shadowOf(makeup).receiveResult(started.intent, shadowOf(outline).getResultCode(), result);

        // toShortString gives the form "[l,t][r,b]", so this is a detection seeded with the
        // hand-placed rect on the cropped picture.
        assertEquals("detect " + face.toShortString() + " 1", engine.calls.get(0));
        assertEquals("first fff0c0c8", engine.calls.get(1));
        // Six calls: that detection plus the five rose calls (first, three parts, last), so the
        // chosen pack is redrawn without a new click.
        assertEquals(6, engine.calls.size());
        // The first landmark follows the same rule as the shutter test: left plus width/22, top
        // plus height/14.
        assertEquals(new Point(face.left + face.width() / 22, face.top + face.height() / 14), engine.getLandmarks()[0]);
    }

    @Test
    public void aDownloadedPackIsListedAndNotDrawnWhereItsFolderLacksItsId() throws Exception {
        // the bundled rose pack as the shop would unzip it, in a folder of another name
        File folder = new File(app.getFilesDir(), "makeup_v2/other");
        folder.mkdirs();
        InputStream in = app.getAssets().open("makeup_v2/rose/material_pack.json");
        OutputStream out = new FileOutputStream(new File(folder, "material_pack.json"));
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; a 0-byte read would stop it too.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        MKCameraActivity makeup = shoot();
        // Kept to compare against what is shown after the click.
        Bitmap photo = shown(makeup);

        pack(makeup, "other").performClick();
        // The pack is listed but its click reaches no engine call and leaves the picture as it
        // was.
        assertEquals(Collections.emptyList(), engine.calls);
        assertTrue(photo.sameAs(shown(makeup)));
    }

    @Test
    public void withoutTheCameraPermissionItIsAskedForAndTheCameraOpensOnceGranted() throws Exception {
        // Denied before open, so the screen's first start finds no camera permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MKCameraActivity makeup = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(makeup).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        // The private camera field is read by reflection; null means no camera was opened.
        Field camera = MKCameraActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        assertNull(camera.get(makeup));

        // a denial is not asked again when the closing dialog resumes the screen
        makeup.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Pausing and resuming stands in for the permission dialog closing over the screen.
        controller.pause().resume();
        // Same object as before: no second request was recorded on resume.
        assertSame(asked, shadowOf(makeup).getLastRequestedPermission());

        makeup.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // A grant through the same callback opens the camera without a restart.
        assertNotNull(camera.get(makeup));
    }

    /**
     * Opens the makeup camera as home's makeup entry starts it and checks the intent targets
     * MKCameraActivity.
     */
    private MKCameraActivity open() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_makeup).performClick();
        makeupIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MKCameraActivity.class.getName(), makeupIntent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MKCameraActivity.class, makeupIntent).setup();
        MKCameraActivity makeup = controller.get();
        // Swapped in after setup, so engine work done while the screen was created is not
        // recorded.
        engine = new RecordingMakeUpEngine(app);
        Field field = MKCameraActivity.class.getDeclaredField("engine");
        field.setAccessible(true);
        field.set(makeup, engine);
        return makeup;
    }

    /** The screen with a picture taken, before any pack. */
    private MKCameraActivity shoot() throws Exception {
        MKCameraActivity makeup = open();
        makeup.findViewById(R.id.mk_camera_shutter).performClick();
        engine.calls.clear();
        return makeup;
    }

    /**
     * Pack buttons are TextViews in the packs row, matched by their label; a missing name fails
     * the test with that name.
     */
    private static View pack(MKCameraActivity makeup, String name) {
        LinearLayout packs = (LinearLayout) makeup.findViewById(R.id.mk_camera_packs);
        for (int i = 0; i < packs.getChildCount(); i++) {
            if (((TextView) packs.getChildAt(i)).getText().toString().equals(name)) {
                return packs.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Assumes the photo view holds a BitmapDrawable; any other drawable fails with a
     * ClassCastException.
     */
    private static Bitmap shown(MKCameraActivity makeup) {
        return ((BitmapDrawable) ((ImageView) makeup.findViewById(R.id.mk_camera_photo)).getDrawable()).getBitmap();
    }
}
