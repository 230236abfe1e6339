/*
 * Loads the library named makeupengine, turning a failed load into a false return instead of an
 * error.
 */
package com.ixtanex.hz.selfportrait.toast;

import android.content.Context;

public class EngineHelper {

    /**
     * Starts the native face engine; returns whether it could be loaded.
     */
    public static boolean init(Context context) {
        try {
            System.loadLibrary("makeupengine");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
