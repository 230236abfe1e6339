/*
 * Keeps per-channel on/off records in a static SparseArray keyed by channel id. They are loaded
 * from a SharedPreferences JSON cache and then refreshed from the server. fetchSwitches calls the
 * callback once the request ends, whether the result is non-empty, empty or an error, so the
 * caller proceeds with whatever switches exist. After a non-empty server result, saveSwitches
 * stores one derived boolean per SDK group and the raw response is cached for the next launch.
 * getSwitch reads those booleans back.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.pridefen.ads.core.e;
import com.cydelor.ad.server.ADSwitchModel;
import com.cydelor.ad.server.AdService;
import com.cydelor.ad.server.RetrofitProvider;
import com.cydelor.ad.util.AdLog;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.ModelCallback;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSwitch {

    /**
     * Null means nothing is loaded yet, and isOpen then reports every channel closed.
     */
    private static SparseArray<ADSwitchModel> switches = null;//缓存

    /**
     * Runs only while no switches exist. With nothing stored, parsing the default string throws a
     * JSONException that is caught, leaving switches null. A stored envelope must have code 200
     * and a "data" entry, and a duplicate channel id keeps the later record.
     */
    public static void loadCache(Context context){
        if (switches==null) {
            SharedPreferences sp = context.getSharedPreferences("sp_name_switch_for_ad", Context.MODE_PRIVATE);
            String cacheJson = sp.getString("sp_key_switch_json", "");
            try {
                JSONObject rootObj = new JSONObject(cacheJson);
                int code = rootObj.getInt("code");
                if(code == 200 && rootObj.has("data")){
                    List<ADSwitchModel> listCache =  JsonUtils.fromJsonList(rootObj.getString("data"), ADSwitchModel.class);
                    if (switches == null) {
                        switches = new SparseArray<>();
                        for(int i=0; i<listCache.size(); i++) {
                            ADSwitchModel model = listCache.get(i);
                            switches.put(model.channelId, model);
                            AdLog.logVerbose("switch cache : %s", model.toString());
                        }
                    }
                } else {
                    AdLog.logVerbose("Load switch error: %s", cacheJson);
                    AdLog.check(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void fetchSwitches(final Context context, final SwitchCallback callback) {

        loadCache(context);
        RetrofitProvider.getRetrofit().create(AdService.class).listSlotChannels().enqueue(new ModelCallback<BaseModel<List<ADSwitchModel>>>() {
            @Override
            protected void onSuccess(BaseModel<List<ADSwitchModel>> model) {
                List<ADSwitchModel> list = model.data;
                // An empty server list keeps the old switches, and the callback is still called in
                // this case.
                if (CollectionUtils.isEmpty(list)) {
                    AdLog.logVerbose("AdSdk request switch is empty");
                    callback.onComplete();
                } else {
                    // A non-empty list fully replaces the switches, so channels missing from it
                    // fall back to isOpen's loaded default of open.
                    switches = new SparseArray<>();
                    for(int i=0; i<list.size(); i++) {
                        ADSwitchModel swh = list.get(i);
                        switches.put(swh.channelId, swh);
                        AdLog.logVerbose("switch server : %s", swh.toString());
                    }
                    saveSwitches(context);
                    callback.onComplete();
                    // The raw response is stored only after the callback returns, in the same
                    // envelope format that loadCache parses.
                    SharedPreferences sp = context.getSharedPreferences("sp_name_switch_for_ad",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("sp_key_switch_json", JsonUtils.toJson2(model));
                    editor.apply();
                }
            }

            @Override
            protected void onError(String message) {
                AdLog.logError("AdSdk request switch fail: " + message);
                // loadCache does nothing once switches are loaded, so a failed refresh keeps the
                // current set.
                loadCache(context);
                callback.onComplete();
            }
        });
        AdLog.logVerbose("request switch start!!!");
    }

    /**
     * Once switches are loaded, a channel with no record counts as open; otherwise it is open only
     * when its isOpen field is 1. For example, a record with isOpen 0 gives false, and an unlisted
     * channel 99 gives true.
     */
    public static boolean isOpen(int channelId) {
        boolean on = false; // false until the switches are loaded.
        if(switches != null) {
            ADSwitchModel model = switches.get(channelId);
            on = (model == null) ? true : model.isOpen == 1;
        }
        return on;
    }

    /**
     * Each stored flag is the inverse of its group: switch_for_9 is false only when channels 9, 14
     * and 19 are all open, and true if any of them is closed or switches are not loaded. Most
     * group keys match toSdkType's result, but the 2/13/18 and 17/16/20 groups map to -1 there.
     * commit writes synchronously.
     */
    public static void saveSwitches(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_name_switch_for_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(isOpen(9) && isOpen(14) && isOpen(19)) {
            editor.putBoolean("switch_for_9", false);
        } else {
            editor.putBoolean("switch_for_9", true);
        }

        if(isOpen(2) && isOpen(13) && isOpen(18)) {
            editor.putBoolean("switch_for_2", false);
        } else {
            editor.putBoolean("switch_for_2", true);
        }

        if(isOpen(17) && isOpen(16) && isOpen(20)) {
            editor.putBoolean("switch_for_17", false);
        } else {
            editor.putBoolean("switch_for_17", true);
        }

        if(isOpen(7)) {
            editor.putBoolean("switch_for_7", false);
        } else {
            editor.putBoolean("switch_for_7", true);
        }



        if( isOpen(10) && isOpen(15) && isOpen(22)){
            e.a(false);
            editor.putBoolean("switch_for_10", false);
        } else {
            editor.putBoolean("switch_for_10", true);
        }


        if(isOpen(26) && isOpen(27) && isOpen(28)) {
            editor.putBoolean("switch_for_26", false);
        } else {
            editor.putBoolean("switch_for_26", true);
        }

        if(isOpen(29)) {
            editor.putBoolean("switch_for_29", false);
        } else {
            editor.putBoolean("switch_for_29", true);
        }

        if(isOpen(32) && isOpen(34)) {
            editor.putBoolean("switch_for_32", false);
        } else {
            editor.putBoolean("switch_for_32", true);
        }

        editor.commit();
    }

    /**
     * Returns defaultValue until saveSwitches has run once. A true value means some channel in
     * that group was not open.
     */
    public static boolean getSwitch(Context context, int channelId, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("sp_name_switch_for_ad", Context.MODE_PRIVATE);
        return sp.getBoolean("switch_for_" + channelId, defaultValue);
    }

    public interface SwitchCallback {
            void onComplete();
        }

    }
