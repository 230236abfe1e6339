// Stand-in for the Cloudmobi SDK: the application context that its start keeps.
package com.pridefen.ads.utils;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static void setGlobalAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getGlobalAppContext() {
        return appContext;
    }
}
