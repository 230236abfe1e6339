// Stand-in for the Umeng Analytics SDK: records nothing.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void setChannel(String channel) {
    }
}
