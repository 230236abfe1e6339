/*
 * Shows messages as Android toasts through one cached Toast, so a new message replaces the text of
 * the toast already shown instead of queueing another. Every overload ends in showFormatted.
 */
package com.ixtanex.hz.selfportrait.toast;

import android.content.Context;
import android.widget.Toast;

import java.util.WeakHashMap;

public class ToastUtil {
    private static WeakHashMap<String, Toast> toastCache = new WeakHashMap<>();

    /**
     * Duration 0 is Toast.LENGTH_SHORT.
     */
    public static void show(Context context, String msg) {
        showFormatted(context, 0, msg, new Object[0]);
    }

    public static void show(Context context, int msg) {
        show(context, context.getString(msg));
    }

    public static void show(Context context, int duration, int msg) {
        showFormatted(context, duration, context.getString(msg), new Object[0]);
    }

    public static void showFormatted(Context context, int duration, String msg, Object... args) {
        // The toast is kept under one fixed key, so the context and duration of the call that
        // first creates it stay in use for all later calls.
        Toast toast = toastCache.get("");
        String text = String.format(msg, args);
        if (toast == null) {
            toast = Toast.makeText(context, msg, duration);
            toastCache.put("", toast);
        }

        toast.setText(text);
        toast.show();
    }
}
