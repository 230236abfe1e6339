/*
 * Describes one shop package as listed in a ShopResourceResponseV2. String fields are kept
 * URL-encoded and decoded by each getter. The URL getters then pass the result through
 * getTransformedUrl, and the title also goes through LocaleJsonText. ShopResourceManager branches
 * on getCategory, and equality follows the category rule in equals.
 */
package com.cydelor.shop.extension.model.info;

import android.text.TextUtils;

import com.melnetor.util.LocaleJsonText;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class ShopResourcePackageV2 implements Serializable {
    int id;
    int shoptype;
    String eventname;
    String title;
    String description;
    int shopTipType;
    String indexImgUrl;
    String imgurl;
    String thumburl;
    String packageurl;
    String detailImgUrl;
    List<StickInfo> stickerThumbList;
    int status;
    int category;
    boolean defaultValue = false;

    /**
     * Marks a placeholder package and blanks every string field, so the decoding getters get ""
     * rather than null; numeric fields keep their values.
     */
    public void initDefaultValues() {
        defaultValue = true;

        description = "";
        packageurl = "";
        thumburl = "";
        imgurl = "";
        indexImgUrl = "";
        description = "";
        title = "";
        eventname = "";
        detailImgUrl = "";
    }

    public boolean isDefaultType() {
        return defaultValue;
    }

    @Override
    public String toString() {
        String result = "id = " + id + "\uff0c shoptype = " + shoptype + ", eventname = " + eventname + ", title = "
                + title
                + ", description = " + description + ", shopTipType = " + shopTipType + ", indexImgUrl = "
                + indexImgUrl
                + ", imgurl = " + imgurl + ", thumburl = " + thumburl + ", packageurl = " + packageurl
                + ", detailImagUrl = "
                + detailImgUrl + ", stickerThumbList = "
                + (stickerThumbList == null ? "null" : stickerThumbList.size());
        return result;
    }

    public int getId() {
        return this.id;
    }

    public int getShoptype() {
        return this.shoptype;
    }

    public String getEventname() {
        return URLDecoder.decode(this.eventname);
    }

    public String getTitle() {
        // The decoded title goes to LocaleJsonText, and its default text is returned.
        return new LocaleJsonText(URLDecoder.decode(this.title)).getDefaultText();
    }

    public String getDescription() {
        return URLDecoder.decode(this.description);
    }

    public int getShopTipType() {
        return this.shopTipType;
    }

    public String getIndexImgUrl() {
        return getTransformedUrl(URLDecoder.decode(indexImgUrl));
    }

    public String getImgurl() {
        return getTransformedUrl(URLDecoder.decode(imgurl));
    }

    public String getThumburl() {
        return getTransformedUrl(URLDecoder.decode(thumburl));
    }

    public String getPackageurl() {
        return getTransformedUrl(URLDecoder.decode(packageurl));
    }

    public String getDetailImgUrl() {
        return getTransformedUrl(URLDecoder.decode(detailImgUrl));
    }

    public List<StickInfo> getStickerThumbList() {
        return this.stickerThumbList;
    }

    public int getStatus() {
        return status;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return this.category;
    }

    @Override
    public boolean equals(Object o) {
        // The rule depends on this object's category: category 9 compares ids, so two such
        // packages with the same id but different titles are equal; others compare decoded event
        // names.
        if (getCategory() == 9) {
            return getId() == ((ShopResourcePackageV2) o).getId();
        } else {
            return getEventname().equals(((ShopResourcePackageV2) o).getEventname());
        }
    }

    /**
     * Prefixes a fixed static host to relative paths starting with "shop/", e.g. "shop/a.png";
     * absolute URLs, empty strings and null come back unchanged.
     */
    public static String getTransformedUrl(String s) {
        if (!TextUtils.isEmpty(s) && s.startsWith("shop/"))
            return "https://statics.example/" + s;
        else
            return s;
    }

    /**
     * shopTipType 2 marks a package as new and 1 as hot; any other value is neither.
     */
    public boolean isNewTag() {
        return shopTipType == 2;
    }

    public boolean isHotTag() {
        return shopTipType == 1;
    }
}
