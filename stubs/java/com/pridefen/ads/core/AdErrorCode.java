// Stand-in for the Cloudmobi SDK: why an ad request failed.
package com.pridefen.ads.core;

public enum AdErrorCode {
    DATA_PARSE_ERROR, REQUEST_FAILED
}
