/*
 * Holds one slot record whose string fields are stored exactly as set, which is URL-encoded, and
 * decoded with URLDecoder each time a getter reads them. The title is a localized JSON text:
 * getTitle and getDefaultTitle both decode it and hand it to LocaleJsonText, one for the
 * current-locale text and one for the default text. getImageFileName builds on getImgurl, so it
 * works on the decoded URL. equals and hashCode work on the raw stored strings, not the decoded
 * ones.
 */
package com.cydelor.service.slot;

import com.melnetor.util.LocaleJsonText;

import java.net.URLDecoder;

public class Slot {
    private int code;
    private String title;
    private int flag;
    private String imgurl;
    private String weburl;
    private String description;
    private int version;
    private String country;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getWeburl() {
        // The setter stores the value unchanged and decoding happens on every read, so '+' becomes
        // a space and %XX sequences become characters only in the returned copy.
        return URLDecoder.decode(weburl);
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getDescription() {
        return URLDecoder.decode(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVersion() {
        return version;
    }
    

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCountry() {
        return URLDecoder.decode(country);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Splits the decoded image URL on '/' and returns the last piece, e.g. "a/b/pic.png" gives
     * "pic.png"; String.split drops trailing empty strings, so "a/b/" gives "b".
     */
    public String getImageFileName() {
        String[] urlsplit = getImgurl().split("/");
        return urlsplit[urlsplit.length-1];
    }
    
    public String getImgurl() {
        return URLDecoder.decode(imgurl);
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
    
    /**
     * The title is decoded first and then resolved to the current locale by LocaleJsonText.
     */
    public String getTitle() {
        LocaleJsonText strTitle = new LocaleJsonText(URLDecoder.decode(title));
        return strTitle.getText();
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Parses the same decoded title as getTitle but returns LocaleJsonText's default text rather
     * than the text for the current locale.
     */
    public String getDefaultTitle() {
        LocaleJsonText strTitle = new LocaleJsonText(URLDecoder.decode(title));
        return strTitle.getDefaultText();
    }

    @Override
    public boolean equals(Object o) {

        // Compares the encoded values as stored, so two slots whose strings decode alike but are
        // encoded differently are not equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Slot slot = (Slot) o;

        if (code != slot.code) return false;
        if (flag != slot.flag) return false;
        if (version != slot.version) return false;
        if (title != null ? !title.equals(slot.title) : slot.title != null) return false;
        if (imgurl != null ? !imgurl.equals(slot.imgurl) : slot.imgurl != null) return false;
        if (weburl != null ? !weburl.equals(slot.weburl) : slot.weburl != null) return false;
        if (description != null ? !description.equals(slot.description) : slot.description != null)
            return false;
        return country != null ? country.equals(slot.country) : slot.country == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same eight fields that equals compares, with null strings counting as 0, so
        // equal slots always get equal hash codes.
        int result = code;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + flag;
        result = 31 * result + (imgurl != null ? imgurl.hashCode() : 0);
        result = 31 * result + (weburl != null ? weburl.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + version;
        return result;
    }
}
