/*
 * Maps the share screen's ad views onto a native ad holder, and reloads and shows the ad of one
 * fixed slot through AdCache. The listener tells the caller when the ad is ready.
 */
package com.melnetor.ads.loader;

import android.app.Activity;
import android.view.View;

import com.cydelor.ad.nativead.NativeAdViewHolder;
import com.ixnotix.selfie.R;
import com.melnetor.ads.AdCache;

/**
 * The share screens' native ad: each screen loads a fresh ad for its slot through AdCache and has
 * it bound to the views of its ad block once it is ready.
 */
public class AdLoader {
    /**
     * Every share screen uses this one slot, so destroy removes the ad for all of them at once.
     */
    static final int SHARE_AD_ID = 111;

    public static void load(Activity activity, View adRootView, AdCache.AdReadyListener listener) {
        NativeAdViewHolder holder = new NativeAdViewHolder.Builder(adRootView)
                .setActivity(activity)
                .setTitleId(R.id.native_title)
                .setIconId(R.id.native_icon)
                .setMediaViewId(R.id.native_coverImage)
                .setDescriptionId(R.id.native_description)
                .setCallToActionId(R.id.native_titleForAdButton)
                .setAdChoicesId(R.id.fb_adchoicesrootview)
                .build();
        AdCache.reload(activity, SHARE_AD_ID);
        AdCache.show(SHARE_AD_ID, holder, listener);
    }

    public static void destroy() {
        AdCache.remove(SHARE_AD_ID);
    }
}
