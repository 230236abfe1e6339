// Stand-in for the Cloudmobi SDK: the ad category that a request asks for.
package com.pridefen.ads.core;

public enum CTAdsCat {
}
