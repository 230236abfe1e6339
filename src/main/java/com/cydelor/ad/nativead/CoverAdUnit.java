package com.cydelor.ad.nativead;

import com.cydelor.ad.Ad2;

/**
 * A loaded cover-image ad, which listeners tell apart from a NativeAdUnit; none of the native
 * channels here gives one.
 */
public class CoverAdUnit implements Ad2 {
}
