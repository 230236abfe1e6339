package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.melnetor.gles.FrameBuffer;
import com.melnetor.gles.GlFilter;
import com.melnetor.gles.GlTexture;

import java.nio.ByteBuffer;

/**
 * Renders a picture on the GL thread: the source goes in as a texture, render() makes the output
 * texture, draw() shows it and readPixels() reads it back. Textures hold a picture's top row at
 * t = 0, which is where readPixels starts too.
 */
public class FilterRenderer {
    private static final String SCREEN_VERTEX =
        "attribute vec4 aPosition;" +
        "attribute vec2 aTextureCoord;" +
        "varying vec2 vTextureCoord;" +
        "void main() {" +
        "    gl_Position = aPosition;" +
        "    vTextureCoord = vec2(aTextureCoord.x, 1.0 - aTextureCoord.y);" +
        "}";
    private static final String SCREEN_FRAGMENT =
        "precision mediump float;" +
        "varying vec2 vTextureCoord;" +
        "uniform sampler2D texture;" +
        "void main() {" +
        "    gl_FragColor = texture2D(texture, vTextureCoord);" +
        "}";

    protected Context context;
    protected GlTexture sourceTexture = null;
    /** Draws the source when it comes as data rather than as a texture. */
    protected GlFilter sourceProgram = null;
    protected int imageWidth = 0;
    protected int imageHeight = 0;
    /** Degrees that the source is turned by. */
    protected int orientation = 0;
    protected FrameBuffer[] frameBuffers = {new FrameBuffer(), new FrameBuffer()};
    protected GlTexture outputTexture = null;
    private GlFilter screenProgram = null;

    public FilterRenderer(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap bitmap) {
        if (sourceTexture == null) {
            sourceTexture = new GlTexture();
        }
        sourceTexture.load(bitmap);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    public GlTexture render() {
        outputTexture = sourceTexture;
        return outputTexture;
    }

    /**
     * Shows the output in the current viewport, top row up.
     */
    public void draw() {
        if (outputTexture == null) {
            return;
        }
        if (screenProgram == null) {
            screenProgram = new GlFilter(SCREEN_VERTEX, SCREEN_FRAGMENT);
        }
        screenProgram.setUniformTexture("texture", outputTexture);
        screenProgram.draw();
    }

    /**
     * Copies the output's pixels into the bitmap, which has the output's size.
     */
    public void readPixels(Bitmap bitmap) {
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, outputTexture.getTextureId(), 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
        GLES20.glReadPixels(0, 0, bitmap.getWidth(), bitmap.getHeight(), GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE, pixels);
        bitmap.copyPixelsFromBuffer(pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
    }

    public void release() {
        if (sourceTexture != null) {
            sourceTexture.release();
            sourceTexture = null;
        }
        for (FrameBuffer frameBuffer : frameBuffers) {
            frameBuffer.release();
        }
        if (screenProgram != null) {
            screenProgram.recycle();
            screenProgram = null;
        }
    }
}
