/*
 * One helper that keeps the user waiting behind a progress dialog while a task runs on its own
 * thread.
 */
package com.ixtanex.hz.selfportrait.toast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public class AppUtil {

    /**
     * Shows a wait dialog, runs the task off the UI thread and dismisses the dialog through the
     * handler when the task ends.
     */
    public static void runWithProgress(Activity context, String title, String message, final Runnable task,
                                       final Handler handler) {
        // Indeterminate and not cancelable, so the dialog stays until the task ends; call this on
        // the UI thread.
        final ProgressDialog dialog = ProgressDialog.show(context, title, message, true, false);
        new Thread() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // In finally, so the dialog goes even when the task throws. The handler must
                    // post to the thread that may dismiss the dialog.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }.start();
    }
}
