/*
 * Overrides each native entry point of MakeUpEngine to append a one-line description to calls,
 * then hands the call to super, so tests can compare the exact order and arguments. The two calls
 * that draw into a destination bitmap also keep it in dst.
 */
package com.cydelor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A makeup session that notes, in order, each call that the code makes into the native engine (an
 * image by its first pixel, a part by its type, image and values) and then makes it.
 */
public class RecordingMakeUpEngine extends MakeUpEngine {
    /**
     * Never cleared here; tests clear it between phases.
     */
    public final List<String> calls = new ArrayList<String>();
    /** The bitmap that the engine last drew the result into. */
    public Bitmap dst = null;

    public RecordingMakeUpEngine(Context context) {
        super(context);
    }

    @Override
    public int detectFace(long handle, Point[] coords, Rect rect, int[] detectRect, int isBeauty) {
        // A null rect is logged as "all"; the beauty flag is appended.
        calls.add("detect " + (rect == null ? "all" : rect.toShortString()) + " " + isBeauty);
        return super.detectFace(handle, coords, rect, detectRect, isBeauty);
    }

    @Override
    public byte[] cropImage(RectF rect) {
        calls.add("crop " + rect.toShortString());
        return super.cropImage(rect);
    }

    @Override
    public void makeupFirstLut(long handle, Bitmap sc) {
        calls.add("first " + image(sc));
        super.makeupFirstLut(handle, sc);
    }

    @Override
    public void makeupFacePart(long handle, Bitmap sc, FaceEle ele) {
        calls.add(part(sc, ele));
        super.makeupFacePart(handle, sc, ele);
    }

    @Override
    public void makeupFacePartWithDst(long handle, Bitmap sc, FaceEle ele, Bitmap dst) {
        calls.add(part(sc, ele) + " to dst");
        this.dst = dst;
        super.makeupFacePartWithDst(handle, sc, ele, dst);
    }

    @Override
    public void makeupLastLutWithOutDst(long handle, Bitmap sc) {
        calls.add("last " + image(sc));
        super.makeupLastLutWithOutDst(handle, sc);
    }

    @Override
    public void makeupLastLut(long handle, Bitmap dst, Bitmap sc) {
        calls.add("last " + image(sc) + " to dst");
        this.dst = dst;
        super.makeupLastLut(handle, dst, sc);
    }

    private static String image(Bitmap sc) {
        // The image is identified by the hex of its top-left pixel, or "none" for null, so any
        // bitmap passed must be at least 1x1.
        return sc == null ? "none" : Integer.toHexString(sc.getPixel(0, 0));
    }

    private static String part(Bitmap sc, FaceEle ele) {
        // Logged as "part <type> <image> <orga> <scSize>", the form that the engine tests compare
        // against.
        return "part " + ele.makeUpType + " " + image(sc) + " " + Arrays.toString(ele.orga) + " "
                + Arrays.toString(ele.scSize);
    }
}
