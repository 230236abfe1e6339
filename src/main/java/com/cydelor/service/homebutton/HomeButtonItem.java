/*
 * Home-screen button item that fills the shared button fields from JSON, mapping imageUrl to
 * thumbUrl and link to destUrl.
 */
package com.cydelor.service.homebutton;

import com.cydelor.service.BaseButtonInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeButtonItem extends BaseButtonInfo {

	protected HomeButtonItem(JSONObject jsObj, String homeStatus)
			throws JSONException {
		super(jsObj);
		// The assignment runs after super returns, so the given id replaces any homeStatus set
		// during the super constructor.
		this.homeStatus = homeStatus;
	}

	public HomeButtonItem() {
	}

	@Override
	protected void parseExtra() throws JSONException {
		if (obj.has("home_status")) {
			homeStatus = obj.getString("home_status");
		}
		if (obj.has("imageUrl")) {
			thumbUrl = obj.getString("imageUrl");
		}

		if (obj.has("text")) {
			text = obj.getString("text");
		}
		if (obj.has("type")) {
			type = obj.getString("type");
		}
		if (obj.has("link")) {
			destUrl = obj.getString("link");
		}

	}

}
