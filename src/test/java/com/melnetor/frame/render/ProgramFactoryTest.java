/*
 * Builds param programs for the blur frames and checks the pass count of the first two and the
 * texture list of the fifth.
 */
package com.melnetor.frame.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnetor.frame.FrameItem;
import com.melnetor.frame.FrameLibrary;
import com.melnetor.gles.GlFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The param programs of the frames in assets/frame: their passes and their textures.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramFactoryTest {

    @Test
    public void theBlurRunsSixPassesAndTheGlassTakesItsTextureFromItsFolder() {
        List<FrameItem> frames = FrameLibrary.getBlurFrames(RuntimeEnvironment.getApplication());
        // Read straight after creation, getPassIndex gives the passes a frame's program runs: six
        // for frame 0 and one for frame 1.
        assertEquals(6, ProgramFactory.createParamProgram(frames.get(0)).getPassIndex());
        assertEquals(1, ProgramFactory.createParamProgram(frames.get(1)).getPassIndex());

        final List<GlFilter.TextureParam> textures = new ArrayList<GlFilter.TextureParam>();
        // An anonymous subclass copies the protected mTexParams in its instance initialiser, which
        // runs after the ParamProgram constructor has filled it.
        new ParamProgram(frames.get(4)) {
            {
                textures.addAll(mTexParams);
            }
        };
        assertEquals(1, textures.size());
        assertEquals("noise", textures.get(0).name);
        // A positive width shows the texture was actually loaded from the frame's folder, not just
        // named.
        assertTrue(textures.get(0).texture.getWidth() > 0);
    }
}
