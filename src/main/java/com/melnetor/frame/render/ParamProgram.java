/*
 * Runs a frame's own shaders with uniforms taken from the frame's JSON params: textures loaded
 * from bitmaps, plus float, vec2 and vec3 values. The params are parsed once, in the constructor,
 * and reapplyUniforms pushes them again before each pass. FrameFilter runs passIndex passes and
 * calls bindInput, notifyIndex, reapplyUniforms and draw in that order for each one. An optional
 * IndexListener lets a caller change uniforms for each pass.
 */
package com.melnetor.frame.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.melnetor.frame.FrameItem;
import com.melnetor.gles.GlFilter;
import com.melnetor.gles.GlTexture;
import com.melnetor.gles.ShaderUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamProgram extends BaseFrameProgram {
    private FrameItem frame;
    /**
     * Number of passes FrameFilter runs; ProgramFactory sets it from the frame type.
     */
    private int passIndex = 1;
    /**
     * Guards loadParams so that params are parsed and textures created only once per program.
     */
    private boolean initialized = false;

    private IndexListener indexListener;

    public ParamProgram(FrameItem frame) {
        super(frame.getVertexShader(), frame.getFragmentShader());
        this.frame = frame;

        // Uniforms are registered right after parsing, so the first draw has them even without
        // reapplyUniforms.
        loadParams(frame);
        for(TextureParam tex : mTexParams) {
            setUniformTexture(tex.name, tex.texture);
        }
        for(FloatParam param : mFloatParams) {
            setUniformNf(param.name, param.values);
        }
    }
    
    public int getPassIndex() {
        return passIndex;
    }

    public void setPassIndex(int idx) {
        passIndex = idx;
    }

    private void loadParams(FrameItem frame) {
        if (initialized) {
            return;
        }
        initialized = true;
        mTexParams = new ArrayList<GlFilter.TextureParam>();
        mFloatParams = new ArrayList<GlFilter.FloatParam>();

        // The inherited texture and float lists are replaced with fresh ones before reading.
        int size = frame.getParamCount();
        for(int i =0 ; i < size; i++) {
            JSONObject paramObj = frame.getParam(i);
            // Any exception for an entry is logged and that entry skipped, and later entries are
            // still read. Types other than the four handled here are ignored.
            try {
                String type = paramObj.getString("type");
                if (type.equals("sampler2D")) {
                    String name = paramObj.getString("name");
                    // value names a bitmap that the frame loads; each one becomes its own
                    // GlTexture.
                    Bitmap bm = frame.loadBitmap(paramObj.getString("value"));

                    GlTexture tex = new GlTexture();
                    tex.load(bm);

                    mTexParams.add(new TextureParam(name, tex));
                } else if (type.equals("float")) {
                    String name = paramObj.getString("name");
                    float value = (float)paramObj.getDouble("value");

                    mFloatParams.add(new FloatParam(name, new float [] {value}));
                    setUniform1f(name, value);
                } else if (type.equals("vec2")) {
                    String name = paramObj.getString("name");
                    JSONArray valueJ = paramObj.getJSONArray("value");
                    float valueX = (float)valueJ.getDouble(0);
                    float valueY = (float)valueJ.getDouble(1);

                    mFloatParams.add(new FloatParam(name, new float [] {valueX, valueY}));
                } else if (type.equals("vec3")) {
                    String name = paramObj.getString("name");
                    JSONArray valueJ = paramObj.getJSONArray("value");
                    float valueX = (float)valueJ.getDouble(0);
                    float valueY = (float)valueJ.getDouble(1);
                    float valueZ = (float)valueJ.getDouble(2);

                    mFloatParams.add(new FloatParam(name, new float [] {valueX, valueY, valueZ}));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reapplyUniforms() {
        // Returns at once after the first call, so only the stored params are sent again.
        loadParams(frame);

        for(TextureParam tex : mTexParams) {
            setUniformTexture(tex.name, tex.texture);
        }
        for(FloatParam param : mFloatParams) {
            setUniformNf(param.name, param.values);
        }
    }

    public void notifyIndex(int idx) {
        if (indexListener != null) {
            indexListener.onIndexChanged(idx);
        }
    }

    public void setIndexListener(IndexListener listener) {
        indexListener = listener;
    }

    @Override
    public void bindInput(GlTexture source) {
        setUniformTexture("inputImageTexture", source);
        setUniform2f("imgsize", source.getWidth(), source.getHeight());
    }

    @Override
    public void draw() {
        // Clears to transparent, uses the default vertex attributes and draws the full quad, so
        // each pass replaces the whole buffer.
        GLES20.glUseProgram(mProgram);
        ShaderUtil.checkGlError("Program.draw1");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        ShaderUtil.checkGlError("Program.draw2");
        setVetextAttribs();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        ShaderUtil.checkGlError("Program.draw");
    }

    public interface IndexListener {
        public void onIndexChanged(int index);        
    }
}
