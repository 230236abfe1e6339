/*
 * Static logging helpers that write to logcat under the "AdKitSdk" tag, controlled by the
 * debugEnabled flag. reportError and a failed check() in non-debug mode also send the message to a
 * remote report endpoint, together with device details. With debugEnabled set, check() throws
 * instead of reporting.
 */
package com.cydelor.ad.util;

import android.util.Log;

import com.cydelor.ad.device.DeviceInfo;
import com.cydelor.ad.device.DeviceInfoHolder;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.AdService;
import com.cydelor.ad.server.RetrofitProvider;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.ModelCallback;
import com.cydelor.common.utils.CollectionUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdLog {
    /**
     * Global switch: it makes check() throw and turns on logTimestamp output, while logVerbose
     * ignores it.
     */
    public static boolean debugEnabled = false;

    /**
     * A true condition returns at once; a false one throws when debugEnabled is set and otherwise
     * becomes a reported error with code 0.
     */
    public static void check(boolean condition) {
        if (condition) return;

        if(debugEnabled) {
            throw new RuntimeException("Assert Failed");
        } else {
            logFormattedError("Assert Failed");
        }
    }

    public static void logFormattedError(String format, Object...args) {
        // Formats with Locale.US so numbers read the same whatever the device language.
        String msg = String.format(Locale.US, format, args);
        reportError(0, msg);
    }

    public static void reportError(int code, String msg) {
        Log.e("AdKitSdk", msg);

        // Device details and the message are collected into a DeviceInfo and sent asynchronously;
        // the outcome is only logged, never retried or returned to the caller.
        DeviceInfo info = (new DeviceInfoHolder(code, msg)).getInfo();
        RetrofitProvider.getRetrofit()
                .create(AdService.class)
                .reportError(info.slotId, info.placementKey, info.networkType, info.sdkVersion, info.packageName, info.appKey, info.brand, info.model, info.osVersion, info.hardwareInfo)
                .enqueue(new ModelCallback<BaseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseModel<String> model) {
                        AdLog.logVerbose("report Error success!");
                    }

                    @Override
                    protected void onError(String error) {
                        AdLog.logVerbose("report Error fail!");
                    }
                });
    }

    /**
     * The first %s in msg receives the Date string of the given epoch-millisecond time; nothing is
     * printed unless debugEnabled is set.
     */
    public static void logTimestamp(String msg, Long time) {
        if (!AdLog.debugEnabled) {
            return;
        }
        Date d = new Date();
        d.setTime(time.longValue());

        msg  = String.format(Locale.US, msg, d.toString());
        Log.v("AdKitSdk", msg);
    }

    /**
     * Formats only when arguments are given; if formatting throws, the raw format string is logged
     * instead.
     */
    public static void logVerbose(String format, Object...args) {
        String msg = null;
        try {
            if (args != null && args.length >= 1) {
                msg = String.format(Locale.US, format, args);
            } else {
                msg = format;
            }
        } catch (Exception e) {
            msg = format;
        }

        Log.v("AdKitSdk", msg);
    }

    public static void logAdItems(String tag, List<AdItem> data) {
        if (CollectionUtils.isEmpty(data)) {
            logVerbose(tag, "data is empty ");
            return;
        }

        // A null list is also reported as empty and returns before the loop.
        for (int i = 0; i < data.size(); i++) {
            // Each item is logged as the tag followed directly by its toString().
            Log.v("AdKitSdk", tag + data.get(i).toString());
        }
    }

    public static void logError(String msg) {
        Log.e("AdKitSdk", msg);
    }
}
