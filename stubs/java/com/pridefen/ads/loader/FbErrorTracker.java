// Stand-in for the Cloudmobi SDK's tracking of Facebook errors: it reports nothing.
package com.pridefen.ads.loader;

public class FbErrorTracker {
    public static void track(int errorCode) {
    }
}
