/*
 * Turns a server ad entry into the matching network adapter according to info.type. Type 0,
 * unknown types, and type 22 below SDK level 16 all yield null, so callers must treat null as
 * "cannot load this level". Some adapters receive the application context and others receive the
 * activity itself. Both methods are static and synchronized on the class.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.os.Build;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.AdLog;

public class InterstitialAdFactory {
    public static synchronized AbstractInterstitialAd createAd(Activity activity, AdItem.AdInfo info) {
        AbstractInterstitialAd ad = null;
        switch (info.type) {
            case 0:
                // Type 0 marks the entry as switched off. No adapter is created and null is
                // returned.
                AdLog.logVerbose("interstitial ad :%s is off ", info.advertiseKey);
                break;
            case 19:
                ad = new com.cydelor.ad.interstitial.AdmobInterstitialAd(activity.getApplicationContext(), info.advertiseKey);
                break;
            case 20:
                ad = new MopubInterstitialAdapter(activity, info.advertiseKey);
                break;
            case 22:
                // Build.VERSION.SDK is the API level as text. For example, "15" parses to 15,
                // which is below 16, so ad stays null.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    ad = new CloudmobiInterstitialAd(activity.getApplicationContext(), info.advertiseKey);
                }
                break;
            case 18:
                ad = new FacebookInterstitialAdapter(activity.getApplicationContext(), info.advertiseKey);
                break;
            case 34:
                ad = new InMobiInterstitialAdapter(activity, info.advertiseKey);
                break;
            case 28:
                ad = new TargetInterstitialAdapter(activity, info.advertiseKey);
                break;
            default:
                AdLog.logFormattedError("Unknown Interstitial ad channelId: %d", info.type);
                // After logging, control falls through to return null.
                AdLog.check(false);

        }
        return ad;
    }

    /**
     * Accepts null, so callers can pass array slots that were never filled.
     */
    public static synchronized void release(AbstractInterstitialAd ad){
        if (ad != null){
            ad.destroy();
        }
    }
}
