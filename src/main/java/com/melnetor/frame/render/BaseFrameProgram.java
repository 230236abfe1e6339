/*
 * Common base for the frame pipeline's programs; bindInput does nothing here, and each subclass
 * overrides it to attach the texture its pass reads.
 */
package com.melnetor.frame.render;

import com.melnetor.gles.GlFilter;
import com.melnetor.gles.GlTexture;

public class BaseFrameProgram extends GlFilter {

    public BaseFrameProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void bindInput(GlTexture tex) {}
}
