/*
 * Walks a slot's channel list from AdSdk one level at a time, starting each network's
 * NativeAdProvider until one loads. The loaded provider is wrapped in a NativeAdUnit, which the
 * listener receives and which showAd later renders. A provider's error starts the next level from
 * its callback, and destroy stops the chain.
 */
package com.cydelor.ad.nativead;

import android.content.Context;

import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitch;
import com.cydelor.ad.server.AdItem;

/**
 * A slot's native ad: the slot's channels are tried in order, skipping switched-off and unknown
 * ones, and the first ad that loads goes to the listener as a NativeAdUnit. Past the last channel
 * the listener gets "No fill.".
 */
public class NativeAdLoader {
    private final Context context;
    private final int adId;
    private AdListener2 listener;
    private AdItem.AdInfo[] adInfos;
    private NativeAdProvider provider;
    /**
     * Set on a successful load; showAd renders from it, and click callbacks pass this same unit to
     * the listener.
     */
    private NativeAdUnit unit;
    private boolean destroyed = false;

    public NativeAdLoader(Context context, int adId) {
        this.context = context;
        this.adId = adId;
    }

    public void setAdListener(AdListener2 listener) {
        this.listener = listener;
    }

    /**
     * setAdListener must come first; a missing or empty channel list gives CONFIG_ERROR at once.
     */
    public void loadAd() {
        adInfos = AdSdk.getInstance().getAdInfos(adId);
        if (adInfos == null || adInfos.length < 1) {
            listener.onAdError(AdError.CONFIG_ERROR);
            return;
        }
        loadLevel(0);
    }

    private void loadLevel(final int level) {
        if (destroyed) {
            return;
        }
        // Example: for channels [26, 25], an error from the 26 provider starts the 25 provider at
        // level 1. If that errors too, level 2 is past the end and NO_FILL follows.
        if (level >= adInfos.length) {
            listener.onAdError(AdError.NO_FILL);
            return;
        }
        AdItem.AdInfo info = adInfos[level];
        // A null entry, a type for which AdSwitch.isOpen is true, or an unknown type is skipped at
        // once by recursing to the next level.
        provider = info == null || AdSwitch.isOpen(info.type) ? null : createProvider(info);
        if (provider == null) {
            loadLevel(level + 1);
            return;
        }
        provider.setListener(new NativeAdProvider.Listener() {
            @Override
            public void onLoad(NativeAdProvider ad) {
                // A load or click that arrives after destroy is not passed on.
                if (!destroyed) {
                    unit = new NativeAdUnit(ad);
                    listener.onAdLoaded(unit);
                }
            }

            @Override
            public void onShow(NativeAdProvider ad) {
            }

            @Override
            public void onError(AdError error) {
                // No destroyed check is needed here, because loadLevel makes that check first.
                loadLevel(level + 1);
            }

            @Override
            public void onClick(NativeAdProvider ad) {
                if (!destroyed) {
                    listener.onAdClicked(unit);
                }
            }
        });
        provider.loadAd();
    }

    private NativeAdProvider createProvider(AdItem.AdInfo info) {
        switch (info.type) {
            case 25:
                return new HouseNativeAd(context, info.advertiseKey);
            case 26:
                return new TargetNativeAd(context, info.advertiseKey);
            default:
                return null;
        }
    }

    /**
     * Renders the loaded ad into the holder's views; before a load it does nothing.
     */
    public void showAd(NativeAdViewHolder holder) {
        if (unit != null) {
            new NativeAdRenderer(holder).render(unit.provider);
        }
    }

    public void destroy() {
        // The flag is set before the provider is destroyed, so a callback the provider fires
        // meanwhile is ignored or ends the chain.
        destroyed = true;
        if (provider != null) {
            provider.destroy();
        }
    }
}
