/*
 * Turns a source bitmap, JPEG or camera frame into a processed texture, on the thread that holds
 * the GL context. Setters only store values. render() then chains passes through two frame buffers
 * used in turn, each pass reading the texture the previous one wrote, so the output always ends in
 * one of those buffers and the next render overwrites it. draw, readPixels and saveToFile all read
 * that output and so need a render first. release frees the textures, buffers and programs, and
 * later calls create new programs.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.cydelor.watermark.WatermarkItem;
import com.cydelor.watermark.WatermarkUtils;
import com.melnetor.gles.FrameBuffer;
import com.melnetor.gles.GlFilter;
import com.melnetor.gles.GlTexture;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ExifUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Renders a picture on the GL thread: the source goes in as a texture (or an NV21 frame),
 * render() makes the output texture, draw() shows it and readPixels() reads it back. Textures
 * hold a picture's top row at t = 0, which is where readPixels starts too.
 * The passes of render(), each into one of the two frame buffers in turn: the NV21 source to RGB,
 * the overlay frame added, the turn and mirror of the source, the chosen filter's program (with
 * the strength, the face and its own params), the brightness, blur and vignette, and the
 * watermark at the place that WatermarkUtils gives it.
 */
public class FilterRenderer {
    /**
     * Flips the vertical texture coordinate; draw() relies on this to show the output with its top
     * row at the top.
     */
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
    /**
     * Two buffers are enough because a pass only ever reads the texture written by the pass just
     * before it.
     */
    protected FrameBuffer[] frameBuffers = {new FrameBuffer(), new FrameBuffer()};
    protected GlTexture outputTexture = null;
    private GlFilter screenProgram = null;

    /** The chosen filter's program, null for none. */
    FilterProgram program = null;
    private int filterRotation = 0;
    private boolean mirror = false;
    private int previewRotation = 0;
    /** Width over height of the output that the preview shows, once setPreviewRotation was told. */
    private float previewAspect = 0;
    float strength = 1;
    float vignette = 0;
    float blur = 0;
    float brightness = 0.5f;
    private float beauty = 0;
    private boolean beautyPaused = false;
    private RectF faceRect = null;
    /**
     * The screen aspect, used only by draw's preview path; 0.75 until setAspect is called.
     */
    private float aspect = 0.75f;
    private float[] particles = null;
    private WatermarkItem watermark = null;
    private Nv21Filter overlayProgram = null;
    private FilterProgram turnProgram = null;
    private AdjustFilter adjustProgram = null;
    private WatermarkFilter watermarkProgram = null;
    /** The watermark whose picture watermarkProgram holds. */
    private WatermarkItem loadedWatermark = null;
    private GlPreviewProgram previewProgram = null;
    /**
     * Index of the buffer the next pass draws into.
     */
    private int nextBuffer = 0;

    public FilterRenderer(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap bitmap) {
        // The GlTexture object is kept and reloaded for each new bitmap.
        if (sourceTexture == null) {
            sourceTexture = new GlTexture();
        }
        sourceTexture.load(bitmap);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    /**
     * A JPEG picture, upright as its EXIF orientation tells and beautified unless beauty is off.
     */
    public void setJpegData(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded mutable because the bitmap itself is handed to beautifyBitmap, and no result is
        // taken back.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return;
        }
        int rotation = ExifUtil.getOrientation(data);
        if (rotation != 0) {
            bitmap = BitmapUtil.rotate(bitmap, rotation);
        }
        // The strength goes over as a percentage: a beauty of 0.35 becomes 35. A value of 0.01 or
        // less skips the step, as does a pause.
        if (beauty > 0.01f && !beautyPaused) {
            BeautyUtil.beautifyBitmap(bitmap, (int) (beauty * 100f));
        }
        setImage(bitmap);
        // Recycled as soon as setImage returns, so the upload must be done with the bitmap by
        // then.
        bitmap.recycle();
    }

