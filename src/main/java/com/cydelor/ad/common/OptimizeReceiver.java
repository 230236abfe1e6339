/*
 * Handles a broadcast by starting or stopping three SDK components according to stored switches,
 * then logs this app's running services. Switch 29 gates passing the intent to ZeusSDK, switch 7
 * gates constructing AR and starting HelperService, and switch 10 gates AdGuardService and the
 * ServiceSwitch flag. After starting, it scans the running services and stops any whose switch is
 * now off, so a service started by an earlier broadcast is shut down once its switch turns off.
 * The service log runs once at once and once more 30 seconds later.
 */
package com.cydelor.ad.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridefen.ads.core.AdGuardService;
import com.pridefen.ads.core.ServiceSwitch;
import com.mobi.sdk.AR;
import com.mobi.sdk.HelperService;
import com.cydelor.ad.AdSwitch;
import com.cydelor.ad.util.AdLog;
import com.cydelor.common.utils.HandlerUtils;
import com.zeus.ads.ZeusSDK;
import com.zeus.ads.service.OptimizeService;

import java.util.List;

public class OptimizeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assumes the intent carries an action; a null action would throw here before any switch
        // is read.
        AdLog.logVerbose("receiver broadcast : %s", intent.getAction().toString());
        try {
            // Each switch is read with default true, so a switch with no stored value leaves its
            // component on.
            if (AdSwitch.getSwitch(context, 29, true)) {
                AdLog.logVerbose("ZeusSDK.onReceiveIntent");
                ZeusSDK.onReceiveIntent(context, intent);
            } else {
                AdLog.logVerbose("solo receiver is close");
            }

            if (AdSwitch.getSwitch(context, 7, true)) {
                // The AR instance is discarded at once; only what its constructor does takes
                // effect.
                new AR();
                context.startService(new Intent(context, HelperService.class));
            } else {
                AdLog.logVerbose("alta receiver is close");
            }

            if (AdSwitch.getSwitch(context, 10, true)) {
                // The flag is set in both branches, so it always matches switch 10 before
                // AdGuardService is started here or stopped below.
                ServiceSwitch.setEnabled(true);
                context.startService(new Intent(context, AdGuardService.class));
            } else {
                ServiceSwitch.setEnabled(false);
                AdLog.logVerbose("cloud switch is close");
            }

            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Fetches at most 200 entries and matches them by full class name.
            List<RunningServiceInfo> defaultLists = mActivityManager.getRunningServices(200);
            for (int i = 0; i < defaultLists.size(); i++) {
                RunningServiceInfo service = defaultLists.get(i);
                // Switches are read again for each service rather than cached; the branches never
                // overlap because each matches a different class name.
                if (!AdSwitch.getSwitch(context, 29, true) && "com.zeus.ads.service.OptimizeService".equals(service.service.getClassName())) {
                    AdLog.logVerbose("stop service : " + service.service.toString());
                    Intent stopIntent = new Intent(context, OptimizeService.class);
                    context.stopService(stopIntent);
                } else if (!AdSwitch.getSwitch(context, 10, true) && "com.pridefen.ads.core.AdGuardService".equals(service.service.getClassName())) {
                    AdLog.logVerbose("stop service : " + service.service.toString());
                    Intent stopIntent = new Intent(context, AdGuardService.class);
                    context.stopService(stopIntent);
                } else if (!AdSwitch.getSwitch(context, 7, true) && "com.mobi.sdk.HelperService".equals(service.service.getClassName())) {
                    AdLog.logVerbose("stop service : " + service.service.toString());
                    Intent stopIntent = new Intent(context, HelperService.class);
                    context.stopService(stopIntent);
                }
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        logRunningServices(context, true);
    }

    /**
     * With showAgain true, it schedules one more call 30 seconds later with showAgain false, so
     * there are exactly two passes per broadcast.
     */
    private static void logRunningServices(final Context context, boolean showAgain) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> runningServices = activityManager.getRunningServices(200);
        AdLog.logVerbose("==============running service ============size : " + runningServices.size());
        for (int i = 0; i < runningServices.size(); i++) {
            RunningServiceInfo service = runningServices.get(i);
            // Keeps only entries whose package matches this app.
            if (context.getPackageName().equals(service.service.getPackageName())) {
                AdLog.logVerbose(service.process + " " + service.service.toString());
            }
        }
        AdLog.logVerbose("==============running service end============");

        AdLog.logVerbose("============showAgain: %s===", showAgain);
        if (showAgain) {
            HandlerUtils.postDelayed(new Runnable() {

                @Override
                public void run() {
                    logRunningServices(context, false);
                }
            }, 30 * 1000);
        }
    }

}
