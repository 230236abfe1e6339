// Stand-in for the app-wall and banner ad SDK's event reports to its server: the ad network isn't
// called; each report is written to the log.
package com.bralavo.core.utils.report;

import com.bralavo.core.util.LogUtil;

public class EventReporter {
    public static void report(int eventId, String query) {
        LogUtil.log("EventReporter", eventId + "?" + query);
    }
}
