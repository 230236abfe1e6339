/*
 * Keeps the page's activity and a handler for subclasses. showError posts its toast through that
 * handler, so the toast shows on the handler's thread.
 */
package com.ixnotix.event;

import android.app.Activity;
import android.os.Handler;

import com.ixnotix.selfie.R;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;

/**
 * Base of the pages' JavaScript bridges: the page's activity and the handler of its UI thread.
 */
public class BaseWebBridge {
    protected Activity activity;
    protected Handler handler;

    public BaseWebBridge(Activity activity, Handler handler) {
        this.activity = activity;
        // The handler has to be bound to the main looper for showError's toast to show.
        this.handler = handler;
    }

    /** Shows the network error toast; may be called from any thread. */
    public void showError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context rather than the activity for the toast.
                ToastUtil.show(activity.getApplicationContext(), R.string.common_network_error);
            }
        });
    }
}
