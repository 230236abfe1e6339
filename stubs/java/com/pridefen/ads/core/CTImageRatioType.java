// Stand-in for the Cloudmobi SDK: the image ratio that a request asks for.
package com.pridefen.ads.core;

public enum CTImageRatioType {
}
