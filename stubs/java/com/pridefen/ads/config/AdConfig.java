// Stand-in for the Cloudmobi SDK: its settings, switched by the debug receiver.
package com.pridefen.ads.config;

public class AdConfig {
    public static boolean logEnabled;
    public static boolean debugLogEnabled;
    public static boolean sdcardLogEnabled;
    public static boolean testEnabled;
    public static boolean debug;
    /** Whether the ad server sends creative html in Base64. */
    public static boolean base64Html;
}
