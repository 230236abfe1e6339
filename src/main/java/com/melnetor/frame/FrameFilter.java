/*
 * Runs the frame pipeline on one input image on the GL thread. render() first gets a source
 * texture, either the given sourceTexture or one made by drawing sourceProgram into a framebuffer.
 * When a frame is applied, it then runs the frame's parameter passes, a scale pass that lays the
 * source over the processed background in a square buffer, and a rotation pass. applyFrame is the
 * only place the current frame changes and it decides which programs exist, while setScaleMode and
 * setRotation adjust later renders. Every pass writes into the shared frameBuffers ring through
 * bufferIndex, and release() frees the textures, buffers and programs.
 */
package com.melnetor.frame;

import android.content.Context;

import com.melnetor.filter.FilterRenderer;
import com.melnetor.frame.render.CenterCropProgram;
import com.melnetor.frame.render.FitProgram;
import com.melnetor.frame.render.ParamProgram;
import com.melnetor.frame.render.ProgramFactory;
import com.melnetor.frame.render.RotateProgram;
import com.melnetor.gles.FrameBuffer;
import com.melnetor.gles.GlTexture;

public class FrameFilter extends FilterRenderer {
    /**
     * Current frame; while it is null, render() returns the source texture unchanged.
     */
    private FrameItem frame;
    private CenterCropProgram centerCropProgram;
    private FitProgram fitProgram;
    private ParamProgram paramProgram;
    private RotateProgram rotateProgram;

    /**
     * Set when an IndexedFrame is applied, so the next rotation pass steps the rotation once
     * through that frame's mapper; setScaleMode clears it.
     */
    private boolean mapPending = false;
    /**
     * -1 means no rotation has been chosen, so the rotate program keeps its own value.
     */
    private int rotation = -1;
    private String scaleMode = "fit_center";

    private FrameItem indexedFrame;

    /**
     * Size of the current image after orientation; render() sets it and every pass reads it to
     * size its buffers.
     */
    int outputWidth;
    int outputHeight;

    public FrameFilter(Context context) {
        super(context);
    }

    public void applyFrame(FrameItem frame) {
        // A locked frame never becomes the current frame: only its scale mode is taken, and that
        // rebuilds the fit program against the frame already in place.
        if((frame != null) && frame.isLocked()) {
            setScaleMode(frame.getScaleMode());
        } else {
            this.frame = frame;
            if (this.frame instanceof IndexedFrame) {
                // The rotate program is built once, from the first indexed frame's shaders, and is
                // reused for later indexed frames.
                if(rotateProgram == null) {
                    rotateProgram = ProgramFactory.createRotateProgram(this.frame);
                }
                indexedFrame = this.frame;
                mapPending = true;
            } else if (this.frame != null) {
                // Each plain frame gets fresh fit and param programs and the old ones are
                // recycled; the passthrough crop program is created once and kept.
                if (centerCropProgram == null) {
                    centerCropProgram = ProgramFactory.createPassthrough();
                }
                if (fitProgram != null) {
                    fitProgram.recycle();
                }
                fitProgram = ProgramFactory.createFitProgram(this.frame);
                scaleMode = this.frame.getScaleMode();

                if (paramProgram != null) {
                    paramProgram.recycle();
                }
                paramProgram = ProgramFactory.createParamProgram(frame);
            }
        }
    }

    public void applyIndexedFrame(IndexedFrame frame) {
        if (rotateProgram == null) {
            rotateProgram = ProgramFactory.createRotateProgram(frame);
        }
        indexedFrame = frame;
    }
    
    public int getRotation() {
        return rotation;
    }
    
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScaleMode(String mode) {
        scaleMode = mode;

        if (fitProgram != null) {
            fitProgram.recycle();
        }
        // Rebuilt even while frame is null, since FitProgram only stores the frame it is given.
        fitProgram = ProgramFactory.createFitProgram(frame);
        fitProgram.setScaleMode(scaleMode);
        mapPending = false;
    }

    public boolean isCenterCrop() {
        return scaleMode.equals("center_crop");
    }
 
    @Override
    public GlTexture render() {
        if (sourceTexture == null && sourceProgram == null) {
            return null;
        }
        GlTexture texture = sourceTexture;

        // Example: a 1920x1080 image with orientation 90 or 270 renders at 1080x1920.
        outputWidth = imageWidth;
        outputHeight = imageHeight;
        if (orientation % 180 == 90) {
            outputWidth = imageHeight;
            outputHeight = imageWidth;
        }
        // Without a ready texture, the source program is drawn into the next ring buffer to
        // produce one.
        if (sourceTexture == null) {
            // bufferIndex is wrapped before each use and advanced after it, so consecutive passes
            // write consecutive slots and each pass reads the texture of the slot before.
            bufferIndex %= frameBuffers.length;
            frameBuffers[bufferIndex].resize(outputWidth, outputHeight);
            frameBuffers[bufferIndex].bind();
            sourceProgram.draw();
            frameBuffers[bufferIndex].unbind();
            texture = frameBuffers[bufferIndex].getTexture();
            bufferIndex++;
        }

        outputTexture = texture;
        if (frame != null) {
            // Param passes run on the source first; their result becomes the background that the
            // scale pass crops, while the untouched source is fitted over it.
            outputTexture = applyScalePass(texture, applyParamPasses(texture));
            outputTexture = applyRotationPass(outputTexture);
        }

        return outputTexture;
    }    

