/*
 * Holds static catalogs of frames that are built on demand. There are solid-color frames whose
 * fragment shader fills with a vec3 uniform, a single white color frame, effect frames loaded from
 * assets, and front frames that share one asset but differ in lock state and rotation mapper. Each
 * list is built on the first call, or again if it is empty. After that the same instances go to
 * every caller, so a change made to a returned frame (lock, scale mode, type) is seen by later
 * callers.
 */
package com.melnetor.frame;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameLibrary {
    /**
     * Kept apart from the white entry of colorFrames; built once by getColorFrame.
     */
    private static FrameItem colorFrame = null;
    private static List<FrameItem> colorFrames;
    private static List<FrameItem> blurFrames;
    private static List<FrameItem> frontFrames;

    /**
     * Names passed to Color.parseColor; each becomes one color frame.
     */
    private static String[] colorPalette = {
        "white", "black", "blue", "green", "grey", "red", "yellow"
    };

    public static List<FrameItem> getColorFrames(Context context) {
        if (colorFrames == null || colorFrames.size() == 0) {
            colorFrames = new ArrayList<FrameItem>();

            for(String color : colorPalette) {
                FrameItem frame = new FrameItem(context,
                    "attribute vec4 aPosition;" + 
                    "attribute vec2 aTextureCoord;" +
                    "varying vec2 vTextureCoord;" +
                    "void main() {" + 
                    "    gl_Position = aPosition;" +
                    "    vTextureCoord = aTextureCoord;" +
                    "}", 
                    "precision mediump float; \n" +
                    "varying highp vec2 vTextureCoord; \n" +
                    "uniform vec3 rgbColor; \n" +
                    "void main() { \n" + 
                    "    gl_FragColor = vec4(rgbColor, 1); \n" + 
                    "}", 
                    buildColorParams(color)
                );
                frame.setInfo(color, "ColorFrame");
                colorFrames.add(frame);
            }
        }
        return colorFrames;
    }

    /**
     * Builds the single-entry param array that ParamProgram reads as a vec3 uniform named
     * rgbColor. Each 0-255 channel is divided by 256, so 255 becomes about 0.996.
     */
    private static JSONArray buildColorParams(String color) {
        int rgb = Color.parseColor(color);
        JSONArray value = new JSONArray();
        try {
            value.put(Color.red(rgb) * 1.0f / 256);
            value.put(Color.green(rgb) * 1.0f / 256);
            value.put(Color.blue(rgb) * 1.0f / 256);
        } catch (JSONException e) {
            e.printStackTrace();
        } 

        JSONObject params = new JSONObject();
        try {
            params.put("type", "vec3");
            params.put("name", "rgbColor");
            params.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray arr = new JSONArray();
        arr.put(params);
        return arr;
    }

    public static FrameItem getColorFrame(Context context) {
        if (colorFrame == null) {
            colorFrame = new FrameItem(context,
                "attribute vec4 aPosition;" + 
                "attribute vec2 aTextureCoord;" +
                "varying vec2 vTextureCoord;" +
                "void main() {" + 
                "    gl_Position = aPosition;" +
                "    vTextureCoord = aTextureCoord;" +
                "}", 
                "precision mediump float; \n" +
                "varying highp vec2 vTextureCoord; \n" +
                "uniform vec3 rgbColor; \n" +
                "void main() { \n" + 
                "    gl_FragColor = vec4(rgbColor, 1); \n" + 
                "}",
                buildColorParams("white")
            );
            colorFrame.setInfo("white", "ColorFrame");
        }
        return colorFrame;
    }

    public static List<FrameItem> getBlurFrames(Context context) {
        if (blurFrames == null || blurFrames.size() == 0) {
            blurFrames = new ArrayList<FrameItem>();
            FrameItem frame = new FrameItem(context,"frame/blur");
            // Type 6 makes ParamProgram run six passes for this frame.
            frame.setType(6);
            blurFrames.add(frame);
            frame = new FrameItem(context,"frame/wave");
            blurFrames.add(frame);
            frame = new FrameItem(context,"frame/grid");
            blurFrames.add(frame);
            frame = new FrameItem(context,"frame/dot");
            blurFrames.add(frame);
            frame = new FrameItem(context,"frame/glass");
            blurFrames.add(frame);
        }
        return blurFrames;
    }

    public static List<FrameItem> getFrontFrames(Context context) {
        if (frontFrames == null || frontFrames.size() == 0) {
            frontFrames = new ArrayList<FrameItem>();

            FrameItem frame = new FrameItem(context,"frame/front");
            // Locked, so applying it only switches FrameFilter to center_crop and keeps the
            // current frame.
            frame.setScaleMode("center_crop");
            frame.lock();
            frontFrames.add(frame);

            IndexedFrame indexedFrame = new IndexedFrame(context,"frame/front");
            indexedFrame.setIndexMapper(new IndexedFrame.IndexMapper() {
                @Override
                public int mapIndex(int idx) {
                    // Advances the rotation step in the low four bits modulo 4 and keeps both flip
                    // bits: 3 becomes 0, and 0x13 becomes 0x10.
                    return  ((idx & 0x0f) + 1) % 4 + ((idx & 0x10) / 16) * 16  + ((idx & 0x20) / 32) * 32;
                }
            });
            frontFrames.add(indexedFrame);

            indexedFrame = new IndexedFrame(context,"frame/front");
            indexedFrame.setIndexMapper(new IndexedFrame.IndexMapper() {
                @Override
                public int mapIndex(int idx) {
                    // Toggles the x flip bit when the rotation step is even and the y flip bit
                    // when it is odd: 0 becomes 0x10, and 1 becomes 0x21.
                    return idx ^ ( ((idx & 0x0f) %2 == 0 )? 0x10 : 0x20);
                }
            });
            frontFrames.add(indexedFrame);


            indexedFrame = new IndexedFrame(context,"frame/front");
            indexedFrame.setIndexMapper(new IndexedFrame.IndexMapper() {
                @Override
                public int mapIndex(int idx) {
                    // Makes the opposite choice: an even step toggles the y flip bit and an odd
                    // one the x flip bit, so 0 becomes 0x20.
                    return  idx ^ ( ((idx & 0x0f) %2 == 0 )? 0x20 : 0x10);
                }
            });
            frontFrames.add(indexedFrame);
        }
        return frontFrames;
    }
}
