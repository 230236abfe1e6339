/*
 * Drives a live filtered selfie preview. The camera is opened on resume once permission allows and
 * released on pause, and each preview frame is pushed into the filter view, which also writes the
 * saved picture. The filter strip and the filter view are kept in step through onFilterClick, and
 * onResume refreshes the strip in case the shop changed the filters. openFrontCamera and
 * hasCameraPermission are static so the makeup camera can reuse them.
 */
package com.ixnotix.selfie.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydelor.watermark.WatermarkCatalog;
import com.cydelor.watermark.WatermarkItem;
import com.ixnotix.selfie.AppPrefs;
import com.ixnotix.selfie.R;
import com.ixnotix.share.ShareActivity;
import com.ixnotix.shop.ShopActivity;
import com.ixtanex.hz.selfportrait.editor.FilterListAdapter;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.melnetor.faceeditor.BaseActivity;
import com.melnetor.filter.CameraFilterView;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterItem;
import com.melnetor.util.MediaStoreUtil;

import java.io.File;
import java.io.IOException;

/**
 * The camera: the front camera's preview through the filter picked in the strip below it (the
 * default filter first), and the shutter, which takes the picture, saves it through the filter
 * view with the watermark placed, adds it to the media store and opens the share screen on it. The
 * watermark is the one picked in the editor's chooser.
 * What the share screen hands back with "toback" goes on to the screen that opened the camera,
 * unless it names this screen, which then takes the next picture.
 */
public class CameraActivity extends BaseActivity implements Camera.PreviewCallback, Camera.PictureCallback,
        FilterListAdapter.FilterClickListener {
    private static final int REQUEST_SHARE = 1;

    private CameraFilterView filterView = null;
    private FilterListAdapter filterAdapter = null;
    private Camera camera = null;
    /**
     * Set after a refusal so that onResume does not ask again on every return; cleared once the
     * permission is granted, for example from the system settings.
     */
    private boolean cameraDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        filterView = (CameraFilterView) findViewById(R.id.camera_filter_view);
        filterView.setScaleToFit(true);
        RecyclerView strip = (RecyclerView) findViewById(R.id.camera_filter_list);
        strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterListAdapter(this, FilterListAdapter.newFilterKeys(this), this);
        strip.setAdapter(filterAdapter);
        int index = FilterFactory.getDefaultFilterIndex();
        // A negative index leaves the strip unselected and the filter view untouched.
        if (index >= 0) {
            FilterItem filter = FilterFactory.getFilterList().get(index);
            // The strip's position comes from indexOfFilter, not from the factory index itself.
            filterAdapter.setSelectedPosition(FilterFactory.indexOfFilter(filter));
            filterView.setFilter(filter);
        }
        findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the camera opens, or after a refusal, do nothing.
                if (camera != null) {
                    camera.takePicture(null, null, CameraActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the store may have brought filters or taken them away
        filterAdapter.refreshFilters();
        filterView.resumeRendering();
        // Resuming after the user granted the permission elsewhere clears the earlier refusal.
        if (cameraDenied && Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraDenied = false;
        }
        if (!cameraDenied && hasCameraPermission(this)) {
            openCamera();
        }
    }

    /**
     * Whether the camera may be opened; if not, the user is asked, and the answer comes to the
     * activity's onRequestPermissionsResult.
     */
    public static boolean hasCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request code 1 is not read in onRequestPermissionsResult. Below API 23 the
            // permission is granted at install, so the camera is always allowed.
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which comes when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraDenied = false;
            openCamera();
        } else {
            cameraDenied = true;
        }
    }

    /**
     * Opens the front camera, the first camera when there is none, and fills in its info. Its
     * pictures carry its orientation, as the turn that shows them upright.
     */
    public static Camera openFrontCamera(Camera.CameraInfo info) {
        // Walks the ids from the last one down and stops at a front camera or at id 0. With camera
        // 0 back and camera 1 front it opens 1; with two back cameras it falls through to 0.
        int id = Camera.getNumberOfCameras();
        do {
            Camera.getCameraInfo(--id, info);
        } while (id > 0 && info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(info.orientation);
        camera.setParameters(parameters);
        return camera;
    }

    /**
     * Opens the front camera (the first camera when there is none) and feeds its preview frames to
     * the filter view, turned and mirrored as the camera faces.
     */
    private void openCamera() {
        // Guards against a second open, since both onResume and the permission answer call this.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        camera = openFrontCamera(info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        filterView.setRotation(info.orientation, front, front);
        try {
            // the filter view shows the frames; the camera only needs somewhere to draw them
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            // A failed texture is only logged, and the preview is still started.
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the parameters on each frame, so the filter view always gets the
        // dimensions of the bytes it receives.
        Camera.Size size = camera.getParameters().getPreviewSize();
        filterView.setImage(data, size.width, size.height);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File picture = new File(getCacheDir(), "camera.jpg");
        // The stored index must lie within the catalog's list.
        WatermarkItem watermark = WatermarkCatalog.getWatermarks().get(AppPrefs.getInstance().getWatermarkIndex());
        // A positive x in the returned size means the filtered, watermarked JPEG was written to
        // the cache file; otherwise nothing is inserted and saved stays null.
        Point size = filterView.locateWatermarkBytes(data, picture.getPath(), watermark);
        Uri saved = size.x > 0 ? MediaStoreUtil.insertImage(getContentResolver(),
                BitmapFactory.decodeFile(picture.getPath())) : null;
        // The cache file is deleted whether or not the insert succeeded.
        picture.delete();
        // takePicture stops the preview, so the preview is restarted before any failure message or
        // share screen.
        camera.startPreview();
        if (saved == null) {
            ToastUtil.show(this, R.string.file_save_failed);
            return;
        }
        String path = MediaStoreUtil.getPath(getContentResolver(), saved);
        startActivityForResult(new Intent(this, ShareActivity.class).setData(saved).putExtra("shareImagePath", path),
                REQUEST_SHARE);
    }

    @Override
    public void onFilterClick(int position, FilterItem filter) {
        filterAdapter.setSelectedPosition(position);
        filterView.setFilter(filter);
    }

    @Override
    public void onStoreClick() {
        // The shop is started without a result; onResume refreshes the strip on return.
        startActivity(new Intent(this, ShopActivity.class).putExtra("shopNewFilterEn", true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, even a cancelled one with null data, goes to handOnToBack.
        handOnToBack(data);
    }

    @Override
    protected void onPause() {
        filterView.pauseRendering();
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches the filter view from a
            // released camera. camera is then set to null so that onResume opens it anew.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }
}
