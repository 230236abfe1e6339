/*
 * The constructor compiles both shaders and links them into mProgram, logging failures instead of
 * throwing, so it needs a current GL context and leaves a program id even when linking failed.
 * Each setter makes the program current, looks up the uniform or attribute by name and sets it at
 * once. draw makes the program current, rebinds every texture set so far on its unit, points
 * aPosition and aTextureCoord at the full quad and draws four vertices as a triangle strip.
 * Subclasses such as ParticleProgram override draw and call the setters themselves.
 */
package com.melnetor.gles;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A shader program that draws one quad over the viewport. The uniform setters take effect at
 * once on the program; each texture keeps the unit it got the first time its name was set, and is
 * bound there again when drawing (making a frame buffer ready binds its texture on the active unit).
 */
public class GlFilter {
    private static final String TAG = "GlFilter";

    /** The quad as a triangle strip: bottom left, bottom right, top left, top right. */
    protected static final float[] VERTEXT_COOD = {-1, -1, 1, -1, -1, 1, 1, 1};
    /**
     * Pairs each vertex with a corner of the texture, so t 0, the texture's first row, lands at
     * clip y -1.
     */
    protected static final float[] TEXTURE_COOD = {0, 0, 1, 0, 0, 1, 1, 1};

    protected int mProgram;
    protected List<TextureParam> mTexParams = new ArrayList<TextureParam>();
    protected List<FloatParam> mFloatParams = new ArrayList<FloatParam>();

    /**
     * Maps each name to its unit, given in order of first use and never removed, so units run 0,
     * 1, 2 and on.
     */
    private final Map<String, Integer> textureUnits = new HashMap<String, Integer>();
    /**
     * The latest texture for each name, rebound by draw.
     */
    private final Map<String, GlTexture> textures = new HashMap<String, GlTexture>();
    /** Held while GL may read them, up to the next draw. */
    private final Map<String, FloatBuffer> attribs = new HashMap<String, FloatBuffer>();

    public GlFilter(String vertexShader, String fragmentShader) {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(mProgram);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(mProgram));
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void setUniformTexture(String name, GlTexture texture) {
        Integer unit = textureUnits.get(name);
        if (unit == null) {
            // The next unused unit: the first name gets 0 and a second name gets 1, while setting
            // the first again reuses 0.
            unit = textureUnits.size();
            textureUnits.put(name, unit);
        }
        textures.put(name, texture);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        // The sampler uniform holds the unit number, not the texture id.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, name), unit);
    }

    public void setUniform1i(String name, int value) {
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, name), value);
    }

    public void setUniform1f(String name, float value) {
        setUniformNf(name, new float[] {value});
    }

    public void setUniform2f(String name, float x, float y) {
        setUniformNf(name, new float[] {x, y});
    }

    /**
     * A float, vec2, vec3 or vec4 uniform by the number of values.
     */
    public void setUniformNf(String name, float[] values) {
        GLES20.glUseProgram(mProgram);
        int location = GLES20.glGetUniformLocation(mProgram, name);
        // The array length picks the uniform call, and each call sets one uniform of that size.
        switch (values.length) {
            case 1:
                GLES20.glUniform1fv(location, 1, values, 0);
                break;
            case 2:
                GLES20.glUniform2fv(location, 1, values, 0);
                break;
            case 3:
                GLES20.glUniform3fv(location, 1, values, 0);
                break;
            default:
                GLES20.glUniform4fv(location, 1, values, 0);
                break;
        }
    }

    /**
     * A mat3 uniform from nine values in the order that android.graphics.Matrix gives them.
     */
    public void setUniformMatrix3fv(String name, float[] values) {
        GLES20.glUseProgram(mProgram);
        // GL reads the nine values column by column, so the row-major order of
        // android.graphics.Matrix arrives transposed in the shader; OpenGL ES 2.0 requires the
        // transpose flag to be false.
        GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(mProgram, name), 1, false, values, 0);
    }

    /**
     * Points the attribute at the coordinates, two floats a vertex.
     */
    public void setVetextAttribPointer(String name, float[] coords) {
        // A direct buffer in native byte order, four bytes per float, as GL needs for client-side
        // arrays.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds to 0 so GL reads from the first value.
        buffer.put(coords).position(0);
        // Replaces any earlier buffer of the same name.
        attribs.put(name, buffer);
        int location = GLES20.glGetAttribLocation(mProgram, name);
        GLES20.glEnableVertexAttribArray(location);
        // Two floats per vertex, tightly packed (stride 0), not normalized.
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }

    /**
     * The whole quad with the whole texture on it.
     */
    public void setVetextAttribs() {
        setVetextAttribPointer("aPosition", VERTEXT_COOD);
        setVetextAttribPointer("aTextureCoord", TEXTURE_COOD);
    }

    public void draw() {
        GLES20.glUseProgram(mProgram);
        // Rebinds every texture, because each filter numbers its units from 0, so another filter
        // may have bound its own textures on the same units.
        for (Map.Entry<String, GlTexture> input : textures.entrySet()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnits.get(input.getKey()));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input.getValue().getTextureId());
        }
        // Sets the quad attributes on every draw, because attribute pointers are shared GL state
        // that another filter's draw may have changed.
        setVetextAttribs();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderUtil.checkGlError("GlFilter.draw");
    }

    public void recycle() {
        GLES20.glDeleteProgram(mProgram);
        // Zeroed so the deleted id is not kept; the context that made the program must be current.
        mProgram = 0;
    }

    public static class TextureParam {
        public String name;
        public GlTexture texture;

        public TextureParam(String name, GlTexture texture) {
            this.name = name;
            this.texture = texture;
        }
    }

    public static class FloatParam {
        public String name;
        public float[] values;

        public FloatParam(String name, float[] values) {
            this.name = name;
            this.values = values;
        }
    }
}
