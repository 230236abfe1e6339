/*
 * Handles AdMob native content and app install ads. It forwards load failures and open or close
 * events to the AdOffer in loaderCallback, and through bindView it attaches the loaded ad to a
 * view the caller supplies. adSourceType chooses whether contentAd or installAd is used, and that
 * field must be set before bindView runs. reportLoaded sends a success message tagged with
 * adSourceType and may add an external log request.
 */
package com.pridefen.ads.loader;

import android.view.View;

import com.pridefen.ads.core.AdOffer;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.Logger;
import com.pridefen.ads.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.HashMap;

public final class AdMobNativeLoader extends AdListener implements NativeViewBinder {

    public AdOffer loaderCallback;

    public AdTemplateConfig.AdTemplateType adSourceType;


    //admobAdc
    NativeContentAd contentAd;

    //admobAdd
    NativeAppInstallAd installAd;

    /**
     * Created lazily by bindView and kept for later binds.
     */
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;


    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Logger.debug("AdMobLoader:::onAdFailedToLoad::ERRORCODE=" + errorCode);
        loaderCallback.sendErrorMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "Admob Error:::ERRCODE=" + errorCode);
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
        loaderCallback.sendMessage(CTMsgEnum.MSG_ID_LANDING_PAGE_SHOW);
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        loaderCallback.sendMessage(CTMsgEnum.MSG_ID_LANDING_PAGE_CLOSED);
    }

    final void reportLoaded() {
        // Unlike AdMobLoader, the success message carries adSourceType rather than the offer's own
        // source type.
        loaderCallback.sendSuccessMessage(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, adSourceType);

        String externalLog = loaderCallback.getConfig().adMobExternalLogUrl;


        if (Utils.isNotEmpty(externalLog)) {
            final String unitID = loaderCallback.getAdMobUnitId();
            final HashMap<String, String> params = new HashMap<>();
            params.put("admob_unit_id", unitID);
            ExternalLoggerHelper.sendLog(externalLog, params, loaderCallback);
        }
    }

    /**
     * The wrapper ad view is created once with the application context and then reused. Each call
     * points its call-to-action at the new view and sets the native ad again. Types other than
     * ad_c and ad_d bind nothing.
     */
    @Override
    public final void bindView(View view) {
        if (adSourceType == AdTemplateConfig.AdTemplateType.ad_c) {
            if (contentAdView == null) {
                contentAdView = new NativeContentAdView(ContextHolder.getGlobalAppContext());
            }
            contentAdView.setCallToActionView(view);
            contentAdView.setNativeAd(contentAd);
        }

        if (adSourceType == AdTemplateConfig.AdTemplateType.ad_d) {
            if (installAdView == null) {
                installAdView = new NativeAppInstallAdView(ContextHolder.getGlobalAppContext());
            }
            installAdView.setCallToActionView(view);
            installAdView.setNativeAd(installAd);
        }
    }
}
