/*
 * Builds a tracking URL from a base URL plus parameters and requests it asynchronously. Both
 * outcomes are only logged, so a failure never reaches the ad flow.
 */
package com.pridefen.ads.loader;

import com.pridefen.ads.core.AdOffer;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.Logger;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.gp.GpsHelper;

import java.util.Map;

//外部链接上报
public final class ExternalLoggerHelper {
    public static void sendLog(String url, Map<String, String> params,
                               AdOffer callback) {
        // Adds the advertising id, Android id and slot id to the caller's own map, overwriting any
        // entries already stored under those keys.
        params.put("gaid", GpsHelper.getAdvertisingId());
        params.put("android_id", Utils.getAndroidId(ContextHolder.getGlobalAppContext()));
        params.put("slot_id", callback.getSlotId());
        // A URL without "?" gives indexOf -1 and passes true; one with "?a=1" after the path
        // passes false.
        final StringBuilder url_b = new StringBuilder(url);
        // last argument: whether the url has no query part yet
        Utils.appendParams(url_b, params, url.indexOf("?") <= 0);
        final String urlStr = url_b.toString();
        Logger.debug("ExternalLoggerHelper::" + urlStr);
        HttpRequester.executeAsync(urlStr,
                new HttpRequester.Listener() {

                    @Override
                    public final void onGetDataFailed(String msg) {
                        Logger.debug("ExternalLoggerHelper::sendFailed");
                    }

                    @Override
                    public final void onGetDataSucceed(byte[] data) {
                        Logger.debug("ExternalLoggerHelper::SendOK");
                    }
                });

    }
}
