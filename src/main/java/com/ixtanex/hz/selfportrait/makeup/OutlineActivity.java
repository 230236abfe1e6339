/*
 * Loads the photo named by the launching intent into an EditEngine, runs its face detector and
 * lets the user drag 28 of the detected landmarks in an OutlineView. The detected points stay in
 * outlinePoints. The 28 landmarks chosen by outlineIndices are flattened into an x,y float array
 * for the view. The feature buttons only move the view's focus onto the mean of a feature's
 * points. On OK the edited floats are written over copies of the detected points, which become a
 * FaceInfo with face, eye and mouth bounds.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.melnetor.faceeditor.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Lets the user place the face points of the photo that the intent's uri names. OK returns the
 * face as placed under EXTRA_FACE_INFO; cancel returns nothing.
 */
public class OutlineActivity extends Activity implements View.OnClickListener {
    /**
     * Key under which the OK result carries the edited FaceInfo.
     */
    public static final String EXTRA_FACE_INFO = "face_info";

    private OutlineView faceView = null;
    private View glanceFrame = null;
    /**
     * Landmarks as returned by the detector, indexed by the numbers in the index tables; empty
     * when nothing was detected.
     */
    private Point[] outlinePoints = null;
    /**
     * One Point per detected landmark, allocated after detection and filled by placedFace; the
     * returned FaceInfo holds this same array.
     */
    private Point[] pointBuffer = null;
    private View selectedButton = null;
    private Handler handler = new Handler();

    /**
     * Landmarks that are shown and edited, in the order of the view's float array: entry i becomes
     * floats 2i and 2i+1. It holds every index of the four feature tables below plus 2 and 10.
     */
    private static final int[] outlineIndices = { 2, 10, 34, 32, 30, 36, 40,
            42, 44, 46, 58, 54, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
            70, 71, 73, 74, 75 };
    /**
     * Filled on first use by setOutlinePoints and read by placedFace to map the view's floats back
     * to landmarks; it is set whenever the outline is non-empty.
     */
    private static int[] cachedOutlineIndices = null;
    private static final int[] leftEyeIndices = { 34, 32, 30, 36 };
    private static final int[] rightEyeIndices = { 40, 42, 44, 46 };
    private static final int[] noseIndices = { 58, 54 };
    private static final int[] mouthIndices = { 59, 60, 61, 62, 63, 64, 65,
            66, 67, 68, 69, 70, 71, 73, 74, 75 };

    private static void copyOutlineIndices() {
        cachedOutlineIndices = new int[outlineIndices.length];
        for (int i = 0; i < outlineIndices.length; i++) {
            if (i < outlineIndices.length)
                cachedOutlineIndices[i] = outlineIndices[i];
        }
    }

