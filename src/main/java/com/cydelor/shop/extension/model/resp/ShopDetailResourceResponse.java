/*
 * Exposes the parsed package and inherits its status fields from BaseResponseV1.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * One shop package with its sticker list.
 */
public class ShopDetailResourceResponse extends BaseResponseV1 {
    ShopResourcePackageV2 data;

    public ShopResourcePackageV2 getData() {
        return data;
    }
}
