/*
 * Holds one sticker thumbnail of a package; the title and image URL are stored URL-encoded and
 * decoded by their getters, with the URL also passed through
 * ShopResourcePackageV2.getTransformedUrl.
 */
package com.cydelor.shop.extension.model.info;

import java.io.Serializable;
import java.net.URLDecoder;

public class StickInfo implements Serializable {
    int id;
    String title;
    String imgurl;
    int version;

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return URLDecoder.decode(title);
    }

    public String getImgurl() {
        return ShopResourcePackageV2.getTransformedUrl(URLDecoder.decode(imgurl));
    }

    public int getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        String result = "id = " + id + ", title = " + title + ", imgurl = " + imgurl + ", version = " + version;
        return result;
    }
}
