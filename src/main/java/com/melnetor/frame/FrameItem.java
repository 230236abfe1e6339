/*
 * Describes one frame: the base material's shaders and params, plus a type that ProgramFactory
 * uses as the param pass count, a scale mode for FitProgram, and a lock flag that makes
 * FrameFilter.applyFrame take only the scale mode.
 */
package com.melnetor.frame;

import android.content.Context;

import com.melnetor.assets.MaterialBase;

import org.json.JSONArray;

public class FrameItem extends MaterialBase {
    private int type = 1;
    private String scaleMode = "fit_center";
    private boolean locked = false;

    public FrameItem(Context context, String frameName) {
        super(context, frameName);
    }
    
    /**
     * Builds a frame from inline shader source and a JSON param array instead of a named asset;
     * the base gets a null name.
     */
    public FrameItem(Context context, String vertex, String fragment, JSONArray params) {
        super(context, null);
        vertexShader = vertex;
        fragmentShader = fragment;
        this.params = params;
    }

    @Override
    public String getName() {
        // Falls back to the base implementation when the name field is null.
        return (name != null ? name : super.getName());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScaleMode(String mode) {
        scaleMode = mode;
    }

    public String getScaleMode() {
        return scaleMode;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }
}
