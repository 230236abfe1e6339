package com.ixtanex.hz.selfportrait.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

/**
 * The view that holds the results of face track detection
 */
public class TrackDetectView extends View {
    private Handler handler = null;// the message handler

    // face detection
    private Rect[] faces = null;
    private Bitmap faceRectBitmap = null;
    private NinePatch faceRectPatch = null;

    public TrackDetectView(Context context) {
        super(context);
    }

    /**
     * Set the message handler
     *
     * @param handler
     *            the handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Set the image resource of the face indicator
     *
     * @param resourceID
     *            the ID of the resource
     */
    public void setFaceRectResource(int resourceID) {
        // load the image resource
        faceRectBitmap = BitmapFactory.decodeResource(getResources(), resourceID);

        // create nine patch that used to display face indicator
        faceRectPatch = new NinePatch(faceRectBitmap, faceRectBitmap.getNinePatchChunk(), "");
    }

    /**
     * Set the detect faces
     *
     * @param faces
     *            an array contains the faces detected from an image
     */
    public void setFaces(Rect[] faces) {
        // cache the result
        this.faces = faces;

        // refresh the view
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
