/*
 * Retrofit declarations for the shop endpoints, resolved against the base URL ShopApi sets; each
 * returns a Call that ShopApi either enqueues or executes.
 */
package com.cydelor.shop.extension.model;

import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** http Service **/
public interface ShopService {
    /**
     * fetch home banners
     */
    @GET("activityApi/listActivityBanner")
    Call<ShopHomePageBannerResourceResponse> fetchBanners(
            @Query("language") String language,
            @Query("version") int ver, @Query("page") int page, @Query("pageCount") int pageCount);

    /**
     * fetch detail by id
     */
    @GET("shop/shopOne")
    Call<ShopDetailResourceResponse> fetchShopDetail(
            @Query("id") int id);

    /**
     * Both new-flag endpoints take no parameters and share one response type.
     */
    @GET("shop/newFlag")
    Call<ShopResourceNewHintResponse> fetchNewFlag();

    @GET("shop/editorNewFlag")
    Call<ShopResourceNewHintResponse> fetchEditorNewFlag();
}
