// Stand-in for the Cloudmobi SDK: switching its background service does nothing.
package com.pridefen.ads.core;

public class ServiceSwitch {
    public static void setEnabled(boolean enabled) {
    }
}
