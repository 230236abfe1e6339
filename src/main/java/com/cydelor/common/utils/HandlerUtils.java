/*
 * Each method hands the runnable to a queue and returns at once, so the work never runs inside the
 * caller's frame.
 */
package com.cydelor.common.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on a background thread or on the main thread.
 */
public class HandlerUtils {

    public static void runInBackground(Runnable runnable) {
        // Shares AsyncTask's pool with everything else that uses it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        // Posts even when already on the main thread, so the work runs after the current message.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // No handle is kept, so a delayed runnable cannot be cancelled.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
