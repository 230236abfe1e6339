// Stand-in for Google Play services' advertising id service: there is no advertising id here.
package com.dradeza.sdk.util;

import android.content.Context;

public class AdvertisingIdClient {

    public static class AdInfo {
        public String getId() {
            return null;
        }
    }

    /** Null: no advertising id. */
    public static AdInfo getAdvertisingIdInfo(Context context) {
        // Play services' own call never returns null; it throws when no id can be had.
        return null;
    }
}
