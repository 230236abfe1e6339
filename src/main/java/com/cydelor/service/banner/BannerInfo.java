/*
 * Fills the shared button fields from a banner JSON object, mapping icon to thumbUrl, url to
 * destUrl, and copying text and status.
 */
package com.cydelor.service.banner;

import com.cydelor.service.BaseButtonInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo extends BaseButtonInfo {
	public BannerInfo(JSONObject jsObj) throws JSONException {
		super(jsObj);
	}

	public BannerInfo() {

	}

	@Override
	protected void parseExtra() throws JSONException {
		// Each key is read only when present, so a missing key leaves that field as it was.
		if (obj.has("icon")) {
			thumbUrl = obj.getString("icon");
		}
		if (obj.has("url")) {
			destUrl = obj.getString("url");
		}
		if (obj.has("text")) {
			text = obj.getString("text");
		}
		if (obj.has("status")) {
			status = obj.getInt("status");
		}
	}
}
