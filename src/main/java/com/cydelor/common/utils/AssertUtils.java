/*
 * A process-wide flag, off until setDebugEnabled(true) is called; ModelCallback reads it before
 * logging a failed call.
 */
package com.cydelor.common.utils;

/**
 * Debug switch of the common library: with it on, failed server calls are logged.
 */
public class AssertUtils {
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
