/*
 * Parses a JSON ad response into a list of AdsVO objects. The err_no and err_msg fields decide
 * whether there is an error, and parseAd turns each element of "ad_list" into an ad. With useCache
 * true, parseAd builds an AdsNativeVO from the native fields. Otherwise it builds a plain AdsVO
 * with preferred and backup creatives, their tracking URLs and deeplink trackers. AdListResponse
 * also calls parseAd for each entry of its nested lists.
 */
package com.pridefen.ads.response;

import android.util.Base64;

import com.pridefen.ads.config.AdConfig;
import com.pridefen.ads.core.AdTags;
import com.pridefen.ads.utils.Logger;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.vo.AdsNativeVO;
import com.pridefen.ads.vo.AdsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponse {
	String errNo;
	String errMsg;
	List<AdsVO> adList = new ArrayList<AdsVO>();

	public final boolean hasError() {
		// Anything other than the exact string "0" counts as an error.
		return !"0".equals(errNo);
	}

	public static AdResponse parse(byte[] responseDate, boolean useCache) {
		AdResponse ret = new AdResponse();
		JSONObject object;
		try {
			String requestStr = new String(responseDate);
			Logger.logError(AdTags.TAG, "AdResponse::responseDate==" + requestStr);
			object = new JSONObject(requestStr);
			ret.errNo = Utils.optStringHelper(object, "err_no");
			ret.errMsg = Utils.optStringHelper(object, "err_msg");

			if (ret.hasError())
				return ret;

			// getJSONArray throws when "ad_list" is absent. The catch below then returns the
			// response with an empty list, which the caller reports as empty data.
			JSONArray jsonArray = object.getJSONArray("ad_list");
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				// A non-object element throws ClassCastException, which this method does not
				// catch, so it reaches the caller.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				AdsVO ad = parseAd(jsonObject, useCache);
				ret.adList.add(ad);
			}
		} catch (JSONException e) {
			// The catch also receives JSONExceptions that parseAd rethrows unchecked, since it
			// matches the runtime type. Ads added before the failure stay in adList.
			Logger.logError(e.getMessage());
		}

		return ret;
	}

	public static AdsVO parseAd(JSONObject jsonObject, boolean useCache) {
		try {
			AdsVO ad;

			if (useCache) {
				AdsNativeVO nativeVo = new AdsNativeVO();
				// Each "clk_tks" entry gives one click tracker. optString and optInt default to ""
				// and 0 when "url" or "type" is missing.
				JSONArray eventTrack = jsonObject.optJSONArray("clk_tks");
				if (null != eventTrack && eventTrack.length() > 0) {
					for (int i = 0; i < eventTrack.length(); i++) {
						AdsVO.ClickTrack tracker = new AdsVO.ClickTrack();
						JSONObject item = (JSONObject) eventTrack.get(i);

						tracker.url = item.optString("url");
						tracker.type = item.optInt("type");

						nativeVo.quickClickHelpers.add(tracker);
					}
				}

				nativeVo.final_url = Utils.optStringHelper(jsonObject, "final_url");
				nativeVo.adid = Utils.optStringHelper(jsonObject, "adid");
				nativeVo.impid = Utils.optStringHelper(jsonObject, "impid");
				nativeVo.landingType = AdsVO.LandingType.fromValue(Utils.optStringHelper(jsonObject, "landing_type"));

				// -1 marks a missing expiry time.
				nativeVo.expireTime = jsonObject.optLong("ad_expire_time", -1);
				nativeVo.clickUrl = Utils.optStringHelper(jsonObject, "clk_url");

				nativeVo.vastUrl = Utils.optStringHelper(jsonObject, "vast_url");
				nativeVo.vastWrapObj = Utils.optStringHelper(jsonObject, "vast_wrap_obj");
				// Defaults to 3 plays when "play_num" is missing.
				nativeVo.playNum = jsonObject.optInt("play_num", 3);
				// Only a value read as the string "1" sets preClick. Any other value, or a missing
				// key, leaves it false.
				if ("1".equals(Utils.optStringHelper(jsonObject, "pre_click")))
					nativeVo.preClick = true;
				else
					nativeVo.preClick = false;

				// The native branch reads "clk_tk_url" and "imp_tk_url" from the top level into
				// the backup tracking fields. The plain branch reads its backup trackers from
				// under "bak_creative".
				nativeVo.bak_clk_tk_url = Utils.optStringArrayHelper(jsonObject, "clk_tk_url");
				nativeVo.bak_imp_tk_url = Utils.optStringArrayHelper(jsonObject, "imp_tk_url");
				// The backup image URL is read from the nested bak_creative, img, img_url path.
				nativeVo.bak_img_url = Utils.optStringHelper(jsonObject, "bak_creative", "img", "img_url");

				// Every native display field is read from the "native_adobj" object.
				nativeVo.nativeData = new AdsNativeVO.NativeData();
				nativeVo.nativeData.icon = Utils.optStringHelper(jsonObject, "native_adobj", "icon");
				nativeVo.nativeData.title = Utils.optStringHelper(jsonObject, "native_adobj", "title");
				nativeVo.nativeData.image = Utils.optStringHelper(jsonObject, "native_adobj", "image");
				nativeVo.nativeData.desc = Utils.optStringHelper(jsonObject, "native_adobj", "desc");
				nativeVo.nativeData.button = Utils.optStringHelper(jsonObject, "native_adobj", "button");
				nativeVo.nativeData.star = Utils.optStringHelper(jsonObject, "native_adobj", "star");
				nativeVo.nativeData.choicesLinkUrl = Utils.optStringHelper(jsonObject, "native_adobj", "choices_link_url");

				ad = nativeVo;
			} else {
				AdsVO vo = new AdsVO();

				JSONArray eventTrack = jsonObject.optJSONArray("clk_tks");
				if (null != eventTrack && eventTrack.length() > 0) {
					for (int i = 0; i < eventTrack.length(); i++) {
						AdsVO.ClickTrack tracker = new AdsVO.ClickTrack();
						JSONObject item = (JSONObject) eventTrack.get(i);

						tracker.url = item.optString("url");
						tracker.type = item.optInt("type");

						vo.quickClickHelpers.add(tracker);
					}
				}

				vo.final_url = Utils.optStringHelper(jsonObject, "final_url");
				vo.adid = Utils.optStringHelper(jsonObject, "adid");
				vo.impid = Utils.optStringHelper(jsonObject, "impid");
				vo.landingType = AdsVO.LandingType.fromValue(Utils.optStringHelper(jsonObject, "landing_type"));
				// The deeplink success and failure trackers come from the "deeplink" object, and
				// only the plain branch reads them.
				vo.dlSuccTrackUrl = Utils.optStringArrayHelper(jsonObject, "deeplink", "dlsucc_tk_url");
				vo.dlFailTrackUrl = Utils.optStringArrayHelper(jsonObject, "deeplink", "dlfail_tk_url");

				vo.expireTime = jsonObject.optLong("ad_expire_time", -1);
				vo.clickUrl = Utils.optStringHelper(jsonObject, "clk_url");
				if ("1".equals(Utils.optStringHelper(jsonObject, "pre_click")))
					vo.preClick = true;
				else
					vo.preClick = false;
				// The preferred ("pre") and backup ("bak") creatives each carry a type, an image
				// URL, HTML, and click and impression trackers. Only the backup also carries a
				// video URL.
				vo.pre_type = AdsVO.CreativeType.fromValue(Utils.optStringHelper(jsonObject, "pre_creative", "creative_type"));
				vo.pre_img_url = Utils.optStringHelper(jsonObject, "pre_creative", "img", "img_url");
				vo.pre_html = Utils.optStringHelper(jsonObject, "pre_creative", "html");
				// With AdConfig.base64Html set, the HTML arrives Base64-encoded and is decoded
				// into a String with the platform default charset.
				if (AdConfig.base64Html)
					vo.pre_html = new String(Base64.decode(vo.pre_html, Base64.DEFAULT));
				vo.pre_clk_tk_url = Utils.optStringArrayHelper(jsonObject, "pre_creative", "pre_clk_tk_url");
				vo.pre_imp_tk_url = Utils.optStringArrayHelper(jsonObject, "pre_creative", "pre_imp_tk_url");
				vo.bak_type = AdsVO.CreativeType.fromValue(Utils.optStringHelper(jsonObject, "bak_creative", "creative_type"));
				vo.bak_img_url = Utils.optStringHelper(jsonObject, "bak_creative", "img", "img_url");
				vo.bak_html = Utils.optStringHelper(jsonObject, "bak_creative", "html");
				if (AdConfig.base64Html)
					vo.bak_html = new String(Base64.decode(vo.bak_html, Base64.DEFAULT));
				vo.bak_clk_tk_url = Utils.optStringArrayHelper(jsonObject, "bak_creative", "bak_clk_tk_url");
				vo.bak_imp_tk_url = Utils.optStringArrayHelper(jsonObject, "bak_creative", "bak_imp_tk_url");
				vo.bak_video_url = Utils.optStringHelper(jsonObject, "bak_creative", "video_url");

				ad = vo;
			}
			return ad;
		} catch (JSONException e) {
			// rethrown unchecked so callers can catch it without a throws clause
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
