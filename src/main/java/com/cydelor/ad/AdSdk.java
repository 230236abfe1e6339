/*
 * Process-wide singleton that loads the ad slot configuration and hands it to SdkInitializer so
 * channel SDKs get started. init starts three paths at once. The first is a switch fetch whose
 * completion runs initSolo and closeSdks. The second is a server config request. The third is a
 * background load of the cached config, with the bundled asset config as fallback. The server
 * response replaces adConfig whenever it arrives, while the background path only fills adConfig if
 * it is still null. Each path calls loadChannels with the config it holds.
 */
package com.cydelor.ad;

import android.content.Context;

import com.cydelor.ad.device.DeviceInfoHolder;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.AdService;
import com.cydelor.ad.server.RetrofitProvider;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.AppUtils;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.ModelCallback;
import com.cydelor.common.utils.HandlerUtils;
import com.cydelor.common.utils.JsonUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdSdk {
    private static AdSdk instance = null;
    private int retryCount = 0;
    private Context context = null;
    private String appKey = null;
    private AdItemCache adConfig = null;
    /**
     * Asset config kept apart from adConfig, so getCacheAd and getCacheAdInfos can still read it
     * after the server config replaces adConfig.
     */
    private AdItemCache cacheConfig = null;
    static AdEventListener eventListener;
    private SdkInitializer initializer = new SdkInitializer();

    private AdSdk() {
    }

    public static synchronized AdSdk getInstance() {
        if (instance == null) {
            instance = new AdSdk();
        }
        return instance;
    }



    /**
     * Keys are looked up by SDK type, as toSdkType returns it (for example, 9 covers channels 9,
     * 14 and 19). They must be registered before init's callbacks run loadChannels or initSolo.
     */
    public void registerKey(int type,String key){
        initializer.putName(type , key);
    }

    public AdItemCache getConfig() {
        return adConfig;
    }

    public void setAppKey(String key) {
        this.appKey = key;
    }

    public void init(Context appContext) {
        // context must be set first, because requestConfig and both callbacks read it.
        context = appContext;
        DeviceInfoHolder.setAppContext(context.getApplicationContext());
        AdSwitch.fetchSwitches(context, new AdSwitch.SwitchCallback() {
            @Override
            public void onComplete() {
                initializer.initSolo(context);
                initializer.closeSdks(context);
            }
        });
        // Request config first
        requestConfig();
        HandlerUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Load the cached config
                if (adConfig == null) {
                    adConfig = AppUtils.loadCachedAdConfig(context);
                }
                // Load the asset config
                cacheConfig = AppUtils.loadAdConfigFromAssets(context);
                // Fall back to the asset config.
                if (adConfig == null) {
                    adConfig = cacheConfig;
                }
                HandlerUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        initializer.loadChannels(context,adConfig);
                        if(!AppUtils.isNetworkConnected(context)){//network is not connected
                            AdLog.logVerbose("network is not connected,stop request !");
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the language, version code, package name and first-install time in seconds. On success
     * the list replaces adConfig, starts channels and is saved in its BaseModel envelope, the
     * shape the AdItemCache string constructor parses. retryCount only grows, so the instance
     * makes at most three requests: counts 1 and 2 retry, and 3 stops.
     */
    private void requestConfig() {
        RetrofitProvider.getRetrofit().create(AdService.class).listAdSlots(Locale.getDefault().getLanguage(), AppUtils.getVersionCode(context), context.getPackageName(), AppUtils.getFirstInstallTime(context) / 1000).enqueue(new ModelCallback<BaseModel<List<AdItem>>>() {
            @Override
            protected void onSuccess(BaseModel<List<AdItem>> model) {
                adConfig = new AdItemCache(model.data);
                initializer.loadChannels(context, adConfig);
                AdLog.logAdItems("server", model.data);
                AppUtils.saveAdConfig(context, JsonUtils.toJson2(model));
            }

            @Override
            protected void onError(String message) {
                AdLog.logError("AdSdk request config fail: " + message);
                retryCount++;
                if(retryCount < 3){
                    AdLog.logVerbose("AdSdk request config retry count: %d", retryCount);
                    requestConfig();
                }
            }
        });
        AdLog.logVerbose("request config start!!!");
    }


    public static void setDebug(boolean enable) {
        AdLog.debugEnabled = enable;
    }

    public static void setEventListener(AdEventListener listener) {
        eventListener = listener;
    }

    public AdItem.AdInfo[] getAdInfos(int slot) {
        AdItem.AdInfo[] infos = null;
        if (adConfig != null) {
            infos = adConfig.getAdInfos(slot);
        }
        return infos;
    }

    public AdItem getAd(int slot) {
        AdItem ad = null;
        if (adConfig != null) {
            ad = adConfig.getItem(slot);
        }
        return ad;
    }

    public AdItem getCacheAd(int slot){
        AdItem ad = null;
        if (cacheConfig != null) {
            ad = cacheConfig.getItem(slot);
        }
        return ad;
    }

    public AdItem.AdInfo[] getCacheAdInfos(int slot){
        AdItem.AdInfo[] infos = null;
        if (cacheConfig != null) {
            infos = cacheConfig.getAdInfos(slot);
        }
        return infos;
    }

    /**
     * Reports enabled (false) until some config has loaded.
     */
    public boolean isDisabled(int slot) {
        boolean disabled = false;
        if (adConfig != null) {
            disabled = adConfig.isDisabled(slot);
        }
        return disabled;
    }

    /**
     * Through AdPlaceholder's crossed fields, imageRes ends up shown by applyImage and iconRes by
     * applyIcon.
     */
    public void setPlaceholders(int imageRes, int iconRes) {
        AdPlaceholder.setImageRes(imageRes);
        AdPlaceholder.setIconRes(iconRes);
    }

    /**
     * Forwards only when a listener is set and params is non-empty; once a listener is set, params
     * must be non-null.
     */
    public static void trackEvent(Context context , String eventKey, Map<String, String> params){
        if(eventListener!=null &&params.size()>0){
            AdLog.logVerbose( "ExampleAdSdk" , "onEvent key:"+eventKey + " param:"+params.toString());
            eventListener.onEvent(context,eventKey,params);
        }
    }
}
