/*
 * Draws the bound input texture into the current buffer in one of two scale modes. fit_center
 * shrinks the quad so the whole image keeps its aspect ratio, and center_crop trims the texture
 * coordinates to the central square as CenterCropProgram does; any other mode draws the default
 * coordinates. Coordinates are recomputed from the input size on every draw, so bindInput must be
 * called first. It does not clear, so in FrameFilter it lands on top of the background drawn by
 * CenterCropProgram.
 */
package com.melnetor.frame.render;

import android.opengl.GLES20;

import com.melnetor.frame.FrameItem;
import com.melnetor.gles.GlTexture;
import com.melnetor.gles.ShaderUtil;

public class FitProgram extends BaseFrameProgram {
    private String scaleMode = "fit_center";
    private FrameItem frame;
    private GlTexture inputTexture;

    public FitProgram(FrameItem frame) {
        super(
            "attribute vec4 aPosition;" + 
            "attribute vec2 aTextureCoord;" + 
            "varying vec2 vTextureCoord;" + 
            "void main() {" + 
            "    gl_Position = aPosition;" + 
            "    vTextureCoord = aTextureCoord;" + 
            "}", 
            "precision mediump float;" + 
            "varying vec2 vTextureCoord;" + 
            "uniform sampler2D texture;" + 
            "\tvoid main() {" + 
            "    vec4 color = texture2D(texture, vTextureCoord);" + 
            "  gl_FragColor = color;" + 
            "}");

        this.frame = frame;
    }

    @Override
    public void bindInput(GlTexture source) {
        setUniformTexture("texture", source);
        inputTexture = source;
    }

    public void setScaleMode(String mode) {
        scaleMode = mode;
    }

    private void applyScaleCoords() {
        float[] vetex = new float[8];
        System.arraycopy(VERTEXT_COOD, 0, vetex, 0, VERTEXT_COOD.length);
        
        float[] texCoods = new float[8];
        System.arraycopy(TEXTURE_COOD, 0, texCoods, 0, TEXTURE_COOD.length);
        
        // As in CenterCropProgram, width holds the texture height and height holds its width.
        int width = inputTexture.getHeight();
        int height = inputTexture.getWidth();

        switch(scaleMode) {
            case "fit_center":
                float ratio = width * 1.0f / height;
                // Near-square inputs, with a ratio strictly between 0.9 and 1.1, are cropped to an
                // exact square and the quad is scaled to 90%, leaving a margin of background on
                // all sides.
                if(ratio > 0.9 && ratio < 1.1) {
                    // near square 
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

                    for(int i = 0; i < 8; i++) {
                        vetex[i] *= 0.9;
                    }

                } else {
                    // Otherwise the quad is inset by d on each side of the longer axis. Example: a
                    // 1080-wide, 1920-high texture gives d = 1 - 1080/1920 = 0.4375, so a -1..1
                    // quad's first coordinate spans 2 - 2d = 1.125, which matches 1080:1920 in a
                    // square buffer.
                    if(width > height) {
                        float d = 1.0f - height * 1.0f / width;
                        vetex[0] += d;
                        vetex[4] += d;
                        vetex[2] -= d;
                        vetex[6] -= d;
                    } else {
                        float d = 1.0f - width * 1.0f / height;
                        vetex[1] += d;
                        vetex[5] -= d;
                        vetex[3] += d;
                        vetex[7] -= d;
                    }
                }
                break;
            case "center_crop":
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
                break;
            default:
                break;
        }
        setVetextAttribPointer("aPosition", vetex);
        setVetextAttribPointer("aTextureCoord", texCoods);
    }

    @Override
    public void draw() {
        applyScaleCoords();

        // With GL_ONE and GL_ZERO the drawn pixels replace what lies under them, alpha included,
        // while the rest of the buffer keeps the background.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE /*SRC*/, GLES20.GL_ZERO /*DST*/);

        GLES20.glUseProgram(mProgram);
        ShaderUtil.checkGlError("Program.draw1");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        ShaderUtil.checkGlError("Program.draw");

        GLES20.glDisable(GLES20.GL_BLEND);
                
        setVetextAttribs();
    }
}
