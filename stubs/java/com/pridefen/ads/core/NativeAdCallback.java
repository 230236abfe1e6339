// Stand-in for the Cloudmobi SDK: the listener of a request for several native ads.
package com.pridefen.ads.core;

import java.util.List;

public interface NativeAdCallback {
    void onAdsLoaded(List<CTAdvanceNative> ads);
}
