/*
 * Lets a debug broadcast change ad SDK settings at runtime. register installs one shared receiver
 * for DEBUG_ACTION. Each intent it receives is checked for the LOG, SDCARD_LOG, TEST and PRI
 * extras in that order. Only the first extra present is applied, written to static fields of
 * AdConfig or AdTags that the rest of the SDK reads.
 */
package com.pridefen.ads.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridefen.ads.config.AdConfig;
import com.pridefen.ads.core.AdTags;
import com.pridefen.ads.utils.Logger;

public final class DebugSwitch {
    private static String DEBUG_ACTION = "com.pridefen.ads.Debug";
    private static String LOG_EXTRA = "LOG";
    private static String SDCARD_LOG_EXTRA = "SDCARD_LOG";
    private static String PRIORITY_EXTRA = "PRI";
    private static String TEST_EXTRA = "TEST";
    /**
     * Set on the first register call so later calls add no second receiver; nothing here resets
     * it.
     */
    private static boolean registered = false;

    private static BroadcastReceiver debugReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Each branch returns, so an intent carrying both LOG and TEST extras only toggles
            // logging.
            if (intent.hasExtra(LOG_EXTRA)) {
                boolean enable = intent.getBooleanExtra(LOG_EXTRA, false);
                Logger.log("DebugSwitchReceiver::LogSwitch %s", new String[]{"--" + enable});
                AdConfig.logEnabled = enable;
                AdConfig.debugLogEnabled = enable;
                return;
            }
            if (intent.hasExtra(SDCARD_LOG_EXTRA)) {
                boolean enable = intent.getBooleanExtra(SDCARD_LOG_EXTRA, false);
                Logger.log("DebugSwitchReceiver::SdcardLogSwitch %s", new String[]{"--" + enable});
                AdConfig.sdcardLogEnabled = enable;
                return;
            }

            if (intent.hasExtra(TEST_EXTRA)) {
                boolean enable = intent.getBooleanExtra(TEST_EXTRA, false);
                Logger.log("DebugSwitchReceiver::TestSwitch %s", new String[]{"--" + enable});
                AdConfig.testEnabled = enable;
                return;
            }

            // PRI sets AdTags.priority. A null value or "default" clears it to null, and the four
            // known names are copied. Any other string leaves the current priority unchanged.
            if (intent.hasExtra(PRIORITY_EXTRA)) {
                String pri = intent.getStringExtra(PRIORITY_EXTRA);
                Logger.log("DebugSwitchReceiver::AdsPriority %s", new String[]{"--" + pri});
                switch (pri == null ? "default" : pri) {
                    case "default":
                        AdTags.priority = null;
                        break;
                    case "ct":
                        AdTags.priority = "ct";
                        break;
                    case "fb":
                        AdTags.priority = "fb";
                        break;
                    case "ad_c":
                        AdTags.priority = "ad_c";
                        break;
                    case "ad_d":
                        AdTags.priority = "ad_d";
                        break;
                    default:

                        break;
                }
                return;
            }
        }
    };

    public static void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DEBUG_ACTION);
        // The broadcast is delivered only from senders that hold the DUMP permission.
        context.registerReceiver(debugReceiver, intentFilter, android.Manifest.permission.DUMP, null);
    }
}
