/*
 * Parses a server response into a list of AdsVO lists. The response holds an error code, an error
 * message and a JSON array of ad arrays. Any err_no other than "0" marks the response as an error,
 * and parsing stops before the ad lists are read.
 */
package com.pridefen.ads.response;

import com.pridefen.ads.utils.Logger;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.vo.AdsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdListResponse {
	String errNo;
	String errMsg;
	List<List<AdsVO>> adLists = new ArrayList<List<AdsVO>>();

	public final boolean hasError() {
		// Anything other than the exact string "0" counts as an error, including a missing code.
		return !"0".equals(errNo);
	}

	public static AdListResponse parse(byte jsonStrBuf[], boolean useCache) {
		AdListResponse ret = new AdListResponse();
		JSONObject object;
		try {
			String requestStr = new String(jsonStrBuf);
			Logger.logDebug("AdResponse:::responseDate==" + requestStr);
			object = new JSONObject(requestStr);
			ret.errNo = Utils.optStringHelper(object, "err_no");
			ret.errMsg = Utils.optStringHelper(object, "err_msg");

			if (ret.hasError())
				return ret;

			JSONArray jsonArray = object.optJSONArray("ad_lists");
			if (null != jsonArray) {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					// Elements of "ad_lists" that are not arrays are skipped.
					JSONArray oneAdListJ = jsonArray.optJSONArray(i);
					if (null != oneAdListJ) {
						List<AdsVO> adL = new ArrayList<AdsVO>();
						for (int j = 0; j < oneAdListJ.length(); j++) {
							// A non-object element throws ClassCastException. The inner list then
							// never gets added, and parsing stops.
							JSONObject jsonObject = (JSONObject) oneAdListJ.get(j);
							adL.add(AdResponse.parseAd(jsonObject, useCache));
						}
						ret.adLists.add(adL);
					}
				}
			}
		} catch (Exception e) {
			// The error is only logged. The returned response keeps the err_no already read and
			// the lists completed before the failure.
			Logger.logError(e.getMessage());
		}

		return ret;
	}
}
