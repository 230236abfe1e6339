/*
 * Paged response of shop packages built on BaseResponseV1, holding the page index, page size,
 * total count and the package list.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class ShopResourceResponseV2 extends BaseResponseV1 {
    int pageindex;
    int pagesize;
    int totalnum;
    /**
     * Stays null when the response has no list, and getShoplist then returns null.
     */
    List<ShopResourcePackageV2> shoplist = null;

    public List<ShopResourcePackageV2> getShoplist() {
        return shoplist;
    }

    public int getPageindex() {
        return this.pageindex;
    }

    public int getPagesize() {
        return this.pagesize;
    }

    public int getTotalnum() {
        return this.totalnum;
    }

    @Override
    public String toString() {
        return super.toString() + ", pageIndex = " + pageindex + ", pagesize = " + pagesize + ", totalnum = "
                + totalnum + ", shoplist.size = "
                + (shoplist == null ? "null" : shoplist.size());
    }
}
