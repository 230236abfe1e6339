/*
 * Response carrying a list of home-page banners; data stays null when absent, and toString appends
 * its size or "null".
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;

import java.util.List;

public class ShopHomePageBannerResourceResponse extends BaseResponseV2 {
    List<ShopHomePageBanner> data = null;

    public List<ShopHomePageBanner> getData() {
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + ", data.size = " + (data == null ? "null" : data.size());
    }
}
