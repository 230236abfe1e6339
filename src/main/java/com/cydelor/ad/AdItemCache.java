/*
 * Holds the ad slot configuration as AdItem entries and indexes them by slot id in a SparseArray.
 * The entries are either parsed from a server-style JSON envelope, read from the local cache or
 * the bundled assets, or taken as an already parsed list. getAdInfos, getItem, isDisabled and
 * getSlotIds call buildIndex before reading, and return null or false for a slot that is not in
 * the index. recordShow and canShow throttle each slot through a SharedPreferences timestamp
 * rather than through the index.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.AdLog;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItemCache {
    private List<AdItem> adList = null;
    /**
     * Maps slot id to AdItem; volatile so readers on other threads see the array that the
     * synchronized buildIndex publishes.
     */
    private volatile SparseArray<AdItem> adItems = null; // cached adItems.

    /**
     * Expects a JSON object whose "code" is 200 and whose "data" value, read as a string, parses
     * to a list of AdItem. An empty string, a different code or a JSONException leaves adList and
     * adItems null. source only chooses the log label.
     */
    public AdItemCache(String cacheJson, int source) {
        if (!TextUtils.isEmpty(cacheJson)) {
            try {
                JSONObject rootObj = new JSONObject(cacheJson);
                int code = rootObj.getInt("code");
                if (code == 200 && rootObj.has("data")) {
                    adList = JsonUtils.fromJsonList(rootObj.getString("data"), AdItem.class);
                    // 1: the config was read from the local cache
                    if (source == 1) {
                        AdLog.logAdItems("Cache", adList);
                    } else {
                        AdLog.logAdItems("Asset", adList);
                    }
                    buildIndex();
                } else {
                    AdLog.logVerbose("Load config error: %s", cacheJson);
                    AdLog.check(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null list still ends with an empty index, because buildIndex catches the failing size()
     * call, logs it and publishes the empty array.
     */
    public AdItemCache(List<AdItem> items) {
        this.adList = items;
        buildIndex();
    }

    public void recordShow(Context context, int slotId) {
        if (adItems!=null && adItems.get(slotId)!=null && adItems.get(slotId).showPeriod > 0) {
            SharedPreferences share = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            // Stores an expiry in epoch milliseconds: a show at time T with showPeriod 30 saves T
            // + 30000. Unknown slots, or a showPeriod of 0 or less, store nothing.
            editor.putLong("Ad_show_period_" + slotId, System.currentTimeMillis() + adItems.get(slotId).showPeriod*1000);
            editor.apply();
        }
    }
    /**
     * True if the slot has no stored expiry or the expiry is at or before now. Reads the same file
     * and key as recordShow and does not consult the index.
     */
    public boolean canShow(Context context, int slotId) {
        SharedPreferences share = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        String key = "Ad_show_period_" + slotId;
        if(!share.contains(key)){
            return true;
        }
        if(share.getLong(key,0)<=System.currentTimeMillis()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Rebuilds when no index exists or adList is non-empty, so with a non-empty list every lookup
     * rebuilds. SparseArray.put replaces existing entries, so a duplicate slot id keeps the later
     * item. If an exception occurs, the entries added so far are still published.
     */
    private synchronized void buildIndex() {
        if (adItems == null || !CollectionUtils.isEmpty(adList)) {
            // Index the ad items by slot id.
            SparseArray<AdItem> index = new SparseArray<>();
            try {
                for (int i = 0 ; i < adList.size(); i++) {
                    AdItem adItem = adList.get(i);
                    index.put(adItem.slotId, adItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.check(false);
            }
            adItems = index;
        }
    }

    /**
     * Copies adInfoList in order into a new array. An unknown slot gives null; a known slot with
     * no infos gives a zero-length array.
     */
    AdItem.AdInfo[] getAdInfos(int slotId) {
        buildIndex();
        AdItem.AdInfo[] adInfos = null;
        if (adItems!=null && adItems.get(slotId)!=null) {
            adInfos = new AdItem.AdInfo[adItems.get(slotId).adInfoList.size()];
            for (int i = 0; i < adItems.get(slotId).adInfoList.size(); i++) {
                adInfos[i] = adItems.get(slotId).adInfoList.get(i);
            }
        }
        return adInfos;
    }

    AdItem getItem(int slotId) {
        buildIndex();
        AdItem item = null;
        if (adItems!=null && adItems.get(slotId)!=null) {
            item = adItems.get(slotId);
        }
        return item;
    }

    boolean isDisabled(int slotId) {
        buildIndex();
        boolean disabled = false;
        if (adItems!=null && adItems.get(slotId)!=null) {
            disabled = !adItems.get(slotId).enable;
        }
        return disabled;
    }

    /**
     * SparseArray keeps its keys sorted, so ids come out in ascending order. Returns null, not an
     * empty array, when nothing is indexed.
     */
    public int[] getSlotIds() {
        buildIndex();
        if (adItems==null || adItems.size()==0) {
            return null;
        }

        int[] arr = new int[adItems.size()];
        for(int i=0 ; i<adItems.size(); i++) {
            arr[i] = adItems.keyAt(i);
        }
        return arr;
    }

    /**
     * Returns a label for a channel type number. Unlisted types give "UnDefine" and log a verbose
     * line.
     */
    public static String getChannelName(int type){
        String out;
        switch (type) {
            case 0:
                out = "ad off";
                break;
            case 2:
                out = "Native Facebook";
                break;
            case 13:
                out = "Banner Facebook";
                break;
            case 18:
                out = "Interstitial Facebook";
                break;
            case 9:
                out = "Native Google";
                break;
            case 14:
                out = "Banner Google";
                break;
            case 19:
                out = "Interstitial Google";
                break;
            case 10:
                out = "Native Cloudmob";
                break;
            case 15:
                out = "Banner Cloudmob";
                break;
            case 22:
                out = "Interstitial Cloudmob";
                break;
            case 17:
                out = "Native MoPub";
                break;
            case 16:
                out = "Banner Mopub";
                break;
            case 20:
                out = "Interstitial MoPub";
                break;
            case 25:
                out = "Native Example";
                break;
            case 26:
                out = "Native MyTarget";
                break;
            case 27:
                out = "Banner MyTarget";
                break;
            case 28:
                out = "Interstitial MyTarget";
                break;
            case 7:
                out = "Native Altamob";
                break;
            case 32:
                out = "Native inMobi";
                break;
            case 34:
                out = "Interstitial inMobi";
                break;

            default:
                out = "UnDefine";
                AdLog.logVerbose("undefine");
                break;
        }
        return out;
    }
}
