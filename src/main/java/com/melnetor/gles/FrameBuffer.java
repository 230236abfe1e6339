/*
 * Creates its frame buffer object on the first resize and reattaches the texture whenever the size
 * changes; bind and unbind switch drawing between it and the screen, and every call needs the GL
 * context current.
 */
package com.melnetor.gles;

import android.opengl.GLES20;

/**
 * An offscreen target: what is drawn while it is bound goes into its texture.
 */
public class FrameBuffer {
    private int frameBufferId = 0;
    private final GlTexture texture = new GlTexture();

    public void resize(int width, int height) {
        // Already made at this size, so there is nothing to do and calling this every frame stays
        // cheap.
        if (frameBufferId != 0 && texture.getWidth() == width && texture.getHeight() == height) {
            return;
        }
        if (frameBufferId == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBufferId = ids[0];
        }
        texture.allocate(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, texture.getTextureId(), 0);
        // Restores the default target so later drawing goes to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        // Sets the viewport to the texture's size, so a draw fills the whole buffer.
        GLES20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public GlTexture getTexture() {
        return texture;
    }

    public void release() {
        // The texture goes first, then the frame buffer object, whose id is zeroed so a later
        // resize makes a new one.
        texture.release();
        if (frameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[] {frameBufferId}, 0);
            frameBufferId = 0;
        }
    }
}