    private EditEngine faceEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ixtanex.hz.selfportrait.makeup.OutlineActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outline);

        Intent srcIntent = getIntent();
        Uri uri = srcIntent.getData();
        faceEngine = new EditEngine(getApplicationContext());
        // A file scheme is loaded by filesystem path and any other scheme through the uri; on
        // failure the activity finishes before any view is wired or detection runs.
        if (uri.getScheme().equalsIgnoreCase("file")) {
            if (!faceEngine.loadImagePath(uri.getPath())) {
                finish();
                return;
            }
        } else {
            if (!faceEngine.loadImageUri(uri)) {
                finish();
                return;
            }
        }

        faceView = (OutlineView) findViewById(R.id.facepoint_view);
        faceView.setEngine(faceEngine);
        glanceFrame = findViewById(R.id.face_point_glance_frame);

        findViewById(R.id.facepoint_ok_button).setOnClickListener(this);
        findViewById(R.id.facepoint_cancel_button).setOnClickListener(this);
        selectedButton = findViewById(R.id.btn_origin);
        selectedButton.setSelected(true);
        findViewById(R.id.btn_origin).setOnClickListener(this);
        findViewById(R.id.btn_leye).setOnClickListener(this);
        findViewById(R.id.btn_reye).setOnClickListener(this);
        findViewById(R.id.btn_nose).setOnClickListener(this);
        findViewById(R.id.btn_mouth).setOnClickListener(this);

        // Detection runs after the view has its engine, since setOutlinePoints hands the points
        // straight to the view.
        loadFacePoints();
    }

    private void loadFacePoints() {
        getIntent();
        faceEngine.getFaceDetector().detectFace();
        outlinePoints = faceEngine.getFaceDetector().getOutline();
        // A null outline is treated as an empty one.
        if (outlinePoints == null)
            outlinePoints = new Point[0];
        // The buffer matches the outline length so placedFace can copy every detected point before
        // overwriting the edited ones.
        pointBuffer = new Point[outlinePoints.length];
        for (int i = 0; i < outlinePoints.length; i++) {
            pointBuffer[i] = new Point();
        }
        // Without points the view never gets an array and draws no markers.
        if (outlinePoints != null && outlinePoints.length > 0)
            setOutlinePoints(outlinePoints);
    }

    // Centers the view on the average position of the given outline points
    private void focusOnIndices(int[] indices) {
        // With no detected points there is nothing to center on, so the view is left as it is.
        if (outlinePoints.length == 0)
            return;
        float sumx = 0;
        float sumy = 0;
        for (int index : indices) {
            Point point = outlinePoints[index];
            sumx += (float) point.x;
            sumy += (float) point.y;
        }
        // Example: nose landmarks 58 at (100,200) and 54 at (120,210) give center (110,205);
        // fractional means are truncated by the int casts.
        float centerx = sumx / indices.length;
        float centery = sumy / indices.length;
        faceView.centerOn((int) centerx, (int) centery);
    }

    private void setOutlinePoints(Point[] points) {
        if (cachedOutlineIndices == null) {
            copyOutlineIndices();
        }
        int[] indices = cachedOutlineIndices;
        // Example: 28 indices give 56 floats; pt[0] and pt[1] take landmark 2, pt[2] and pt[3]
        // take landmark 10.
        float[] pt = new float[indices.length * 2];
        for (int i = 0; i < indices.length; i++) {
            Point point = points[indices[i]];
            pt[i * 2] = point.x;
            pt[i * 2 + 1] = point.y;
        }
        // The view keeps this array, and getFacePoints later returns it with the user's edits
        // applied.
        faceView.setFacePoints(pt);
    }

    @Override
    public void onBackPressed() {
        // The view gets the back press first; only when it returns false does the default handling
        // finish the activity, with no result set.
        if (!faceView.handleBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_leye) {
            selectButton(v);
            focusOnIndices(leftEyeIndices);
        } else if (id == R.id.btn_reye) {
            selectButton(v);
            focusOnIndices(rightEyeIndices);
        } else if (id == R.id.btn_nose) {
            selectButton(v);
            focusOnIndices(noseIndices);
        } else if (id == R.id.btn_mouth) {
            selectButton(v);
            focusOnIndices(mouthIndices);
        } else if (id == R.id.btn_origin) {
            selectButton(v);
            // Origin restores the view's default display instead of centering on points.
            faceView.resetDisplay();
        } else if (id == R.id.facepoint_ok_button) {
            // With no outline there is no face to hand back, so OK closes as cancel does.
            if (outlinePoints.length > 0)
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_FACE_INFO, placedFace()));
            finish();
        } else if (id == R.id.facepoint_cancel_button) {
            finish();
        }
    }

    /** The detected face with the points that the user has moved in their new places. */
    private FaceInfo placedFace() {
        // Reading the points first converts the view's screen positions back to image coordinates.
        float[] placed = faceView.getFacePoints();
        // Entries the detector left null keep the zero Points made in loadFacePoints.
        for (int i = 0; i < outlinePoints.length; i++) {
            if (outlinePoints[i] != null)
                pointBuffer[i].set(outlinePoints[i].x, outlinePoints[i].y);
        }
        // Floats 2i and 2i+1 go back to landmark cachedOutlineIndices[i], e.g. floats 2 and 3 go
        // to landmark 10; values are truncated to int.
        for (int i = 0; i < cachedOutlineIndices.length; i++)
            pointBuffer[cachedOutlineIndices[i]].set((int) placed[i * 2], (int) placed[i * 2 + 1]);
        FaceInfo face = new FaceInfo();
        face.landmarkPoints = pointBuffer;
        // faceRect spans all 28 edited points, so it encloses eyes, nose and mouth as well as
        // landmarks 2 and 10.
        face.faceRect = bounds(outlineIndices);
        face.leftEyeRect = bounds(leftEyeIndices);
        face.rightEyeRect = bounds(rightEyeIndices);
        face.mouthRect = bounds(mouthIndices);
        face.valid = true;
        return face;
    }

    /**
     * Starts as an empty rectangle at the first point and grows to take in each point, e.g. (5,8)
     * and (3,12) give left 3, top 8, right 5, bottom 12; indices must not be empty.
     */
    private Rect bounds(int[] indices) {
        Rect rect = new Rect(pointBuffer[indices[0]].x, pointBuffer[indices[0]].y, pointBuffer[indices[0]].x,
                pointBuffer[indices[0]].y);
        for (int index : indices)
            rect.union(pointBuffer[index].x, pointBuffer[index].y);
        return rect;
    }

    private void selectButton(View view) {
        // Ids are compared, so pressing the already highlighted button changes nothing.
        if (selectedButton.getId() != view.getId()) {
            selectedButton.setSelected(false);
            selectedButton = view;
            selectedButton.setSelected(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The engine exists even when loading failed and onCreate finished early, so it is
        // released in that case too.
        if (null != faceEngine) {
            faceEngine.release();
            faceEngine = null;
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        AppStartTrace. setLauncherActivityOnResumeTime("com.ixtanex.hz.selfportrait.makeup.OutlineActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace. setLauncherActivityOnStartTime("com.ixtanex.hz.selfportrait.makeup.OutlineActivity");
        super.onStart();
    }
}
