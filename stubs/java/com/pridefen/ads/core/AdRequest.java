// Stand-in for the Cloudmobi SDK: what an ad request asks for; key is the slot id.
package com.pridefen.ads.core;

import java.util.List;

public class AdRequest {
    public String key;
    public ClickType clickType;
    public CTImageRatioType imageRatioType;
    public CTAdsCat adsCategory;
    public List<String> extras;
    public String channel;
    public boolean multipleAds;
}
