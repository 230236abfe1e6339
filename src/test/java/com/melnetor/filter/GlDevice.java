/*
 * Gives tests device-like GL calls on a FilterView. Surface creation and frame drawing are queued
 * onto the view's own GL thread, and the caller blocks until each has run. The renderer is reached
 * by reflection to read the program and strength it draws with. Calls that touch GL state go
 * through run so they all happen on that one thread, which matters for per-thread GL state such as
 * FeedbackGLES20's.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What a device's GL thread does by itself: it creates a filter view's surface and draws its
 * frames. Robolectric's GLSurfaceView has no EGL, so its GL thread only runs the events queued on
 * it; these queue the device's calls there and wait for them.
 */
public final class GlDevice {

    public static void createSurface(FilterView view) throws InterruptedException {
        // Null GL and EGL config are passed, as there is no EGL to provide them.
        run(view, () -> view.surface.onSurfaceCreated(null, null));
    }

    public static void drawFrame(FilterView view) throws InterruptedException {
        run(view, () -> view.surface.onDrawFrame(null));
    }

    public static FilterRenderer renderer(FilterView view) throws Exception {
        // renderer is a private field of FilterSurface read by reflection, so renaming it breaks
        // every helper here.
        Field renderer = FilterSurface.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        return (FilterRenderer) renderer.get(view.surface);
    }

    /** The program of the filter that the view's renderer draws with. */
    public static FilterProgram program(FilterView view) throws Exception {
        // program and strength are read on the calling thread without queueing, so they are meant
        // to be read after a run has returned.
        return renderer(view).program;
    }

    /** The strength that the renderer gives the filter's program. */
    public static float strength(FilterView view) throws Exception {
        return renderer(view).strength;
    }

    private static void run(FilterView view, Runnable call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // finally counts down even if the call throws, so the wait does not sit out its whole
        // timeout; the exception itself stays on the GL thread.
        view.surface.queueEvent(() -> {
            try {
                call.run();
            } finally {
                done.countDown();
            }
        });
        // An await that times out after 10 seconds fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
