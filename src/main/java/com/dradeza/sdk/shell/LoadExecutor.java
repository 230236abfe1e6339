/*
 * Keeps one cached thread pool shared by every caller. Idle threads are reused and a new one is
 * made when all are busy, so tasks don't wait in a queue.
 */
package com.dradeza.sdk.shell;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's loads and requests off the caller's thread.
 */
public class LoadExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
