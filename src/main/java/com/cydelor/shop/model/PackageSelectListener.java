/*
 * Callback through which a chosen shop package is handed to its host.
 */
package com.cydelor.shop.model;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public interface PackageSelectListener {
    public abstract void onPackageSelected(ShopResourcePackageV2 pkg);
}