    private synchronized GlTexture applyParamPasses(GlTexture input) {
        GlTexture output = input;

        if (paramProgram != null) {
            // The pass count comes from the frame type: 1 by default, and 6 for the blur frame in
            // FrameLibrary.
            int passIdx = paramProgram.getPassIndex();
            for (int i = 0; i < passIdx; i++) {
                bufferIndex %= frameBuffers.length;
                frameBuffers[bufferIndex].resize(outputWidth, outputHeight);
                frameBuffers[bufferIndex].bind();
                // Each pass reads the previous pass's output. The index is reported before the
                // uniforms are reapplied and the quad drawn, so a listener can set per-pass
                // uniforms such as the blur pass flag.
                paramProgram.bindInput(output);
                paramProgram.notifyIndex(i);
                paramProgram.reapplyUniforms();
                paramProgram.draw();
                frameBuffers[bufferIndex].unbind();
                output = frameBuffers[bufferIndex].getTexture();
                bufferIndex++;
            }
        }
        return output;
    }

    private synchronized GlTexture applyScalePass(GlTexture source, GlTexture input) {
        GlTexture output = source;
        // If either program is missing, as when only an indexed frame was applied, the source is
        // returned and the param output is not used.
        if (centerCropProgram != null && fitProgram != null) {
            // square buffer with the larger side
            int bufferSize = outputWidth;
            if (outputWidth > outputHeight) {
                bufferSize = outputWidth;
            } else {
                bufferSize = outputHeight;
            }
            bufferIndex %= frameBuffers.length;
            // Example: a 1080x1920 output uses a 1920x1920 buffer.
            frameBuffers[bufferIndex].resize(bufferSize, bufferSize);
            frameBuffers[bufferIndex].bind();
             
            // The crop program clears the buffer and fills it with the processed input. The fit
            // program then draws the source without clearing, so the fit quad sits on that
            // background.
            centerCropProgram.bindInput(input);
            centerCropProgram.draw();

            fitProgram.bindInput(source);
            fitProgram.draw();

            frameBuffers[bufferIndex].unbind();
            output = frameBuffers[bufferIndex].getTexture();
            bufferIndex++;
        }        
        return output;
    }

    private GlTexture applyRotationPass(GlTexture input) {
        GlTexture output = input;
        if (rotateProgram != null) {
            // The mapper runs once for each applied indexed frame and steps from the rotate
            // program's current value. The result is kept in rotation so later renders reuse it.
            if (frame instanceof IndexedFrame && mapPending) {
                rotateProgram.applyRotationMapper(((IndexedFrame)frame).getIndexMapper());
                rotation = rotateProgram.getRotation();
                mapPending = false;
            }
            // A rotation from setRotation or from the mapper is pushed on every render; -1 leaves
            // the program's own value.
            if (rotation != -1) {
                rotateProgram.setRotation(rotation);
            }

            // Same square sizing as the scale pass, using the larger output side.
            int bufferSize = outputWidth;
            if (outputWidth > outputHeight) {
                bufferSize = outputWidth;
            } else {
                bufferSize = outputHeight;
            }
            bufferIndex %= frameBuffers.length;
            frameBuffers[bufferIndex].resize(bufferSize, bufferSize);
            frameBuffers[bufferIndex].bind();

            rotateProgram.bindInput(input);
            rotateProgram.draw();

            frameBuffers[bufferIndex].unbind();

            output = frameBuffers[bufferIndex].getTexture();
            bufferIndex++;
        }
        return output;
    }

    /**
     * Cursor into the frameBuffers ring, shared by render() and every pass.
     */
    int bufferIndex = 0;
    @Override
    public void release() {
        if (sourceTexture != null) {
            sourceTexture.release();
            sourceTexture = null;
        }
        // frameBuffers is set to null afterwards, so render() must not be called after release().
        for (FrameBuffer frameBuffer : frameBuffers) {
            frameBuffer.release();
        }
        frameBuffers = null;
        if (sourceProgram != null) {
            sourceProgram.recycle();
            sourceProgram = null;
        }

        if (centerCropProgram != null) {
            centerCropProgram.recycle();
            centerCropProgram = null;
        }
        if (fitProgram != null) {
            fitProgram.recycle();
            fitProgram = null;
        }
        if (paramProgram != null) {
            paramProgram.recycle();
            paramProgram = null;
        }
        if (rotateProgram != null) {
            rotateProgram.recycle();
            rotateProgram = null;
        }
        ProgramFactory.reset();
    }
}
