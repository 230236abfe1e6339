/*
 * Starts ad SDKs for the channels in a slot config and stops some background services, according
 * to AdSwitch. toSdkType groups channel types into SDK types. loadChannels starts each SDK type at
 * most once per instance, tracked in loadedSdks, using the key registered under that type in
 * names. loadChannels starts only channels whose switch reports closed. closeSdks and initSolo
 * stop, or skip, SDKs whose switches report open.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pridefen.ads.core.AdGuardService;
import com.pridefen.ads.core.e;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.mobi.sdk.ADSDK;
import com.mobi.sdk.HelperService;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.AdLog;
import com.zeus.ads.service.OptimizeService;

import java.util.ArrayList;

public class SdkInitializer {
    /**
     * Maps SDK type to app key. append falls back to put when the type is not larger than every
     * existing key, so registering a type again replaces its key.
     */
    private SparseArray<String> names = new SparseArray<>();
    /**
     * Persists across calls, so a later config (for example, the server one after the cached one)
     * only starts SDK types not started before.
     */
    private ArrayList<Integer> loadedSdks = new ArrayList<>();


    public void putName(int type,String key){
        names.append(type,key);
    }


    /**
     * adConfig must be non-null. For example, a slot with channels 14 and 19, both reported
     * closed, maps both to SDK type 9: the first starts it with names.get(9), and the second is
     * skipped. Channels that map to -1 are recorded too and passed to initSdk, which does nothing
     * for them.
     */
    public void loadChannels(Context context,AdItemCache adConfig){
        int[] slotIds = adConfig.getSlotIds();
        if(slotIds == null || slotIds.length == 0) return;
        for (int id : slotIds) {
            if (adConfig.isDisabled(id)) {
                // disabled for the slot
                continue;
            }
            AdItem.AdInfo[] adInfos = adConfig.getAdInfos(id);
            for(AdItem.AdInfo info : adInfos){
                int channel = info.type;
                if (AdSwitch.isOpen(channel)) {
                    continue;
                }
                int type = toSdkType(channel);
                if (loadedSdks.contains(type)) {
                    continue;
                }
                String key = names.get(type);
                loadedSdks.add(type);
                initSdk(context,type, key);

        }
            }
    }

    /**
     * The guard service stops only when channels 10, 15 and 22 are all open; the helper service
     * stops when channel 7 is open. NoClassDefFoundError is caught, so a missing service class
     * does not crash the call.
     */
    public void closeSdks(Context context){
        if (AdSwitch.isOpen(10) &&
                AdSwitch.isOpen(15) &&
                AdSwitch.isOpen(22)) {

            AdLog.logVerbose("SdkInitializer close SDK CLOUDMOBI");
            e.a(false);
            try {
                context.stopService(new Intent(context, AdGuardService.class));
            } catch (NoClassDefFoundError er) {
                er.printStackTrace();
            }
        }
        if (AdSwitch.isOpen(7)) {
            AdLog.logVerbose("SdkInitializer close SDK ALTAMOB");
            try {
                context.stopService(new Intent(context, HelperService.class));
            } catch (NoClassDefFoundError er) {
                er.printStackTrace();
            }
        }

    }


    /**
     * Handles channel 29 outside loadChannels and never records it in loadedSdks. When its switch
     * is closed, it starts channel 29 with the key registered under 29, or stops OptimizeService
     * if that key is empty.
     */
    public void initSolo(Context context) {
        if (AdSwitch.isOpen(29)) {
            AdLog.logVerbose("SdkInitializer close SDK SOLO");
        } else {
            String key = names.get(29);
            if (TextUtils.isEmpty(key)) {
                AdLog.logVerbose("solo is open but key is empty , please call  \"AdSdk.getInstance().setAdAppKey(AdConfig.ADTYPE_SOLO,\"XXXXX\");\" first");
                AdLog.logVerbose("SdkInitializer close SDK SOLO");
                context.stopService(new Intent(context, OptimizeService.class));
            } else {
                initSdk(context,29, key);
            }
        }
    }

    // Maps an ad channel type to the id of the SDK serving it, or -1.
    public static int toSdkType(int slot){
        int type = -1;
        switch (slot){
            case 14:
            case 19:
            case 9:
                type = 9;
                break;
            case 10:
            case 15:
            case 22:
                type = 10;
                break;
            case 7:
                type = 7;
                break;
            case 26:
            case 27:
            case 28:
                type = 26;
                break;
            case 29:
                type = 29;
                break;
            case 32:
            case 34:
                type = 32;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Only types 9 and 10 check the key through AdLog.check. Type 7 ignores the key, and type 26
     * only logs.
     */
    private void initSdk(Context context, int type, String key){
        switch (type) {
            case 9: {
                AdLog.check(key!=null);
                MobileAds.initialize(context, key);
                AdLog.logVerbose("SdkInitializer init SDK_GOOGLE " + key);
                break;
            }
            case 10: {
                AdLog.check(key!=null);
                e.a(context, key);
                e.a(true);
                AdLog.logVerbose("SdkInitializer init SDK_CLOUDMOB " + key);
                break;
            }
            case 7: {
                ADSDK.getInstance(context.getApplicationContext()).init();
                AdLog.logVerbose("SdkInitializer init SDK_ALTAMOB");
                break;
            }
            case 26: {
                AdLog.logVerbose("SdkInitializer init SDK_MY_TARGET(do Noting)");
                break;
            }
            case 29: {
                AdLog.logVerbose("SdkInitializer init SDK_SOLO ");
                com.zeus.ads.a_2.a(context, key);
                break;
            }
            case 32:{
                AdLog.logVerbose("SdkInitializer init SDK_INMOBI "+ key);
                InMobiSdk.init(context, key);
            }
            default:
                break;
        }
    }






}
