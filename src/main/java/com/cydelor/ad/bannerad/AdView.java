/*
 * Walks the slot's channel list from AdSdk one level at a time. Each level either starts a
 * BannerAd at once or is skipped by recursing straight to the next. A failure callback starts the
 * next level, and onLoaded attaches the banner's view to this frame. destroy stops the chain and
 * releases the banner that is current.
 */
package com.cydelor.ad.bannerad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitch;
import com.cydelor.ad.server.AdItem;

/**
 * A slot's banner: the slot's channels are tried in order, skipping switched-off and unknown ones,
 * and the first banner that loads is shown in this view. Past the last channel the listener gets
 * "No fill.".
 */
public class AdView extends FrameLayout implements Ad2 {
    private final int slotId;
    private AdSize adSize;
    private AdListener2 listener;
    private AdItem.AdInfo[] adInfos;
    /**
     * Holds the banner of the level being tried, or the one shown once it has loaded; each level
     * overwrites it.
     */
    private BannerAd banner;
    private boolean destroyed = false;

    public AdView(Activity activity, int slotId, AdSize adSize) {
        super(activity);
        this.slotId = slotId;
        this.adSize = adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener2 listener) {
        this.listener = listener;
    }

    /**
     * setAdListener must come first, because every outcome goes to listener. A missing or empty
     * channel list ends with CONFIG_ERROR without trying any channel.
     */
    public void loadAd() {
        adInfos = AdSdk.getInstance().getAdInfos(slotId);
        if (adInfos == null || adInfos.length < 1) {
            listener.onAdError(AdError.CONFIG_ERROR);
            return;
        }
        loadLevel(0);
    }

    /**
     * Example: for channels [unknown type, 14], level 0 is skipped at once and level 1 starts
     * AdMob. If that fails, level 2 is past the end and NO_FILL follows.
     */
    private void loadLevel(final int level) {
        // Set by destroy, so a failure that arrives later does not start another channel.
        if (destroyed) {
            return;
        }
        if (level >= adInfos.length) {
            listener.onAdError(AdError.NO_FILL);
            return;
        }
        AdItem.AdInfo info = adInfos[level];
        // A null entry, or a type for which AdSwitch.isOpen is true, is skipped just like an
        // unknown type.
        banner = info == null || AdSwitch.isOpen(info.type) ? null : createBanner(info);
        if (banner == null) {
            loadLevel(level + 1);
            return;
        }
        banner.setListener(new BannerAd.Listener() {
            @Override
            public void onLoaded(BannerAd ad) {
                // Removes any earlier view so the frame holds a single banner.
                removeAllViews();
                addView(ad.getView());
                listener.onAdLoaded(AdView.this);
            }

            @Override
            public void onShown(BannerAd ad) {
            }

            @Override
            public void onFailed(AdError error) {
                loadLevel(level + 1);
            }

            @Override
            public void onClicked(BannerAd ad) {
                listener.onAdClicked(AdView.this);
            }
        });
        banner.load();
    }

    private BannerAd createBanner(AdItem.AdInfo info) {
        switch (info.type) {
            case 14:
                // Only AdMob takes the size, so adSize must be set for type 14; setAdSize affects
                // only banners created after the call.
                return new AdMobBannerAd(getContext(), info.advertiseKey, adSize.adMobSize);
            case 16:
                return new MoPubBannerAd(getContext(), info.advertiseKey);
            case 27:
                return new MyTargetBannerAd(getContext(), info.advertiseKey);
            default:
                return null;
        }
    }

    public void destroy() {
        // The flag is set first so that loadLevel refuses any further level from this point on.
        destroyed = true;
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
        removeAllViews();
    }
}
