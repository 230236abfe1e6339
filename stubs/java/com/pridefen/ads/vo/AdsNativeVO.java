// Stand-in for the Cloudmobi SDK: the data of a native ad.
package com.pridefen.ads.vo;

public class AdsNativeVO {
}
