/*
 * Builds the ad server's Retrofit client on every call. It picks the base URL by priority (custom
 * URL, then test server, then production), applies AdLog's debug flag, sets a timeout of 30 and
 * then asks ApiClient for the Retrofit instance.
 */
package com.cydelor.ad.server;

import android.text.TextUtils;

import com.cydelor.ad.util.AdLog;
import com.cydelor.common.network.ApiClient;
import com.cydelor.common.utils.AssertUtils;

import retrofit2.Retrofit;

public class RetrofitProvider {

    private static boolean useTestServer = false;
    private static String customBaseUrl = "";

    public static Retrofit getRetrofit() {
        if (useTestServer) {
            ApiClient.setBaseUrl("http://203.0.113.10:8089");
        } else {
            ApiClient.setBaseUrl("https://adserver.example");
        }

        // A non-empty customBaseUrl wins because it is applied last, after the test-or-production
        // choice.
        if (!TextUtils.isEmpty(customBaseUrl)) {
            ApiClient.setBaseUrl(customBaseUrl);
        }

        //必须开启调试才打印相关日志
        AssertUtils.setDebugEnabled(AdLog.debugEnabled);
        ApiClient.setTimeout(30);
        return ApiClient.buildRetrofit();
    }
}
