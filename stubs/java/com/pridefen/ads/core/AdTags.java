// Stand-in for the Cloudmobi SDK: its log tag, and the ad source that the debug switch puts first.
package com.pridefen.ads.core;

public class AdTags {
    public static String TAG = "CTAds";
    /** null, "ct", "fb", "ad_c" or "ad_d". */
    public static String priority;
}
