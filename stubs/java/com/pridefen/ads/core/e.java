// Stand-in for the Cloudmobi SDK's facade (obfuscated name e): starting it keeps the app's context,
// switching it does nothing, and an interstitial request loads nothing and reports that it failed.
package com.pridefen.ads.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pridefen.ads.utils.ContextHolder;

public class e {
    /** Starts the SDK with the app's key. */
    public static void a(Context context, String key) {
        ContextHolder.setGlobalAppContext(context);
    }

    /** Switches the SDK on or off. */
    public static void a(boolean enabled) {
    }

    /** Requests an interstitial for the slot. */
    public static CTNative a(String slotId, boolean interstitial, boolean preload, Context context, final b listener) {
        final CTNative ad = new CTNative(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.c(ad);
            }
        });
        return ad;
    }

    /** Shows a loaded interstitial. */
    public static void a(CTNative ad) {
    }
}
