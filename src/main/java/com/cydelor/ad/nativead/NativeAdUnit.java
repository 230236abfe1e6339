/*
 * Wraps the provider that loaded. The field is package-private, so only code in this package, such
 * as showAd, reaches it.
 */
package com.cydelor.ad.nativead;

import com.cydelor.ad.Ad2;

/**
 * A loaded native ad, as NativeAdLoader hands it to its listener.
 */
public class NativeAdUnit implements Ad2 {
    final NativeAdProvider provider;

    NativeAdUnit(NativeAdProvider provider) {
        this.provider = provider;
    }
}
