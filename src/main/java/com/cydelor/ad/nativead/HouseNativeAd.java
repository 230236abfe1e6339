/*
 * Serves a native ad from the app's own ad server. loadAd fetches the ad info for placementId
 * through Retrofit, stores it, sets loaded, calls the listener's onLoad and then onShow, and
 * reports a show event. registerViews has an effect only after that success, because it needs both
 * adInfo and loaded. It puts one click handler on the root ad view and on every clickable view;
 * the handler opens adHref, notifies onClick and reports a click event. The getters feed adInfo
 * fields to a renderer and return an empty string when nothing is loaded.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.ad.AdError;
import com.cydelor.ad.AdPlaceholder;
import com.cydelor.ad.server.AdService;
import com.cydelor.ad.server.RetrofitProvider;
import com.cydelor.ad.server.UfotoNativeAdInfo;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.AppUtils;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.LinkOpener;
import com.cydelor.common.network.ApiClient;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.ModelCallback;
import com.cydelor.common.utils.bitmap.ImageSizeUtils;

import java.util.Locale;

import retrofit2.Call;

public class HouseNativeAd extends NativeAdProvider {

    /**
     * Set from the server response in onSuccess and null until then; every getter and
     * registerViews test it first.
     */
    UfotoNativeAdInfo adInfo;
    /**
     * Becomes true only on a successful response; registerViews adds no click handlers while it is
     * false.
     */
    boolean loaded;

    public HouseNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        AdLog.logVerbose("NativeAd Acme loadAd PlacementId: %s", placementId);
        // getRetrofit below calls setBaseUrl again before it builds the client, so the URL chosen
        // there overrides this one.
        ApiClient.setBaseUrl("https://adserver.example");
        AdService adService = RetrofitProvider.getRetrofit().create(AdService.class);
        // The ad is looked up by placementId, and the content is requested in the device's
        // language code, e.g. "en".
        Call<BaseModel<UfotoNativeAdInfo>> call = adService.getAdInfo(placementId,
            Locale.getDefault().getLanguage());
        call.enqueue(new ModelCallback<BaseModel<UfotoNativeAdInfo>>() {
            @Override
            protected void onSuccess(BaseModel<UfotoNativeAdInfo> model) {

                // If model.data is null, loaded still becomes true, but the getters return empty
                // strings and registerViews returns early because they test adInfo.
                adInfo = model.data;
                loaded = true;

                // onShow follows onLoad at once, so for this provider a successful load counts as
                // a show and is reported as event type 1.
                listener.onLoad(HouseNativeAd.this);
                listener.onShow(HouseNativeAd.this);

                reportEvent(1);
            }

            @Override
            protected void onError(String errorMessage) {
                AdLog.logVerbose(errorMessage);
                // Every request failure, whatever its message, is passed on as code 1 "No fill.";
                // the real message goes only to the verbose log.
                listener.onError(new AdError(1, "No fill."));
            }
        });
    }

    // type 1 reports a show, type 2 a click
    private void reportEvent(final int type) {
        // Both outcomes are only logged, so a failed report never reaches the listener and is not
        // retried.
        AdService adService = RetrofitProvider.getRetrofit().create(AdService.class);
        Call<BaseModel<String>> call = adService.reportAdEvent(placementId, type);
        call.enqueue(new ModelCallback<BaseModel<String>>() {

            @Override
            protected void onSuccess(BaseModel<String> model) {
                AdLog.logVerbose("success report acme ad : %s show or click : %d", placementId,
                    type);
            }

            @Override
            protected void onError(String errorMessage) {
                AdLog.logVerbose("fail report acme ad : %s show or click : %d ", placementId,
                    type);
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void registerViews(NativeAdViewHolder holder) {

        // In any of these cases no view gets a click handler; an empty clickableViews list also
        // skips the root adView, even though that view is set separately below.
        if (adInfo == null
            || !loaded
            || holder == null
            || holder.clickableViews.size() == 0) {
            return;
        }

        // A single listener is shared by all views: a tap on any of them opens adHref with the
        // provider's context, calls listener.onClick and then reports click type 2.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(context, adInfo.adHref);
                listener.onClick(HouseNativeAd.this);
                reportEvent(2);
            }
        };

        holder.adView.setOnClickListener(onClickListener);

        // Null entries come from holder ids that findViewById could not resolve, and they are
        // skipped.
        for (View view : holder.clickableViews) {
            if (view != null) {
                view.setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public String getIconUrl() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.adSmallImg)) {
            // The icon URL is resized to the screen width, the same target width used for the big
            // image.
            return ImageSizeUtils.getResizedUrl(adInfo.adSmallImg, AppUtils.getScreenWidth(context));
        }

        return "";
    }

    public String getImageUrl() {

        if (adInfo == null) {
            return "";
        }

        // adBigImg is not checked for emptiness here; createImageView returns null when the
        // resulting URL is empty.
        String resizedUrl =
            ImageSizeUtils.getResizedUrl(adInfo.adBigImg, AppUtils.getScreenWidth(context));
        return resizedUrl;
    }

    @Override
    public String getTitle2() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.adTitle)) {
            return adInfo.adTitle;
        }
        return "";
    }

    @Override
    public String getCallToAction() {

        if (adInfo != null && !TextUtils.isEmpty(adInfo.adButton)) {
            return adInfo.adButton;
        }
        return "";
    }

    @Override
    public String getDescription2() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.adContent)) {
            return adInfo.adContent;
        }
        return "";
    }

    @Override
    public View createImageView() {
        // With no ad loaded the URL is empty, so this returns null, and NativeAdRenderer.setAdView
        // treats null as nothing to insert.
        String url = getImageUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to the view's bounds; the placeholder is applied before the
        // image load starts.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        AdPlaceholder.applyImage(imageView);
        ImageLoader.display(imageView, url);

        return imageView;
    }

    @Override
    public View getMediaView() {
        // This provider supplies no separate media view, so the renderer leaves its ad-choices
        // container untouched.
        return null;
    }

}
