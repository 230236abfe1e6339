/*
 * Switches one screen between two modes: shutter mode, a live preview on a SurfaceView, and
 * picture mode, the cropped photo with the pack buttons and tools. show does the switch, and a
 * non-null madeUp marks picture mode. Each picture goes through the engine twice, first at full
 * size to find the crop, then on the crop itself. The face points screen can refine the engine's
 * face, after which the current pack is redrawn. The engine gets a fresh source for each picture
 * and is released in onDestroy.
 */
package com.ixnotix.selfie.makeup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelor.engine.MakeUpEngine;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.ixnotix.selfie.R;
import com.ixnotix.selfie.camera.CameraActivity;
import com.ixnotix.share.MakeupShareActivity;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.OutlineActivity;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.melnetor.faceeditor.BaseActivity;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.MediaStoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The makeup camera: the front camera's preview and the shutter. The picture taken is cropped to
 * 3:4 around the face that the engine finds in it and shown with the makeup packs below it, the
 * bundled ones and those downloaded from the shop. A tap on a pack draws it on the face; face
 * points lets the user place the face by hand, and the pack is drawn again on it; save adds the
 * picture to the media store and opens the makeup share screen on it. Back returns to the shutter.
 * What the share screen hands back with "toback" goes on to the screen that opened this one,
 * unless it names this screen, which then takes the next picture.
 */
