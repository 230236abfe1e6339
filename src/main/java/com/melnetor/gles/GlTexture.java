/*
 * Wraps one GL texture name together with the size of the last image uploaded into it. Every
 * upload first calls bind. On the first call, bind creates the texture with linear filtering and
 * edge clamping; after that, it only binds it. All calls here therefore need the thread that owns
 * the GL context. Each load, loadData or allocate replaces the whole image and the stored size.
 * After release, the next upload creates a fresh texture.
 */
package com.melnetor.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/**
 * A 2D texture on the GPU and its size; made on the GL thread at the first load.
 */
public class GlTexture {
    /**
     * Zero marks "not generated yet", which bind tests for; glGenTextures never hands out 0 as a
     * name.
     */
    private int textureId = 0;
    private int width = 0;
    private int height = 0;

    public void load(Bitmap bitmap) {
        bind();
        // GLUtils picks the internal format and size from the bitmap itself, so width and height
        // are read back from it afterwards.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /**
     * Loads width x height one- or two-byte texels (GL_LUMINANCE, GL_LUMINANCE_ALPHA) that start
     * at offset in data, as the planes of a YUV frame.
     */
    public void loadData(byte[] data, int offset, int width, int height, int format) {
        bind();
        // Bytes per texel, so the wrapped length is exact, e.g. a 320 x 240 luminance-alpha plane
        // reads 153600 bytes from offset.
        int size = format == GLES20.GL_LUMINANCE_ALPHA ? 2 : 1;
        // Tightly packed rows need alignment 1: a 3-texel one-byte row is 3 bytes, not padded to
        // 4. This is context state and stays set for later uploads.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
            GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offset, width * height * size));
        this.width = width;
        this.height = height;
    }

    /**
     * Makes room for an RGBA picture of the size, to be drawn into.
     */
    void allocate(int width, int height) {
        bind();
        // A null pixel buffer only reserves storage, with undefined contents until something
        // renders into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        this.width = width;
        this.height = height;
    }

    private void bind() {
        if (textureId == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        if (textureId != 0) {
            // Only the GL name is dropped; width and height keep their last values until the next
            // upload.
            GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
            textureId = 0;
        }
    }
}
