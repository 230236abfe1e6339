// Stand-in for the MoPub SDK: the reason a load failed.
package com.mopub.mobileads;

/**
 * Only NO_FILL here; the SDK's enum has many more codes.
 */
public enum MoPubErrorCode {
    NO_FILL
}
