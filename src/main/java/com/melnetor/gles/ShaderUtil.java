/*
 * Drains GL's error flags after an operation and logs each one under its name, never throwing.
 */
package com.melnetor.gles;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    /**
     * Logs each error that GL holds after the named operation; the drawing goes on.
     */
    public static void checkGlError(String op) {
        int error;
        // GL can hold several flags at once and each read clears one, so the loop runs until
        // GL_NO_ERROR.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }
}
