// Stand-in for the app-wall and banner ad SDK's core: the listener of loads and clicks.
package com.bralavo.api;

import java.util.List;

public interface AdListener {
    void onLoadError(AdError error);

    void onAdsLoaded(List<Ad> ads);

    void onAdClick(Ad ad);

    void onClickStart(Ad ad);

    void onClickEnd(Ad ad);
}
