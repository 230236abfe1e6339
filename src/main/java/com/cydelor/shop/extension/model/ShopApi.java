/*
 * Single entry point for shop network calls, built around a Retrofit ShopService. The constructor
 * points the shared ApiClient at the shop domain with a 30-second timeout before building
 * Retrofit, so the service resolves its relative paths against that domain. Banners, detail and
 * new flags go through ShopService, either enqueued with a callback or executed blocking; the
 * package list is instead fetched as raw JSON through HttpUtil with a full URL.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.common.network.ApiClient;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.HttpUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/** 网络API实现 **/
public class ShopApi {
    private final static String SHOP_DOMAIN = "http://app.shopapi.example/";

    private Retrofit retrofit = null;
    private ShopService service = null;

    private static ShopApi instance = null;

    /**
     * Created on first use; later calls return the same instance and its already built service.
     */
    public static ShopApi getInstance() {
        if (instance == null) {
            instance = new ShopApi();
        }
        return instance;
    }

    public ShopApi() {
        ApiClient.setBaseUrl(SHOP_DOMAIN);
        ApiClient.setTimeout(30);
        retrofit = ApiClient.buildRetrofit();
        service = retrofit.create(ShopService.class);
    }

    public void fetchHomeBanners(int pageIndex, Callback<ShopHomePageBannerResourceResponse> cb){
        String language = Locale.getDefault().getLanguage();
        // The version parameter is 999 when CommonUtil.isVariant is set, otherwise 111; the page
        // size is fixed at 100, and fetchPackageListJson uses the same rules.
        int ver = CommonUtil.isVariant ? 999 : 111;
        Call<ShopHomePageBannerResourceResponse> call = service.fetchBanners(language , ver, pageIndex, 100);
        call.enqueue(cb);
    }

    public String fetchPackageListJson(Context context, int category, int pageIndex){
        // Built by hand instead of through ShopService; e.g. category 7, page 1, not variant gives
        // ct=7, ver=111, page=1, pageCount=100.
        String fetchPackageListUrl = String.format("http://app.shopapi.example/shop/list?appid=1&ct=%d&ver=%d&page=%d&pageCount=%d",
                category, CommonUtil.isVariant ? 999 : 111, pageIndex, 100);
        // Blocking call; callers run it on a worker thread and treat an empty result as failure.
        return HttpUtil.doGet(context, fetchPackageListUrl, null, null);
    }

    public void fetchDetailAsync(int id, Callback<ShopDetailResourceResponse> cb) {
        Call<ShopDetailResourceResponse> call = service.fetchShopDetail(id);
        call.enqueue(cb);
    }

    /**
     * Blocking Retrofit execute, so it must run off the main thread; returns null when the body is
     * missing or reports no successful connection, and lets IOException propagate.
     */
    public ShopResourcePackageV2 fetchDetail(int id) throws IOException {
        Response<ShopDetailResourceResponse> response = service.fetchShopDetail(id).execute();
        ShopResourcePackageV2 data = null;
        if(response != null && response.body() != null && response.body().isConnectSuccessful()){
            data = response.body().getData();
        }
        return data;
    }

    public void fetchNewFlags(Callback<ShopResourceNewHintResponse> cb){
        Call<ShopResourceNewHintResponse> call = service.fetchNewFlag();
        call.enqueue(cb);
    }

    public void fetchEditorNewFlags(Callback<ShopResourceNewHintResponse> cb){
        Call<ShopResourceNewHintResponse> call = service.fetchEditorNewFlag();
        call.enqueue(cb);
    }
}
