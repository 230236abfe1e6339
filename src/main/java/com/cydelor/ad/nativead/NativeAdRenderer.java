/*
 * Fills one NativeAdViewHolder layout from any NativeAdProvider. render copies the title,
 * description and call to action into TextViews and loads the icon. It then places the provider's
 * image view and media view into their container ids, and finally calls registerViews so the
 * provider can attach click handling. Text and container updates are posted to the ad view's
 * queue, while the icon is set at once.
 */
package com.cydelor.ad.nativead;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.ad.AdPlaceholder;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.ImageLoader;

public class NativeAdRenderer {

    private NativeAdViewHolder holder = null;

    public NativeAdRenderer(NativeAdViewHolder holder) {
        this.holder = holder;
    }

    public void render(NativeAdProvider provider) {

        AdLog.logVerbose("NativeAdRenderer render");

        setText2(holder.adView, holder.titleId, provider.getTitle2());
        setText2(holder.adView, holder.descriptionId, provider.getDescription2());
        setText2(holder.adView, holder.callToActionId, provider.getCallToAction());

        setImage(holder.adView, holder.iconId, provider.getIconUrl());

        // An id of 0 or less means the layout has no such slot, and createImageView is not called
        // at all.
        if (holder.mediaViewId > 0) {
            //image view from ImageView
            setAdView(holder.adView, holder.mediaViewId, provider.createImageView());
        }

        if (holder.adChoicesId > 0) {
            setAdView(holder.adView, holder.adChoicesId, provider.getMediaView());
        }

        // registerViews runs synchronously, while the text and container updates posted above run
        // later from the view's queue.
        provider.registerViews(holder);
    }

    private void setText2(final View view, final int resId, final String String) {

        // Empty or null text leaves whatever the layout already shows, e.g. a provider that
        // returns "" for a missing title keeps the layout's default text.
        if (resId <= 0 || TextUtils.isEmpty(String)) {
            return;
        }

        // View.post defers the lookup and update to the UI thread that owns the view.
        view.post(new Runnable() {
            @Override
            public void run() {
                TextView titleTv = (TextView) view.findViewById(resId);
                titleTv.setText(String);
            }
        });
    }

    private void setImage(final View view, final int resId, String url) {

        if (resId > 0) {
            ImageView imageView = (ImageView) view.findViewById(resId);
            // The placeholder is applied even when the URL is empty, so a missing icon still shows
            // the placeholder.
            AdPlaceholder.applyIcon(imageView);
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.display(imageView, url);
            }
        }
    }

    private void setAdView(final View view, final int resId, final View child) {

        if (resId <= 0 || child == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup mediaLayout = (ViewGroup) view.findViewById(resId);
                // Clearing the container and detaching child from any earlier parent lets render
                // run again without stacking views and without addView throwing for a child that
                // already has a parent.
                mediaLayout.removeAllViews();
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                mediaLayout.addView(child);
            }
        });
    }
}
