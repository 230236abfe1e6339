/*
 * Shadows GLES20 for every test, keeping the base shadow's behaviour but overriding five calls.
 * Per thread, it tracks the bound frame buffer, the texture each frame buffer renders into, the
 * active unit and the texture on each unit. glDrawArrays counts draws into a non-default frame
 * buffer in draws, and those whose target texture is also bound on some unit in feedbackDraws. The
 * counters are static and volatile so a test thread can read counts made on a GL thread, and the
 * @Resetter zeroes them between tests.
 */
package com.melnetor.gles;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's GLES20 (set for every test in robolectric.properties), which also follows, per GL
 * thread as per GL context, the frame buffers' textures and the texture on each unit, and counts
 * the draws into a frame buffer while its own texture is bound as an input: on a GPU, a feedback
 * loop with undefined pixels.
 */
@Implements(GLES20.class)
public class FeedbackGLES20 extends ShadowGLES20 {
    public static volatile int draws;
    public static volatile int feedbackDraws;
    /**
     * ThreadLocal gives each GL thread its own Context, since a GL context is current on only one
     * thread at a time.
     */
    private static final ThreadLocal<Context> contexts = ThreadLocal.withInitial(Context::new);

    private static class Context {
        /**
         * Maps a frame buffer id to the texture attached to it.
         */
        final Map<Integer, Integer> targets = new HashMap<>();
        /**
         * Maps a unit constant such as GL_TEXTURE0 to the texture last bound on it.
         */
        final Map<Integer, Integer> units = new HashMap<>();
        int frameBuffer;
        /**
         * Starts at GL_TEXTURE0, GL's default active unit.
         */
        int activeUnit = GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        contexts.get().frameBuffer = framebuffer;
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        Context context = contexts.get();
        // Attachment and texture target are ignored, so a later attach to the same frame buffer
        // replaces the recorded texture.
        context.targets.put(context.frameBuffer, texture);
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        contexts.get().activeUnit = texture;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        Context context = contexts.get();
        // The target is ignored, and binding 0 records 0 on the unit.
        context.units.put(context.activeUnit, texture);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        Context context = contexts.get();
        // Frame buffer 0 is the default surface, which no texture backs, so draws there are not
        // counted.
        if (context.frameBuffer != 0) {
            draws++;
            // targets.get gives null for a frame buffer with no texture attached, and units never
            // holds null, so such draws are not feedback. For example, if frame buffer 3 renders
            // into texture 7 and GL_TEXTURE1 still holds 7, the draw counts.
            if (context.units.containsValue(context.targets.get(context.frameBuffer))) {
                feedbackDraws++;
            }
        }
    }

    @Resetter
    public static void reset() {
        draws = 0;
        feedbackDraws = 0;
    }
}
