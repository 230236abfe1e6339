/*
 * Holds one thumb image's url, filled in by the parser.
 */
package com.cydelor.shop.model;

/**
 * One image of a package's thumb list, as the server sends it.
 */
public class ShopResThumb {
    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }
}
