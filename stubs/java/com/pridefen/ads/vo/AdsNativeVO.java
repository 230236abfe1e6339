// Stand-in for the Cloudmobi SDK: the data of a native ad.
package com.pridefen.ads.vo;

public class AdsNativeVO extends AdsVO {
    public String vastUrl;
    public String vastWrapObj;
    public int playNum;
    public NativeData nativeData;

    public static class NativeData {
        public String icon, title, image, desc, button, star, choicesLinkUrl;
    }
}
