/*
 * Records which views inside one ad layout hold each ad element. It is built through the nested
 * Builder from a root adView and optional resource ids. The constructor resolves every positive id
 * except adChoicesId with findViewById and collects the results into clickableViews in this order:
 * title, description, call to action, icon, media, then any extra ids. Providers read these
 * package-private fields when rendering and registering. TargetNativeAd treats the first entry as
 * its primary click target, so this order matters.
 */
package com.cydelor.ad.nativead;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdViewHolder {

    /**
     * Root of the ad layout; every id below is looked up inside it.
     */
    final View adView;
    final int titleId;
    final int descriptionId;
    final int callToActionId;
    final int mediaViewId;
    final int iconId;
    final int adChoicesId;
    final Map<String, Integer> extraViewIds;
    /**
     * Filled once in the constructor; it can hold nulls when an id is not found under adView.
     */
    final List<View> clickableViews = new ArrayList<>();
    Activity activity;


    private NativeAdViewHolder(Builder builder) {
        adView = builder.adView;
        titleId = builder.titleId;
        descriptionId = builder.descriptionId;
        callToActionId = builder.callToActionId;
        mediaViewId = builder.mediaViewId;
        iconId = builder.iconId;
        adChoicesId = builder.adChoicesId;
        extraViewIds = builder.extraViewIds;
        activity = builder.activity;

        // A non-positive id means the slot is absent, and that includes the default of 0 for ids
        // the Builder never set.
        if (titleId > 0) {
            clickableViews.add(adView.findViewById(titleId));
        }
        if (descriptionId > 0) {
            clickableViews.add(adView.findViewById(descriptionId));
        }
        if (callToActionId > 0) {
            clickableViews.add(adView.findViewById(callToActionId));
        }

        if (iconId > 0) {
            clickableViews.add(adView.findViewById(iconId));
        }
        if (mediaViewId > 0) {
            clickableViews.add(adView.findViewById(mediaViewId));
        }

        if (extraViewIds != null) {
            // Each extra id above 0 adds its view after the fixed slots, in the map's iteration
            // order; the string keys are ignored.
            for (Map.Entry<String, Integer> entry : extraViewIds.entrySet()) {
                if (entry.getValue() > 0) {
                    clickableViews.add(adView.findViewById(entry.getValue()));
                }
            }
        }
    }


    /**
     * Each setter stores one id and returns the builder for chaining; any id left unset stays 0
     * and counts as absent.
     */
    public static final class Builder {
        private final View adView;
        private int titleId;
        private int descriptionId;
        private int callToActionId;
        private int mediaViewId;
        private int iconId;
        private int adChoicesId;
        private Map<String, Integer> extraViewIds = Collections.emptyMap();
        private Activity activity;

        public Builder(View adView) {
            this.adView = adView;
            // Replaces the immutable empty map from the field initializer with a new mutable
            // HashMap.
            extraViewIds = new HashMap<>();
        }

        public final Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public final Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public final Builder setDescriptionId(int descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public final Builder setCallToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public final Builder setMediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        public final Builder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public final Builder setAdChoicesId(int adChoicesId) {
            this.adChoicesId = adChoicesId;
            return this;
        }

        /**
         * The view lookups happen during construction, so adView must already contain the target
         * views when build is called.
         */
        public final NativeAdViewHolder build() {
            return new NativeAdViewHolder(this);
        }
    }
}
