// Stand-in for the Cloudmobi SDK: how a video creative is preloaded.
package com.pridefen.ads.vo;

public enum VideoLoadType {
}
