/*
 * Receives AdMob events for a banner or native express view and forwards them to the AdOffer in
 * loaderCallback. The caller sets loaderCallback, adType and the matching view before loading. On
 * load, the view chosen by adType is handed to the offer and success is reported, optionally
 * followed by an external log request. Failures, opens and closes become messages to the same
 * offer.
 */
package com.pridefen.ads.loader;

import com.pridefen.ads.core.AdOffer;
import com.pridefen.ads.core.ClickType;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.utils.Logger;
import com.pridefen.ads.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.HashMap;

public final class AdMobLoader extends AdListener {

    public AdOffer loaderCallback;
    public ClickType adType;

    public NativeExpressAdView nativeExpressView;
    public AdView bannerView;


    @Override
    public final void onAdLoaded() {
        Logger.debug("AdMobLoader:::onAdLoaded");
        // An adType other than BANNER or NATIVE sets no view and reports nothing.
        if (adType == ClickType.BANNER) {
            loaderCallback.setLoadedAdView(bannerView);
            reportLoaded();
        }

        if (adType == ClickType.NATIVE) {
            loaderCallback.setLoadedAdView(nativeExpressView);
            reportLoaded();
        }
    }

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
    public final void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();

        loaderCallback.sendMessage(CTMsgEnum.MSG_ID_LANDING_PAGE_CLOSED);
    }

    final void reportLoaded() {
        loaderCallback.sendSuccessMessage(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, loaderCallback.getAdSourceType());

        // When the config has an external log URL, the request carries the AdMob unit id plus the
        // device and slot fields that ExternalLoggerHelper adds.
        String externalLog = loaderCallback.getConfig().adMobExternalLogUrl;


        if (Utils.isNotEmpty(externalLog)) {
            final String unitID = loaderCallback.getAdMobUnitId();
            final HashMap<String, String> params = new HashMap<>();
            params.put("admob_unit_id", unitID);
            ExternalLoggerHelper.sendLog(externalLog, params, loaderCallback);
        }
    }
}
