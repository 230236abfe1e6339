/*
 * Holds the AdMob size that AdView hands to its AdMob channel; the private constructor leaves
 * BANNER_HEIGHT_50 as the only instance.
 */
package com.cydelor.ad.bannerad;

/**
 * A banner size, with the network size that it stands for.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(com.google.android.gms.ads.AdSize.BANNER);

    final com.google.android.gms.ads.AdSize adMobSize;

    private AdSize(com.google.android.gms.ads.AdSize adMobSize) {
        this.adMobSize = adMobSize;
    }
}
