/*
 * Plain holder for one update record, filled by UpdateChecker.parseUpdateInfo from the server's
 * "information" object. Fields left out of the reply stay 0 or null. Only some fields have
 * getters, but the package-private fields can be read by other classes in this package.
 */
package com.cydelor.service.update;

public class UpdateInfo {
    int adminId;
    int gmtCreated;
    int gmtModify;
    int id;
    String imgUrl;
    int isEnable;
    String language;
    String text;
    int versionCode;
    String versionName;
    /**
     * Holds the installed app's version name, set locally after parsing rather than read from the
     * server reply.
     */
    private String appVersionName;

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public void setGmtCreated(int gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public void setGmtModify(int gmtModify) {
        this.gmtModify = gmtModify;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }
}
