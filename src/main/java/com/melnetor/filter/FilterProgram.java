/*
 * Wraps a FilterItem's shaders in a GL program and feeds it the parameters described in the item's
 * JSON: textures loaded from bitmaps, float and vector uniforms, and an optional particle program
 * found by class name. loadParams runs from the constructor and again from applyParams after
 * recycle, so parameters are rebuilt whenever the program is reused. applyParams pushes them as
 * uniforms before drawing. Draw, size, rotation and animation calls are forwarded to the particle
 * program when one exists.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.melnetor.filter.particle.ParticleProgram;
import com.melnetor.gles.GlFilter;
import com.melnetor.gles.GlTexture;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterProgram extends GlFilter {
    private FilterItem filter = null;
    private boolean initialized = false;
    /**
     * Scratch buffer for the nine values of the android Matrix passed to setMatrix.
     */
    private float[] matrix = new float[9];

    private ParticleProgram particleProgram = null;

    public FilterProgram(FilterItem filter) {
        super(filter.getVertexShader(), filter.getFragmentShader());
        this.filter = filter;
        loadParams();
    }

    public void setTexture(GlTexture texture) {
        setUniformTexture("texture", texture);
        if (particleProgram != null) {
            particleProgram.setSize(texture.getWidth(), texture.getHeight());
        }
    }

    public void setPercent(float percent) {
        setUniform1f("fpercent", percent);
    }

    public void setRotation(int rotation) {
        if (particleProgram != null) {
            particleProgram.setRotation(rotation);
        }
    }

    /**
     * Sends the rectangle's center and half its width as uniforms; a null rectangle sends radius 0
     * and leaves center as it was. Example: the rect (100, 200)-(300, 400) gives center (200, 300)
     * and radius 100.
     */
    public void setCenterRadius(RectF detect) {
        float radius = 0;
        if (detect != null) {
            setUniform2f("center", detect.centerX(), detect.centerY());
            radius = detect.width() / 2;
        }
        setUniform1f("radius", radius);
    }

    /**
     * Each parameter is parsed in its own try, so a malformed entry is logged and skipped without
     * stopping the rest. Only float values are also set immediately; every stored param is sent
     * again by applyParams.
     */
    private void loadParams() {
        if (initialized)
            return;

        initialized = true;
        mTexParams = new ArrayList<>();
        mFloatParams = new ArrayList<>();
        int len = filter.getParamCount();
        for (int i = 0; i < len; i++) {
            JSONObject param = filter.getParam(i);
            try {
                String type = param.getString("type");
                if (type.equals("sampler2D")) {
                    String name = param.getString("name");
                    String value = param.getString("value");
                    Bitmap bitmap = filter.loadBitmap(value);
                    GlTexture glTexture = new GlTexture();
                    glTexture.load(bitmap);
                    mTexParams.add(new TextureParam(name, glTexture));
                } else if (type.equals("float")) {
                    String name = param.getString("name");
                    float value = (float) param.getDouble("value");
                    mFloatParams.add(new FloatParam(name, new float[] { value }));
                    setUniform1f(name, value);
                } else if (type.equals("vec2")) {
                    String name = param.getString("name");
                    JSONArray value = param.getJSONArray("value");
                    float f1 = (float) value.getDouble(0);
                    float f2 = (float) value.getDouble(1);
                    mFloatParams.add(new FloatParam(name, new float[] { f1, f2 }));
                } else if (type.equals("vec3")) {
                    String name = param.getString("name");
                    JSONArray value = param.getJSONArray("value");
                    float f1 = (float) value.getDouble(0);
                    float f2 = (float) value.getDouble(1);
                    float f3 = (float) value.getDouble(2);
                    mFloatParams.add(new FloatParam(name, new float[] { f1, f2, f3 }));
                } else if (type.equals("particle")) {
                    String name = param.getString("name");
                    // The class is looked up by name inside the particle package and must have a
                    // public constructor taking a Context.
                    Class particleClass = Class.forName("com.melnetor.filter.particle." + name);
                    Constructor ct = particleClass.getConstructor(Context.class);
                    particleProgram = (ParticleProgram) ct.newInstance(filter.getContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void applyParams() {
        loadParams();
        for (TextureParam p : mTexParams) {
            setUniformTexture(p.name, p.texture);
        }
        for (FloatParam p : mFloatParams) {
            setUniformNf(p.name, p.values);
        }
    }

    /**
     * A null matrix becomes the identity, so positions pass through the matrix vertex shader
     * unchanged.
     */
    public void setMatrix(Matrix matrix) {
        if (null == matrix) {
            matrix = new Matrix();
        }
        matrix.getValues(this.matrix);
        setUniformMatrix3fv("uMVPMatrix", this.matrix);
    }

    public void startAnimation() {
        if (particleProgram != null) {
            particleProgram.startAnimation();
        }
    }

    public void stopAnimation() {
        if (particleProgram != null) {
            particleProgram.stopAnimation();
        }
    }

    public void setParticles(float[] particles) {
        try {
            if (particleProgram != null) {
                particleProgram.setParticles(particles);
            }
        } catch (Exception e) {
        }
    }

    public float[] getParticles() {
        if (particleProgram != null) {
            return particleProgram.getParticles();
        }
        return null;
    }

    @Override
    public void draw() {
        super.draw();
        if (particleProgram != null) {
            particleProgram.draw();
        }
    }

    /**
     * Releases the param textures and the particle program and clears initialized, so the next
     * applyParams reloads everything from the FilterItem.
     */
    @Override
    public void recycle() {
        super.recycle();
        if (particleProgram != null) {
            particleProgram.recycle();
            particleProgram = null;
        }

        if (mTexParams != null) {
            for (TextureParam p : mTexParams) {
                p.texture.release();
            }
            mTexParams = null;
        }
        mFloatParams = null;

        initialized = false;
    }

    /**
     * Two programs are equal when they wrap equal FilterItems, whatever their subclass or GL
     * state.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || !(obj instanceof FilterProgram))
            return false;
        else {
            FilterProgram p = (FilterProgram) obj;
            return filter.equals(p.filter);
        }
    }

}
