/*
 * Carries the house native ad content returned by getAdInfo; the string fields start as "" and
 * adType starts as -1.
 */
package com.cydelor.ad.server;

import java.io.Serializable;

public class UfotoNativeAdInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    public int adType = -1;
    public String adTitle = "";
    public String adContent = "";
    public String adBigImg = "";
    public String adSmallImg = "";
    public String adHref = "";
    public String adButton = "";
}
