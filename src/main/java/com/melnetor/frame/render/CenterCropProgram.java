/*
 * Fills the target with the bound texture cropped to its central square. It clears the buffer,
 * shifts the texture coordinates along the texture's longer side, draws a full quad and then calls
 * setVetextAttribs again. FrameFilter uses it to paint the processed background before FitProgram
 * draws over it.
 */
package com.melnetor.frame.render;

import android.opengl.GLES20;

import com.melnetor.gles.GlTexture;
import com.melnetor.gles.ShaderUtil;

public class CenterCropProgram extends BaseFrameProgram {
    private GlTexture inputTexture;

    public CenterCropProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void bindInput(GlTexture source) {
        setUniformTexture("texture", source);
        inputTexture = source;
    }

    /**
     * width holds the texture height and height holds its width. Example: a 1080-wide, 1920-high
     * texture gives d = (1 - 1080/1920) / 2 = 0.21875, trimmed from each end of the second texture
     * coordinate, which keeps the middle 1080x1080 pixels.
     */
    private void applyCenterCropCoords() {
        // With no input bound, the default attributes are used and nothing is cropped.
        if(inputTexture == null) {
            setVetextAttribs();
        } else {
            float[] texCoods = new float[8];
            System.arraycopy(TEXTURE_COOD, 0, texCoods, 0, TEXTURE_COOD.length);
            int width = inputTexture.getHeight();
            int height = inputTexture.getWidth();
            if(width > height) {
                float d = (1.0f - height * 1.0f / width) / 2;
                texCoods[1] += d;
                texCoods[3] += d;
                texCoods[5] -= d;
                texCoods[7] -= d;
            } else {
                float d = (1.0f - width * 1.0f / height) / 2;
                texCoods[0] += d;
                texCoods[2] -= d;
                texCoods[4] += d;
                texCoods[6] -= d;
            }
            setVetextAttribPointer("aPosition", VERTEXT_COOD);
            setVetextAttribPointer("aTextureCoord", texCoods);        
        }
    }

    @Override
    public void draw() {
        GLES20.glUseProgram(mProgram);
        ShaderUtil.checkGlError("Program.draw1");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clearing to transparent black makes this the first draw of the scale pass; FitProgram
        // does not clear.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        ShaderUtil.checkGlError("Program.draw2");
        
        applyCenterCropCoords();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        ShaderUtil.checkGlError("Program.draw");
        
        setVetextAttribs();
    }
}
