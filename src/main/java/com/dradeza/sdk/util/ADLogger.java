/*
 * Writes debug lines under one tag. String.valueOf makes a null message print as "null" rather
 * than reach Log as null.
 */
package com.dradeza.sdk.util;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class ADLogger {
    private static final String TAG = "adt";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable throwable) {
        Log.d(TAG, String.valueOf(msg), throwable);
    }
}
