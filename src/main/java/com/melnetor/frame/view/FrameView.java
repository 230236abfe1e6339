/*
 * Work from the UI thread is wrapped in Runnables and held in the pending list, under that list's
 * lock, until the GL thread runs it at the start of onDrawFrame or in drawTo. The render mode is
 * when dirty, so enqueue requests a render to have the queue emptied soon after something is
 * added. onDrawFrame clears the whole view and then draws the filter into the largest centred
 * square. Frame settings change on the calling thread at once, so the lists can read them before
 * the GL thread has applied the frame.
 */
package com.melnetor.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.melnetor.frame.FrameFilter;
import com.melnetor.frame.FrameItem;
import com.melnetor.frame.IndexedFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the picture in its frame, square, as FrameFilter renders it. What the view is given waits
 * for the GL thread, which takes it before it draws or reads the picture back, with the GL
 * context current; each frame is rendered as it is applied, so that an indexed frame turns the
 * picture once. The settings that the lists show are kept here as they are picked.
 */
public class FrameView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private final FrameFilter filter;
    private final ImageLayer imageLayer = new ImageLayer();
    private final FrameConfig frameConfig = new FrameConfig();
    /**
     * Shared by the UI thread, which adds, and the GL thread, which drains; every access holds its
     * lock.
     */
    private final List<Runnable> pending = new ArrayList<Runnable>();

    public FrameView(Context context) {
        super(context);
        filter = new FrameFilter(context);
        // The client version must be set before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);
        // Asks to keep the EGL context over onPause so the filter's GL objects outlive a hide; the
        // platform may still drop it.
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        // Frames are drawn only when requestRender is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public ImageLayer getImageLayer() {
        return imageLayer;
    }

    public FrameConfig getFrameConfig() {
        return frameConfig;
    }

    /**
     * A locked frame sets the crop mode, an indexed frame turns or flips the picture, any other
     * frame makes the background and brings back its own crop mode, as in FrameFilter.
     */
    public void setFrame(final FrameItem frame) {
        // An indexed frame leaves frameConfig as it was, so it keeps the crop mode and effect
        // frame of the last other frame.
        if (frame.isLocked()) {
            // Compared with equals, so any scale mode other than exactly "center_crop" means no
            // center crop.
            frameConfig.centerCrop = frame.getScaleMode().equals("center_crop");
        } else if (!(frame instanceof IndexedFrame)) {
            frameConfig.effectFrame = frame;
            frameConfig.centerCrop = frame.getScaleMode().equals("center_crop");
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                filter.applyFrame(frame);
                filter.render();
            }
        });
    }

    /**
     * Reads the framed picture into the bitmap, a square with the picture's longer side; waits
     * for the GL thread.
     */
    public void drawTo(final Bitmap bitmap) {
        // The GL thread releases the latch once the read is done, so this returns only after the
        // bitmap is written. It must not be called on the GL thread, which would then wait on
        // itself.
        final CountDownLatch done = new CountDownLatch(1);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    // Applies anything still queued first, so the read sees the latest image and
                    // frame even if no frame has been drawn since.
                    runPending();
                    filter.readPixels(bitmap);
                } finally {
                    // Counted down in finally, so a failing read still releases the waiting
                    // caller.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method returns without waiting, and the bitmap may
            // not be written yet.
            Thread.currentThread().interrupt();
        }
    }

    public void onShow() {
        // GLSurfaceView's onResume and onPause, which restart and stop its GL thread.
        onResume();
    }

    public void onHide() {
        onPause();
    }

    private void enqueue(Runnable task) {
        synchronized (pending) {
            pending.add(task);
        }
        // Needed because of the when-dirty render mode; without it the task would wait for an
        // unrelated render.
        requestRender();
    }

    private void runPending() {
        List<Runnable> tasks;
        synchronized (pending) {
            // Copies and clears under the lock, then runs the tasks outside it, so the UI thread
            // can keep enqueueing while they run; a task queued meanwhile lands in the next batch.
            tasks = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        runPending();
        // Makes drawing go to the screen rather than to any offscreen frame buffer left bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        GLES20.glClearColor(0.96f, 0.96f, 0.96f, 1);
        // Clears the whole view first, so the bands outside the square show the clear colour.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int side = Math.min(getWidth(), getHeight());
        // Centres a square of the shorter side: a 1080 by 1920 view gives side 1080 at (0, 420).
        GLES20.glViewport((getWidth() - side) / 2, (getHeight() - side) / 2, side, side);
        filter.draw();
    }

    /**
     * The picture that the frame goes around.
     */
    public class ImageLayer {
        private Bitmap image = null;

        public void setImage(final Bitmap bitmap) {
            // Kept on the calling thread so the size getters answer at once; they need setImage to
            // have been called, since image starts null.
            image = bitmap;
            enqueue(new Runnable() {
                @Override
                public void run() {
                    filter.setImage(bitmap);
                    filter.render();
                }
            });
        }

        public int getImageWidth() {
            return image.getWidth();
        }

        public int getImageHeight() {
            return image.getHeight();
        }
    }

    public class FrameConfig {
        private FrameItem effectFrame = null;
        private boolean centerCrop = false;

        public boolean isCenterCrop() {
            return centerCrop;
        }

        public FrameItem getEffectFrame() {
            return effectFrame;
        }
    }
}
