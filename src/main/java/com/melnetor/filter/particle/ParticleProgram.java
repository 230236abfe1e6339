/*
 * Keeps 24 flake positions as x,y pairs, starts them at a fixed seeded layout, and moves only the
 * y values by elapsed uptime whenever draw, getParticles or stopAnimation calls move, so positions
 * stay current without a timer. lastTime is the shared clock: startAnimation sets it,
 * stopAnimation clears it, and while it is 0 move leaves the flakes where they are. draw maps each
 * pair into clip space, rotates it by the set rotation and draws the pairs as blended points on
 * whatever target is bound.
 */
package com.melnetor.filter.particle;

import android.content.Context;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.melnetor.gles.GlFilter;

import java.util.Random;

/**
 * Flakes that drift down over the filtered picture, drawn as round points after the filter that
 * names this class in its params ({"type":"particle","name":"ParticleProgram"}). The state is the
 * x and y of each flake in the picture (0 to 1, y down), which getParticles and setParticles save
 * and restore; while the animation runs, each flake falls one picture height in FALL_MILLIS,
 * turned with the picture.
 */
public class ParticleProgram extends GlFilter {
    /**
     * Positions arrive already in clip space, so there is no matrix; draw supplies the point size.
     */
    private static final String VERTEX =
        "attribute vec4 aPosition;" +
        "uniform float pointSize;" +
        "void main() {" +
        "    gl_Position = aPosition;" +
        "    gl_PointSize = pointSize;" +
        "}";
    /**
     * gl_PointCoord runs from 0 to 1 across the point, so a squared distance above 0.25 from its
     * centre lies outside radius 0.5 and is dropped, which leaves a round flake.
     */
    private static final String FRAGMENT =
        "precision mediump float;" +
        "void main() {" +
        "    vec2 d = gl_PointCoord - vec2(0.5);" +
        "    if (dot(d, d) > 0.25) discard;" +
        "    gl_FragColor = vec4(1.0, 1.0, 1.0, 0.8);" +
        "}";
    /**
     * Also the Random seed, so every new instance starts from the same layout.
     */
    private static final int COUNT = 24;
    private static final long FALL_MILLIS = 4000;

    /**
     * Even indices hold x and odd indices hold y, both kept in 0 to 1.
     */
    private final float[] particles = new float[COUNT * 2];
    private int width = 0;
    private int rotation = 0;
    /** When the flakes were last moved; 0 while the animation is stopped. */
    private long lastTime = 0;

    public ParticleProgram(Context context) {
        super(VERTEX, FRAGMENT);
        Random random = new Random(COUNT);
        for (int i = 0; i < particles.length; i++) {
            particles[i] = random.nextFloat();
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
    }

    /** Quarter turns of the picture, in degrees, that the fall follows. */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void startAnimation() {
        if (lastTime == 0) {
            // Only set while stopped, so a second start does not lose the time since the first.
            lastTime = SystemClock.uptimeMillis();
        }
    }

    public void stopAnimation() {
        // Applies the fall up to now before clearing the clock, so time spent stopped is never
        // counted.
        move();
        lastTime = 0;
    }

    /**
     * Restores the flakes that getParticles gave; state of another count is refused.
     */
    public void setParticles(float[] state) {
        if (state.length != particles.length) {
            throw new IllegalArgumentException("particle state of " + state.length + " values");
        }
        // Copies the values, so the caller's array is not kept; the clock is left as it is.
        System.arraycopy(state, 0, particles, 0, particles.length);
    }

    public float[] getParticles() {
        // Brings the positions up to now before the copy; the clone keeps callers from writing
        // into the live state.
        move();
        return particles.clone();
    }

    private void move() {
        if (lastTime == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The fraction of a picture height fallen since the last move; 1000 ms gives 0.25.
        float fall = (float) (now - lastTime) / FALL_MILLIS;
        lastTime = now;
        for (int i = 1; i < particles.length; i += 2) {
            // Wraps at the bottom: y 0.9 plus 0.25 gives 1.15, kept as 0.15, so a flake that
            // leaves the bottom comes back at the top.
            particles[i] = (particles[i] + fall) % 1f;
        }
    }

    /**
     * Draws the flakes over what the current frame buffer holds, whose first row is the
     * picture's top (y -1).
     */
    @Override
    public void draw() {
        move();
        double angle = Math.toRadians(rotation);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float[] points = new float[particles.length];
        for (int i = 0; i < particles.length; i += 2) {
            // Picture coordinates 0..1 become clip coordinates -1..1, so x 0.5 gives 0.
            float x = particles[i] * 2 - 1;
            float y = particles[i + 1] * 2 - 1;
            // Rotates by rotation degrees; at 90, cos is 0 and sin is 1, which turns (x, y) into
            // (-y, x), so clip (0, -1) goes to (1, 0).
            points[i] = x * cos - y * sin;
            points[i + 1] = x * sin + y * cos;
        }
        GLES20.glUseProgram(mProgram);
        setVetextAttribPointer("aPosition", points);
        // Integer division: a width of 1080 gives 18 pixels, and any width under 240 gets the
        // 4-pixel floor.
        setUniform1f("pointSize", Math.max(4, width / 60));
        // Blending lets the fragment alpha of 0.8 show the picture through the flakes; it is
        // switched off again so later draws are not blended.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Draws COUNT points, one for each x,y pair in points.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, COUNT);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