public class MKCameraActivity extends BaseActivity implements Camera.PictureCallback, SurfaceHolder.Callback,
        View.OnClickListener {
    private static final int REQUEST_SHARE = 1;
    private static final int REQUEST_FACE = 2;
    /** The bundled packs' folder in the assets, as the shop names it. */
    private static final String PACK_DIR = "makeup_v2";

    private MakeUpEngine engine = null;
    private Camera camera = null;
    private boolean cameraDenied = false;
    /**
     * Null until surfaceCreated and again after surfaceDestroyed; startPreview waits for it.
     */
    private SurfaceHolder surface = null;
    private ImageView photoView = null;
    private View tools = null;
    private View shutter = null;
    /** The cropped picture as taken, kept in photoFile for the face points screen. */
    private Bitmap photo = null;
    private File photoFile = null;
    /** The picture with the pack drawn, the one that save keeps. */
    private Bitmap madeUp = null;
    /**
     * The last tapped pack, redrawn after the face is refined; null when no pack was tapped since
     * the last picture.
     */
    private String packPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mk_camera);
        engine = new MakeUpEngine(this);
        photoFile = new File(getCacheDir(), "makeup.jpg");
        ((SurfaceView) findViewById(R.id.mk_camera_preview)).getHolder().addCallback(this);
        photoView = (ImageView) findViewById(R.id.mk_camera_photo);
        tools = findViewById(R.id.mk_camera_tools);
        shutter = findViewById(R.id.mk_camera_shutter);
        shutter.setOnClickListener(this);
        findViewById(R.id.mk_camera_face).setOnClickListener(this);
        findViewById(R.id.mk_camera_save).setOnClickListener(this);
        LinearLayout packs = (LinearLayout) findViewById(R.id.mk_camera_packs);
        try {
            String last = null;
            // Only a name whose folder differs from the previous one adds a button, so "rose"
            // followed by "rose/lips.png" yields one "rose" button. This relies on a folder's
            // entries being listed together.
            for (String name : getAssets().list(PACK_DIR)) {
                // some hosts list the files inside the folders too (rose/lips.png)
                String folder = name.split("/")[0];
                if (!folder.equals(last))
                    addPack(packs, PACK_DIR + File.separator + folder);
                last = folder;
            }
        } catch (IOException e) {
            // A failed asset listing is only logged, and the downloaded packs are still added.
            e.printStackTrace();
        }
        // Called only for its effect before makeupDir is read; the returned instance is not kept.
        ShopResourceManager.getInstance(getApplicationContext());
        // listFiles gives null when the folder is missing or unreadable, which the loop treats as
        // no packs; plain files in the folder are skipped.
        File[] downloaded = new File(ShopResourceManager.makeupDir).listFiles();
        for (int i = 0; downloaded != null && i < downloaded.length; i++) {
            if (downloaded[i].isDirectory())
                addPack(packs, downloaded[i].getPath());
        }
    }

    /** A button named after the pack's folder; its tag is the pack's path. */
    private void addPack(LinearLayout packs, String path) {
        Button button = new Button(this);
        button.setText(new File(path).getName());
        button.setTag(path);
        button.setOnClickListener(this);
        packs.addView(button);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mk_camera_shutter) {
            if (camera != null)
                camera.takePicture(null, null, this);
        } else if (id == R.id.mk_camera_face) {
            // The face points screen reads the picture from photoFile, which load keeps in step
            // with photo.
            startActivityForResult(new Intent(this, OutlineActivity.class).setData(Uri.fromFile(photoFile)), REQUEST_FACE);
        } else if (id == R.id.mk_camera_save) {
            save();
        } else {
            // Every other click comes from a pack button, whose tag holds the pack's path.
            applyPack((String) v.getTag());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraDenied && Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            cameraDenied = false;
        if (!cameraDenied && CameraActivity.hasCameraPermission(this))
            openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, from an interrupted request, counts as a refusal just as an explicit
        // denial does.
        cameraDenied = grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;
        if (!cameraDenied)
            openCamera();
    }

    private void openCamera() {
        if (camera != null)
            return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        camera = CameraActivity.openFrontCamera(info);
        // Turns the preview against the sensor's orientation: 270 gives 90, 90 gives 270, and 0
        // gives 0 because of the modulo.
        camera.setDisplayOrientation((360 - info.orientation) % 360);
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        // Either this call or openCamera may come first; whichever comes second actually starts
        // the preview.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only forgets the surface; the camera itself is stopped in onPause.
        surface = null;
    }

    /** The preview starts once both the camera and its surface are there. */
    private void startPreview() {
        if (camera == null || surface == null)
            return;
        try {
            camera.setPreviewDisplay(surface);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * The face is found on the picture decoded at about the screen's size; the crop rect is mapped
     * onto the picture's own bytes, which are cropped, and the face is found again on the crop.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // takePicture stops the preview, so it is restarted first; the shutter is hidden once show
        // puts the picture up.
        camera.startPreview();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the JPEG's header, so the engine's target size is the picture's full width
        // and height, with no pixels decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        engine.targetWidth = bounds.outWidth;
        engine.targetHeight = bounds.outHeight;
        engine.imageBytes = data;
        setSource(load(data));
        // A result of zero or less means no face was found, and the engine falls back to its
        // default face rect rather than leaving none.
        if (engine.detectAndBeautify(engine.disabledMode) <= 0)
            engine.setDefaultFaceRect();
        RectF crop = engine.computeCropRect(true);
        // With no crop rect the whole picture is kept. Either way load rewrites photoFile, so the
        // face points screen sees the crop.
        photo = load(crop != null ? engine.cropImage(crop) : data);
        setSource(photo);
        engine.detectAndBeautify(engine.enabledMode);
        // A new picture starts with no pack, and show makes madeUp the bare photo, so save works
        // before any pack is tapped.
        packPath = null;
        show(photo);
    }

    /** Keeps the bytes in photoFile and decodes them as the face points screen loads them. */
    private Bitmap load(byte[] data) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(photoFile);
            // A failed write is only logged; the decode then reads whatever the file holds.
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(out);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The decode is bounded by the screen's width and height in pixels rather than the photo's
        // full size.
        return BitmapUtil.decodeBitmap(photoFile.getPath(), dm.widthPixels, dm.heightPixels);
    }

    private void setSource(Bitmap bitmap) {
        // The engine is released before it takes a new source, so each picture starts from a fresh
        // engine; on the first call it is not yet initialized.
        if (engine.isInitialized())
            engine.release();
        engine.setSourceBitmap(bitmap);
    }

    /** The picture with the pack drawn on it; where the pack can't be drawn, the picture as taken. */
    private void applyPack(String path) {
        packPath = path;
        // The pack is drawn on a mutable copy, so photo stays bare and each tap or refinement
        // starts over from it.
        show(engine.applyMakeUpPack(path, 0, 0, 1f, photo.copy(Bitmap.Config.ARGB_8888, true)));
    }

    /** Shows the picture with the packs, or with none the preview and the shutter. */
    private void show(Bitmap bitmap) {
        madeUp = bitmap;
        photoView.setImageBitmap(bitmap);
        // A null bitmap brings back shutter mode: the picture and tools are hidden, the shutter is
        // shown and madeUp is null.
        photoView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        tools.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        shutter.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
    }

    private void save() {
        Uri saved = MediaStoreUtil.insertImage(getContentResolver(), madeUp);
        if (saved == null) {
            ToastUtil.show(this, R.string.file_save_failed);
            return;
        }
        String path = MediaStoreUtil.getPath(getContentResolver(), saved);
        startActivityForResult(new Intent(this, MakeupShareActivity.class).setData(saved)
                .putExtra("share_Image_Path", path), REQUEST_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FACE) {
            // A cancelled face screen leaves the engine's face as it was.
            if (resultCode == RESULT_OK) {
                engine.refineFaceRect((FaceInfo) data.getParcelableExtra(OutlineActivity.EXTRA_FACE_INFO));
                // The current pack is redrawn on the refined face; with no pack tapped, the bare
                // photo stays.
                if (packPath != null)
                    applyPack(packPath);
            }
        } else if (data != null && getClass().getName().equals(data.getStringExtra("toback"))) {
            show(null);
        } else {
            handOnToBack(data);
        }
    }

    @Override
    public void onBackPressed() {
        // In picture mode, back returns to shutter mode; only from shutter mode does it leave the
        // screen.
        if (madeUp != null)
            show(null);
        else
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // No preview callback was set on this camera, so stopping and releasing it is enough;
        // camera is set to null so that onResume reopens it.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (engine.isInitialized())
            engine.release();
        super.onDestroy();
    }
}
