// Stand-in for the Cloudmobi SDK's Google Play services helper: there is no advertising id here.
package com.pridefen.ads.utils.gp;

public class GpsHelper {
    public static String getAdvertisingId() {
        return "";
    }
}
