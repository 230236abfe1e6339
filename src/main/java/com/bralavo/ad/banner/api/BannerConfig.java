/*
 * Parcelable holder for how BannerAdView styles a banner: two on/off switches, four color resource
 * ids and a background drawable resource id. It crosses a Parcel as seven ints in one fixed order.
 */
package com.bralavo.ad.banner.api;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerConfig implements Parcelable {
    /**
     * BannerAdView compares this with Constants.SWITCH_OFF to hide the ad-choice badge; the close
     * switch below is used the same way for the close button.
     */
    int adChoiceSwitch;
    /**
     * The color fields hold resource ids that BannerAdView resolves with getColor, not ARGB
     * values.
     */
    int titleColor;
    int descColor;
    int buttonBgColor;
    int buttonTextColor;
    int closeSwitch;
    /**
     * Drawable resource id that BannerAdView passes to setBackgroundResource.
     */
    int backgroundRes;

    public int getAdChoiceSwitch() {
        return adChoiceSwitch;
    }

    public void setAdChoiceSwitch(int adChoiceSwitch) {
        this.adChoiceSwitch = adChoiceSwitch;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getDescColor() {
        return descColor;
    }

    public void setDescColor(int descColor) {
        this.descColor = descColor;
    }

    public int getButtonBgColor() {
        return buttonBgColor;
    }

    public void setButtonBgColor(int buttonBgColor) {
        this.buttonBgColor = buttonBgColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public int getCloseSwitch() {
        return closeSwitch;
    }

    public void setCloseSwitch(int closeSwitch) {
        this.closeSwitch = closeSwitch;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public static final Parcelable.Creator<BannerConfig> CREATOR = new Parcelable.Creator<BannerConfig>() {

        @Override
        public BannerConfig createFromParcel(Parcel source) {
            BannerConfig bannerConfig = new BannerConfig();
            // Reads the fields in the exact order writeToParcel writes them; a change on one side
            // alone shifts every later value.
            bannerConfig.adChoiceSwitch = source.readInt();
            bannerConfig.titleColor = source.readInt();
            bannerConfig.descColor = source.readInt();
            bannerConfig.buttonBgColor = source.readInt();
            bannerConfig.buttonTextColor = source.readInt();
            bannerConfig.closeSwitch = source.readInt();
            bannerConfig.backgroundRes = source.readInt();
            return bannerConfig;
        }

        @Override
        public BannerConfig[] newArray(int size) {
            return new BannerConfig[size];
        }


    };

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adChoiceSwitch);
        dest.writeInt(titleColor);
        dest.writeInt(descColor);
        dest.writeInt(buttonBgColor);
        dest.writeInt(buttonTextColor);
        dest.writeInt(closeSwitch);
        dest.writeInt(backgroundRes);
    }
}