    /**
     * A camera frame: its Y and VU planes are uploaded and turned into RGB by the first pass.
     */
    public void setNv21Image(byte[] data, int width, int height) {
        // Dropping the texture makes render start from the source program instead, and isPreview
        // return true.
        if (sourceTexture != null) {
            sourceTexture.release();
            sourceTexture = null;
        }
        // One Nv12Filter is kept across frames; a new one is made only when the current program is
        // missing or of another kind.
        if (!(sourceProgram instanceof Nv12Filter)) {
            sourceProgram = new Nv12Filter();
        }
        ((Nv12Filter) sourceProgram).uploadFrame(data, width, height);
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * An NV21 frame of the source's size, added over it at half strength.
     */
    public void setOverlay(byte[] data, int width, int height) {
        if (overlayProgram == null) {
            overlayProgram = new Nv21Filter();
        }
        overlayProgram.uploadFrame(data, width, height);
    }

    public boolean isPreview() {
        return sourceTexture == null && sourceProgram != null;
    }

    /**
     * The program that FilterProgramFactory chooses for the filter, turned by rotation degrees;
     * null for no filter.
     */
    public void setFilter(FilterItem filter, int rotation) {
        // The old program is recycled before it is replaced, so no one may use it after this call.
        if (program != null) {
            program.recycle();
        }
        program = filter == null ? null : FilterProgramFactory.createProgram(filter);
        filterRotation = rotation;
        // The particles last set are handed to the new program as well.
        if (program != null && particles != null) {
            program.setParticles(particles);
        }
    }

    public void setRotation(int rotation, boolean mirror) {
        orientation = rotation;
        this.mirror = mirror;
    }

    /**
     * @param rotation degrees that the screen turns the preview by, on top of the source's own
     * @param aspect width over height of the output
     */
    public void setPreviewRotation(int rotation, float aspect) {
        previewRotation = rotation;
        previewAspect = aspect;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setBeauty(float beauty) {
        this.beauty = beauty;
    }

    public void setBeautyPaused(boolean paused) {
        beautyPaused = paused;
    }

    /**
     * @param rect the face, 0 to 1 of the picture; null for none
     */
    public void setFaceRect(RectF rect) {
        faceRect = rect;
    }

    public RectF getFaceRect() {
        return faceRect;
    }

    /**
     * The aspect that the preview shows: the screen's crops the output to fill it.
     */
    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void setParticles(float[] particles) {
        this.particles = particles;
        if (program != null && particles != null) {
            program.setParticles(particles);
        }
    }

    public float[] getParticles() {
        // While a program exists its own particles are returned, and these can differ from the
        // ones last set.
        return program != null ? program.getParticles() : particles;
    }

    public void setWatermark(WatermarkItem watermark) {
        this.watermark = watermark;
    }

    /** Stops the filter's animation, as while the picture stands still. */
    public void suspend() {
        if (program != null) {
            program.stopAnimation();
        }
    }

    public void resume() {
        if (program != null) {
            program.startAnimation();
        }
    }

    public GlTexture render() {
        GlTexture texture = sourceTexture;
        int width = imageWidth;
        int height = imageHeight;
        // Every render starts again from the first buffer.
        nextBuffer = 0;
        if (texture == null) {
            // With neither a texture nor a program there is no source: the result is null, and
            // outputTexture keeps the last output.
            if (sourceProgram == null) {
                return null;
            }
            texture = pass(sourceProgram, width, height);
        }
        if (overlayProgram != null) {
            overlayProgram.setTexture(texture);
            texture = pass(overlayProgram, width, height);
        }
        // Example: a source turned 270 degrees on a screen turned 180 gives (270 + 180) % 360 =
        // 90.
        int turn = (orientation + previewRotation) % 360;
        if (turn != 0 || mirror) {
            if (turnProgram == null) {
                turnProgram = new FilterProgram(FilterFactory.getMatrixFilter());
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(turn);
            // postScale applies after the turn, so the mirror flips the already turned picture
            // along x.
            matrix.postScale(mirror ? -1 : 1, 1);
            // A quarter turn swaps the sides: a 4000 by 3000 source gives 3000 by 4000 passes from
            // here on.
            if (turn % 180 != 0) {
                width = imageHeight;
                height = imageWidth;
            }
            turnProgram.setTexture(texture);
            turnProgram.setMatrix(matrix);
            texture = pass(turnProgram, width, height);
        }
        if (program != null) {
            program.setTexture(texture);
            program.applyParams();
            program.setPercent(strength);
            program.setCenterRadius(faceRect);
            program.setRotation(filterRotation);
            // Without a preview aspect, the aspect of the current output is used: 3000 by 4000
            // gives 0.75.
            if (program instanceof MultiExpoProgram) {
                ((MultiExpoProgram) program).setRotationAndAspect(filterRotation,
                    previewAspect > 0 ? previewAspect : (float) width / height);
            }
            texture = pass(program, width, height);
        }
        // The adjust pass always runs, so the output is always a frame buffer's texture and never
        // the source texture itself.
        if (adjustProgram == null) {
            adjustProgram = new AdjustFilter();
        }
        adjustProgram.setTexture(texture);
        adjustProgram.setBrightness(brightness);
        adjustProgram.setBlur(blur);
        adjustProgram.setVignette(vignette);
        texture = pass(adjustProgram, width, height);
        if (watermark != null) {
            if (watermarkProgram == null) {
                watermarkProgram = new WatermarkFilter();
                loadedWatermark = null;
            }
            // The watermark's bitmap is uploaded only when a different WatermarkItem object is
            // set, compared by reference. A new program starts with none loaded.
            if (loadedWatermark != watermark) {
                watermarkProgram.setWatermark(watermark.getBitmap(context.getResources()));
                loadedWatermark = watermark;
            }
            watermarkProgram.setSourceTexture(texture);
            // The placement is worked out again on every render from the output's current size.
            watermarkProgram.setMatrix(WatermarkUtils.computeMatrix(context.getResources(), watermark,
                new Rect(0, 0, width, height)));
            texture = pass(watermarkProgram, width, height);
        }
        outputTexture = texture;
        return outputTexture;
    }

    /** Draws the program into the next frame buffer, of the size given, and returns its texture. */
    private GlTexture pass(GlFilter program, int width, int height) {
        FrameBuffer buffer = frameBuffers[nextBuffer];
        // Alternates 0, 1, 0, 1: pass n writes buffer n % 2.
        nextBuffer = (nextBuffer + 1) % frameBuffers.length;
        // Resized before binding, so each buffer matches the size of the pass drawn into it.
        buffer.resize(width, height);
        buffer.bind();
        program.draw();
        buffer.unbind();
        return buffer.getTexture();
    }

    /**
     * Shows the output in the current viewport: as the preview of a filter view, fitted or
     * cropped to fill the screen by GlPreviewProgram; else top row up.
     */
    public void draw() {
        if (outputTexture == null) {
            return;
        }
        // previewAspect, set by setPreviewRotation, picks the path, while the fit or crop itself
        // uses aspect.
        if (previewAspect > 0) {
            if (previewProgram == null) {
                previewProgram = new GlPreviewProgram();
            }
            previewProgram.setInputTexture(outputTexture);
            previewProgram.setAspectRatio(aspect);
            previewProgram.draw();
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
        // A temporary framebuffer is made only to attach the output texture for reading. It is
        // deleted afterwards, leaving the default framebuffer bound.
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, outputTexture.getTextureId(), 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
        // Reads from row 0, the picture's top row, so the bitmap comes out upright. The GL_RGBA
        // bytes match the memory layout of an ARGB_8888 bitmap, which must be the output's size;
        // render must already have made an output.
        GLES20.glReadPixels(0, 0, bitmap.getWidth(), bitmap.getHeight(), GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE, pixels);
        bitmap.copyPixelsFromBuffer(pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
    }

    /**
     * Writes the output to the file; returns its size, or (0, 0) when nothing was written.
     *
     * @param format null for JPEG
     */
    public Point saveToFile(String filename, Bitmap.CompressFormat format) {
        if (outputTexture == null) {
            return new Point();
        }
        Bitmap bitmap = Bitmap.createBitmap(outputTexture.getWidth(), outputTexture.getHeight(),
            Bitmap.Config.ARGB_8888);
        readPixels(bitmap);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            // Quality 95 matters for JPEG; PNG ignores it. When compress returns false the code
            // falls through to (0, 0).
            if (bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format, 95, out)) {
                return new Point(bitmap.getWidth(), bitmap.getHeight());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally also runs after the successful return, so the stream is closed and the
            // bitmap recycled on every path.
            CommonUtil.closeQuietly(out);
            bitmap.recycle();
        }
        return new Point();
    }

    public void release() {
        if (sourceTexture != null) {
            sourceTexture.release();
            sourceTexture = null;
        }
        for (FrameBuffer frameBuffer : frameBuffers) {
            frameBuffer.release();
        }
        // All programs are recycled through their common GlFilter type; the fields are then
        // cleared so later calls build new ones.
        GlFilter[] programs = {screenProgram, sourceProgram, program, overlayProgram, turnProgram,
            adjustProgram, watermarkProgram, previewProgram};
        for (GlFilter p : programs) {
            if (p != null) {
                p.recycle();
            }
        }
        screenProgram = null;
        sourceProgram = null;
        program = null;
        overlayProgram = null;
        turnProgram = null;
        adjustProgram = null;
        watermarkProgram = null;
        previewProgram = null;
    }
}
