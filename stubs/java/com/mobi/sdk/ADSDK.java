// Stand-in for the Altamob SDK: starting it does nothing.
package com.mobi.sdk;

import android.content.Context;

public class ADSDK {
    private static final ADSDK instance = new ADSDK();

    public static ADSDK getInstance(Context context) {
        return instance;
    }

    public void init() {
    }
}
