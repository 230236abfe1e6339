/*
 * Serializable holder for one shop home-page banner, exposing its activity id, title, icon, image
 * URLs, category and shop id through getters that return the stored values unchanged.
 */
package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

public class ShopHomePageBanner implements Serializable {
    public int actId;
    public String actTitle;
    public String actIcon;
    public String imgUrl;
    public String detailImgUrl;
    public int category;
    public int shopId;

    public int getActId() {
        return this.actId;
    }

    public String getActTitle() {
        return this.actTitle;
    }

    public String getActIcon() {
        return this.actIcon;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getDetailImgUrl() {
        return this.detailImgUrl;
    }

    public int getCategory() {
        return this.category;
    }

    public int getShopId() {
        return this.shopId;
    }

    @Override
    public String toString() {
        return ("actId = " + actId) + ", actTitle = " + actTitle + ", actIcon = " + actIcon + ", imgUrl = "
                    + imgUrl + ", detailImgUrl = " + detailImgUrl + ", category = " + category
                    + ", shopId = " + shopId;
    }
}
