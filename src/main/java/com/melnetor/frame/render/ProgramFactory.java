/*
 * Creates the programs FrameFilter uses and sets them up from the frame. The param program's pass
 * count comes from the frame type, and a frame named blur gets a listener that alternates a pass
 * uniform. The passthrough and fit programs carry their own shader source, while the param and
 * rotate programs use the frame's shaders.
 */
package com.melnetor.frame.render;

import com.melnetor.frame.FrameItem;

public class ProgramFactory {

    public static CenterCropProgram createPassthrough() {
        return new CenterCropProgram(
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
            "}" 
        );
    }

    public static FitProgram createFitProgram(FrameItem frame) {
        return new FitProgram(frame);
    }
   
    public static ParamProgram  createParamProgram(FrameItem frame) {
        final ParamProgram program = new ParamProgram(frame);
        program.setPassIndex(frame.getType());
        if (frame.getName() != null && frame.getName().equals("blur")) {
            program.setIndexListener(new ParamProgram.IndexListener() {
                @Override
                public void onIndexChanged(int index) {
                    // notifyIndex runs before each draw, so with six passes the pass uniform takes
                    // 1, 0, 1, 0, 1, 0.
                    program.setUniform1i("pass", (index+1) % 2);
                }
            });
        }
        return program;
    }
    
    public static RotateProgram createRotateProgram(FrameItem frame) {
        return new RotateProgram(frame);
    }
    
    public static synchronized void reset() {
    }
}
