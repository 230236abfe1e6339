/*
 * Handles the HTTP result of an ad request for one AdOffer: it decrypts the response body and
 * reports the outcome as messages on that offer. Offers with the NOSENSE click type are parsed as
 * a list of ad lists and handed to AdManager. Other offers are parsed as one ad list. In
 * multiple-ads mode every valid ad becomes a native ad, and all of them are delivered in one
 * callback. Otherwise the first ad is attached to the offer, with optional video preloading.
 * Server errors, empty data, parse failures and request failures are all reported through
 * notifyMessage.
 */
package com.pridefen.ads.response;

import com.pridefen.ads.config.Const;
import com.pridefen.ads.core.AdErrorCode;
import com.pridefen.ads.core.AdOffer;
import com.pridefen.ads.core.AdTags;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.ClickType;
import com.pridefen.ads.core.NativeAdCallback;
import com.pridefen.ads.core.NativeAdFactory;
import com.pridefen.ads.manager.AdManager;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.Logger;
import com.pridefen.ads.utils.cipher.CipherUtil;
import com.pridefen.ads.vo.AdsVO;
import com.pridefen.ads.vo.VideoLoadType;

import java.util.ArrayList;
import java.util.List;

public final class AdDataListener implements HttpRequester.Listener {
	public AdOffer offer;
	/**
	 * Passed to preloadVideo. The constructor does not set it, so it stays null unless assigned
	 * afterwards.
	 */
	public VideoLoadType loadType;

	public AdDataListener(AdOffer offer) {
		this.offer = offer;
	}

	@Override
	public final void onGetDataSucceed(byte[] byte0) {
		try {
			// The raw bytes become a String in the platform default charset before decryption, and
			// the decrypted text replaces byte0 for the parsers.
			String decodeResponse = CipherUtil.decrypt(new String(byte0), Const.RESPONSE_KEY);
			byte0 = decodeResponse.getBytes();
			if (offer.getClickType() == ClickType.NOSENSE) {// 多条广告列表
				// isNativeAd decides whether parseAd builds native or plain ad objects.
				AdListResponse resp = AdListResponse.parse(byte0, offer.isNativeAd());
				if (resp.hasError())
					offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "CT ADServer Error:" + "ErrCode= " + resp.errNo + "::ErrMsg=" + resp.errMsg);
				else
					AdManager.handleAdLists(resp.adLists, offer);
			} else {
				AdResponse resp = AdResponse.parse(byte0, offer.isNativeAd());
				if (resp.hasError())
					offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "CT ADServer Error:" + "ErrCode= " + resp.errNo + "::ErrMsg=" + resp.errMsg);
				else {
					List<AdsVO> ads = resp.adList;
					// An empty list also results when "ad_list" is missing, because
					// AdResponse.parse catches that JSONException and returns what it has.
					if ((ads == null || ads.size() == 0))
						offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "empty data or invalid data");
					else if (offer.getRequest().multipleAds) {
						handleNativeAds(ads);
					} else {
						AdsVO firstAds = null;
						if (resp.adList.size() > 0) {
							firstAds = resp.adList.get(0);
						}
						// Only the first ad is used in single-ad mode, and later ads are ignored
						// even when the first one is invalid.
						if (null != firstAds && firstAds.isDataValid()) {
							Logger.logInfo(AdTags.TAG, "AdResponse::" + firstAds.toString());
							offer.setAdsVO(firstAds);
							// Video preloading starts before the success message is sent.
							if (offer.shouldPreloadVideo()) {
								offer.preloadVideo(loadType);// 预加载视频
							}
							offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdTemplateConfig.AdTemplateType.ct);
						} else {
							offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "empty data or invalid data");
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures the parsers do not catch, along with decryption errors and the callback
			// cast in handleNativeAds, all end here as a data parse error.
			offer.setError(AdErrorCode.DATA_PARSE_ERROR, "Data parsing failed");
			offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_FAIL);
		}
	}

	@Override
	public final void onGetDataFailed(String error) {
		offer.setError(AdErrorCode.REQUEST_FAILED);
		offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_FAIL);
	}

	private void handleNativeAds(List<AdsVO> list) {
		List<CTAdvanceNative> listNative = new ArrayList<CTAdvanceNative>();
		for (int i = 0; i < list.size(); i++) {
			AdsVO ad = list.get(i);

			if (null != ad && ad.isDataValid()) {
				// This local offer shadows the field. Each valid ad gets its own offer built from
				// the parent, and the success message goes to that new offer, not to the parent.
				AdOffer offer = NativeAdFactory.create(ad, this.offer);
				if (null != offer) {
					offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdTemplateConfig.AdTemplateType.ct);
					listNative.add((CTAdvanceNative) offer.getAd());
				}
			}
		}

		// When no ad is valid, or the factory returns null for every ad, the parent offer gets the
		// invalid-data message instead.
		if (listNative.size() == 0) {
			offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "empty data or invalid data");
		} else {
			// The parent's listener must be a NativeAdCallback. Otherwise the cast throws, and
			// onGetDataSucceed reports it as a parse failure.
			NativeAdCallback listener = (NativeAdCallback) offer.getListener();
			listener.onAdsLoaded(listNative);
		}
	}
}
