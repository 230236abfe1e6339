/*
 * Callback interfaces that deliver loaded shop data to views. One serves the home page with
 * banners, package lists and new-tag changes; the other carries only package lists. Both pass a
 * category number with each package list.
 */
package com.cydelor.shop.extension.listener;

import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class ShopListeners {
    public interface HomeListener  {
        /**
         * 顶部banner加载完毕
         */
        void onBannerLoaded(List<ShopHomePageBanner> list);
        /**
         * 列表项（滤镜、贴图、实时拼图）加载完毕
         */
        void onPackagesLoaded(List<ShopResourcePackageV2> list, int category);


        /**
         * 入口项下的new标识
         */
        void onNewTagChanged(int category, boolean newTag, String keyStr, String valueStr);
    }

    public interface PackagesListener {
        /**
         * 列表项（滤镜、贴图、实时拼图）加载完毕
         */
        void onPackagesLoaded(List<ShopResourcePackageV2> list, int category);
    }
}
