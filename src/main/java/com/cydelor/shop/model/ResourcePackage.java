/*
 * Holds one shop package's fields as raw strings and numbers, with getters that URL-decode the
 * stored text on each call. Title text goes through LocaleJsonText to pick a localized name.
 * Equality and hashing depend only on category and id. A nested Tips class holds one tip's id,
 * image URL, title and code.
 */
package com.cydelor.shop.model;

import com.melnetor.util.LocaleJsonText;

import java.net.URLDecoder;
import java.util.Locale;

public class ResourcePackage{
    private final static String SKU_PRE_ADD="test_filter_package_";

    public final static int STATE_UNPURCHASED = 0;      // 未购买
    public final static int STATE_FREE = 1;             // 免费资源
    public final static int STATE_PURCHASED = 2;        // 已经购买
    public final static int STATE_DOWNLOADED = 3;       // 已经下载

    /**
     * Inner non-static class, so a Tips instance can only be created through an enclosing
     * ResourcePackage, as in pkg.new Tips().
     */
    public class Tips {

        public int id;
        public String imgurl;
        public String title;
        public String code;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
        @Override
        public String toString() {
            return "Tips{" +
                    "id=" + id +
                    ", imgurl=" + imgurl +
                    ", title=" + title +
                    ", code=" + code +
                    '}';
        }
    }

    /**
     * Starts at 0, the value of STATE_UNPURCHASED.
     */
    public int state=0;

    /**
     * The text fields keep exactly what their setters were given; the getters URL-decode it on
     * each read, so a literal '+' in a stored value reads back as a space.
     */
    private String thumburl = "";
    private String title = "";

    public int category = 0;
    public String price = "";
    private String created = "";
    private String packageurl = "";

    public int version;

    public int shoptype = 0;

    public int label = 0;

    private String sku="";
    private String eventname="";
    private String imgurl="";
    private String description="";

    private String type = "unknow";
    public int id;
    public Tips tips;


    /**
     * Decoded form of the value passed to setThumburl.
     */
    public String getOriginalThumburl() {
        return URLDecoder.decode(thumburl);
    }
    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getTitle() {
        // The decoded title is handed to LocaleJsonText, which picks the text for the current
        // locale.
        LocaleJsonText names = new LocaleJsonText(URLDecoder.decode(title));
        return names.getText();
    }
    /**
     * Uses the same decoded title, but returns the default text that LocaleJsonText holds instead
     * of the text for the current locale.
     */
    public String getDefaultTitle() {
        LocaleJsonText names = new LocaleJsonText(URLDecoder.decode(title));
        return names.getDefaultText();
    }

    public void setTitle(String title) {
        this.title=title;
    }

    public String getCreated() {
        return URLDecoder.decode(created);
    }
    public void setCreated(String created) {
        this.created = created;
    }

    public String getPackageurl() {
        return URLDecoder.decode(packageurl);
    }
    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }
    public String getSku() {
        return URLDecoder.decode(sku);
    }
    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getEventname() {
        return URLDecoder.decode(eventname);
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getImgurl() {
        return URLDecoder.decode(imgurl);
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDescription() {
        return URLDecoder.decode(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type){
        this.type = type;
    }

    /**
     * Reads tips directly, so tips must be set before this is called.
     */
    public String getTipsUri(){
        return URLDecoder.decode(tips.imgurl);
    }

    /**
     * Two packages are equal when their category and id match, whatever their titles, URLs or
     * state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourcePackage that = (ResourcePackage) o;

        if (category != that.category) return false;
        return id == that.id;

    }

    /**
     * Consistent with equals because it uses only category and id; for example category 4 and id 7
     * give 31 * 4 + 7 = 131.
     */
    @Override
    public int hashCode() {
        int result = category;
        result = 31 * result + id;
        return result;
    }

    /**
     * Returns the same decoded eventname as getEventname.
     */
    public String getSaveDir() {
        return URLDecoder.decode(eventname);
    }
    
    /**
     * Gives the same result as getTitle.
     */
    public String getName() {
        return new LocaleJsonText(URLDecoder.decode(title)).getText();
    }

    /**
     * Asks LocaleJsonText for the English text of the decoded title, whatever the device locale
     * is.
     */
    public String getENName() {
        return new LocaleJsonText(URLDecoder.decode(title)).getTextFor(Locale.ENGLISH);
    }
}
