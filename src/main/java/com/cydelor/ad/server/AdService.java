/*
 * Declares the ad server's Retrofit GET endpoints: channel switches, the slot list, house native
 * ad content, error logging and show/click reporting. Each method returns a Call with its payload
 * wrapped in BaseModel, and the caller must enqueue or execute it. The host is whichever base URL
 * RetrofitProvider.getRetrofit sets before building the client. Retrofit leaves out a null
 * installTimestamp query parameter. For reportAdEvent, type follows HouseNativeAd: 1 for a show
 * and 2 for a click.
 */
package com.cydelor.ad.server;

import com.cydelor.common.network.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdService {

    /**
     * list Support channels
     */
    @GET("/adSlot/listSlotChannel")
    Call<BaseModel<List<ADSwitchModel>>> listSlotChannels();

    /**
     * list ad slots
     */
    @GET("/adSlot/v1.2/listAdSlot")
    Call<BaseModel<List<AdItem>>> listAdSlots(
        @Query("language") String language,
        @Query("version") int versionCode,
        @Query("appName") String packageName,
        @Query("installTimestamp") Long installTimestamp
    );

    /**
     * get house native ad info
     */
    @GET("/adSlot/getAdslotInfoBykey")
    Call<BaseModel<UfotoNativeAdInfo>> getAdInfo(
        @Query("advertiseKey") String placementId, @Query("language") String language
    );

    /***
     * report error
     */
    @GET("/log/error")
    Call<BaseModel<String>> reportError(
        @Query("httpCode") int httpCode,
        @Query("message") String message,
        @Query("netType") int netType,
        @Query("sdkVersion") String sdkVersion,
        @Query("appPackage") String appPackage,
        @Query("appVersion") String appVersion,
        @Query("mobileBrand") String mobileBrand,
        @Query("mobileType") String mobileType,
        @Query("osVersion") String osVersion,
        @Query("osInformation") String osInformation);

    /**
     * 上报点击，展现次数到服务端
     */
    @GET("/adSlot/adslotReportData")
    Call<BaseModel<String>> reportAdEvent(
        @Query("advertiseKey") String advertiseKey, @Query("type") int type
    );
}
