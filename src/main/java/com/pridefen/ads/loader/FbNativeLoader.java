/*
 * Turns a loaded Facebook NativeAd into content for the AdOffer in loaderCallback. For an advance
 * native offer, it copies the icon, image, texts, rating and AdChoices data onto the
 * CTAdvanceNative and registers itself so bindView can attach the ad later. Otherwise it fills the
 * slot's H5 template and registers the offer's interaction view at once. Errors, clicks and
 * success become messages to the same offer, and success may trigger an external log request.
 * fbNativeAd, templateConfig and loaderCallback must be set before the ad loads.
 */
package com.pridefen.ads.loader;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.pridefen.ads.core.AdOffer;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.utils.Logger;
import com.pridefen.ads.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FbNativeLoader implements NativeViewBinder, AdListener {

    public AdOffer loaderCallback;
    public NativeAd fbNativeAd;
    public AdTemplateConfig templateConfig;

    @Override
    public final void onError(Ad ad, AdError adError) {
        String errorMessage = adError == null ? "AdError is null" :
                ("CODE=" + adError.getErrorCode() + "::" + "MSG=" + adError.getErrorMessage());
        Logger.debug("FbNativeAdLoader:::onError = " + errorMessage);
        loaderCallback.sendErrorMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "Facebook Error=" + errorMessage);
        // Error codes are tracked only when an AdError object was supplied.
        if (adError != null) FbErrorTracker.track(adError.getErrorCode());
    }

    @Override
    public final void onAdClicked(Ad ad) {
        Logger.debug("FbNativeAdLoader:::onAdClicked");
        loaderCallback.getClickHandler().handleClick(loaderCallback.getAd());
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
        Logger.debug("FbNativeAdLoader:::onLoggingImpression");

    }

    @Override
    public final void onAdLoaded(Ad ad) {
        Logger.debug("FbNativeAdLoader:::onAdLoaded");
        // A callback for any ad other than the one stored in fbNativeAd is rejected and reported
        // the same way as a missing ad.
        if (fbNativeAd == null || fbNativeAd != ad) {
            Logger.debug("FbNativeAdLoader:::onAdLoaded = nativeAd is null");
            loaderCallback.sendErrorMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "Facebook Error = nativeAd is null");
            return;
        }

        // Clears any earlier view registration before the ad's content is used again.
        fbNativeAd.unregisterView();
        fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.getAction();
                return false;
            }
        });

        // isAdvanceNative decides whether the offer's ad is cast to CTAdvanceNative, so the two
        // branches expect different ad objects.
        if (loaderCallback.isAdvanceNative()) {
            CTAdvanceNative nativeAd = (CTAdvanceNative) loaderCallback.getAd();
            nativeAd.setNativeAdSourceType(AdTemplateConfig.AdTemplateType.fb);
            nativeAd.setExternalAdLoader(this);
            nativeAd.setIconUrl(fbNativeAd.getAdIcon().getUrl());
            nativeAd.setImageUrl(fbNativeAd.getAdCoverImage().getUrl());
            nativeAd.setButtonStr(fbNativeAd.getAdCallToAction());
            nativeAd.setChoicesLinkUrl(fbNativeAd.getAdChoicesLinkUrl());
            nativeAd.setDesc(fbNativeAd.getAdBody());
            nativeAd.setTitle(fbNativeAd.getAdTitle());

            NativeAd.Rating starRating = fbNativeAd.getAdStarRating();
            if (starRating != null) {
                nativeAd.setRate(String.valueOf(starRating.getValue()));
            }


            nativeAd.setAdChoiceLinkUrl(fbNativeAd.getAdChoicesLinkUrl());
            nativeAd.setAdChoiceIconUrl(fbNativeAd.getAdChoicesIcon().getUrl());

            reportLoaded();

        } else {
            String slotId = loaderCallback.getSlotId();
            // The slot must have an entry in templates, and the html is checked for emptiness
            // before any tag is replaced.
            String html = templateConfig.templates.get(slotId).html;
            if (Utils.isEmpty(html)) {
                loaderCallback.sendErrorMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "Emtpy H5 template");
                return;
            }

            html = replaceTemplateTag(html, "{$icon}", fbNativeAd.getAdIcon().getUrl());
            html = replaceTemplateTag(html, "{$title}", fbNativeAd.getAdTitle());
            html = replaceTemplateTag(html, "{$img}", fbNativeAd.getAdCoverImage().getUrl());
            html = replaceTemplateTag(html, "{$desc}", fbNativeAd.getAdBody());
            html = replaceTemplateTag(html, "{$btntext}", fbNativeAd.getAdCallToAction());
            html = replaceTemplateTag(html, "{$subtitle}", fbNativeAd.getAdSubtitle());


            html = replaceTemplateTag(html, "{$aclink}", fbNativeAd.getAdChoicesLinkUrl());


            // Without a star rating, the {$rank} placeholder stays in the html as written.
            NativeAd.Rating starRating = fbNativeAd.getAdStarRating();
            if (starRating != null) {
                html = replaceTemplateTag(html, "{$rank}", String.valueOf(starRating.getValue()));
            }


            fbNativeAd.registerViewForInteraction(loaderCallback.getAd().getInteractionView());


            if (TextUtils.isEmpty(html)) {
                loaderCallback.getMsgHandler().handleMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "Empty H5 String");
                return;
            }

            loaderCallback.setHtml(html);
            reportLoaded();
        }
    }

    /**
     * Registers the given view as the ad's interaction target; fbNativeAd must be non-null here.
     */
    @Override
    public final void bindView(View view) {
        fbNativeAd.registerViewForInteraction(view);
    }

    /**
     * replaceFirst with a quoted pattern and a quoted replacement treats both the tag and the
     * value literally, so any "$" or "\" in ad text is kept. Only the first occurrence changes:
     * "{$title}|{$title}" with "Hi" becomes "Hi|{$title}". A null replacement becomes an empty
     * string.
     */
    private static String replaceTemplateTag(String template, String tag, String replacement) {
        if (replacement == null) {
            replacement = "";
        }
        return template.replaceFirst(Pattern.quote(tag),
                Matcher.quoteReplacement(replacement));
    }

    /**
     * Success is always tagged with the fb source type. When fbExternalLogUrl is set, the external
     * log request carries the placement id.
     */
    private void reportLoaded() {
        loaderCallback.sendSuccessMessage(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdTemplateConfig.AdTemplateType.fb);
        String externalLog = templateConfig.fbExternalLogUrl;
        if (Utils.isNotEmpty(externalLog)) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("placement_id", loaderCallback.getPlacementId());
            ExternalLoggerHelper.sendLog(externalLog, params, loaderCallback);
        }
    }


}
