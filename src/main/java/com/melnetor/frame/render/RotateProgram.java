/*
 * Draws its input with the frame's own shaders and passes a packed rotation value to the uniforms
 * rotate, xDirection and yDirection. The value starts at 0 and changes either directly through
 * setRotation or by running an IndexedFrame mapper on the current value. FrameFilter reads it back
 * with getRotation to keep it across renders.
 */
package com.melnetor.frame.render;

import android.opengl.GLES20;

import com.melnetor.frame.FrameItem;
import com.melnetor.frame.IndexedFrame;
import com.melnetor.gles.GlTexture;
import com.melnetor.gles.ShaderUtil;

public class RotateProgram extends BaseFrameProgram {    
    // low 4 bits: rotation step, bit 4: x flip, bit 5: y flip
    private int rotation = 0;

    public RotateProgram(FrameItem frame) {
        super(frame.getVertexShader(), frame.getFragmentShader());
    }

    @Override
    public void bindInput(GlTexture source) {
        setUniformTexture("texture", source);
    }

    /**
     * A null mapper leaves rotation and the uniforms unchanged. Example: rotation 0 with the
     * x-toggling mapper becomes 0x10, giving rotate 0, xDirection 1 and yDirection 0.
     */
    public void applyRotationMapper(IndexedFrame.IndexMapper indexMapper) {
        if (indexMapper != null) {
            rotation = indexMapper.mapIndex(rotation);

            setUniform1i("rotate", rotation & 0x0f);
            setUniform1i("xDirection", ((rotation & 0x10) / 16));
            setUniform1i("yDirection", ((rotation & 0x20) / 32));
        }
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Example: 0x21 sets rotate 1, xDirection 0 and yDirection 1; bits above bit 5 reach no
     * uniform.
     */
    public void setRotation(int rot) {
        rotation = rot;
        setUniform1i("rotate", rot & 0x0f);
        setUniform1i("xDirection", ((rot & 0x10) / 16));
        setUniform1i("yDirection", ((rot & 0x20) / 32));
    }

    @Override
    public void draw() {
        // Clears to transparent, then draws the full quad with the default attributes.
        GLES20.glUseProgram(mProgram);
        ShaderUtil.checkGlError("Program.draw1");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        ShaderUtil.checkGlError("Program.draw2");
        setVetextAttribs();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        ShaderUtil.checkGlError("Program.draw");
    }
}
