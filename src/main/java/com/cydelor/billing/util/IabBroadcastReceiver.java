/*
 * Forwards each received broadcast to one listener as a bare onBroadcast call, dropping the
 * Context and the Intent.
 */
package com.cydelor.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that notifies its listener of every received broadcast.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    private BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constructor accepts null, and in that case broadcasts are ignored.
        if (listener != null) {
            listener.onBroadcast();
        }
    }

    public interface BroadcastListener {
        void onBroadcast();
    }
}
