/*
 * Lazily supplies a DeviceInfo using a context stored for the whole process, which setAppContext
 * must set before any holder is constructed.
 */
package com.cydelor.ad.device;

import android.content.Context;

public class DeviceInfoHolder {
    private DeviceInfo info;
    private static Context appContext;

    /**
     * Without an app context, or if DeviceInfo throws, info stays null and getInfo returns null.
     */
    public DeviceInfoHolder(int slotId, String placement) {
        if (appContext != null) {
            try {
                info = new DeviceInfo(appContext, slotId, placement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public DeviceInfo getInfo() {
        return info;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
