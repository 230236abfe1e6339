// Stand-in for the app-wall and banner ad SDK's core: the context that the SDK's start keeps.
package com.bralavo.core.common;

import android.content.Context;

public class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();
    private Context context;

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    /** The SDK's start: keeps the application's context. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
