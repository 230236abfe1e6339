/*
 * Parses the home-button JSON and returns copies of the buttons. A "status" of "SUCCESS" sets
 * returnCode to 0. For each id in buttonIds, the entry under data[id] becomes a full item when its
 * type is "1", taking its fields from the nested data. Any other type becomes a placeholder with
 * only homeStatus and type "0".
 */
package com.cydelor.service.homebutton;

import com.cydelor.shop.data.parse.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeButtonResponse extends BaseResponse {
	private List<HomeButtonItem> buttons = new ArrayList<HomeButtonItem>();
	/**
	 * Sets which entries are read and in what order the buttons come out.
	 */
	private String[] buttonIds = new String[] { "998", "5", "6", "7", "8","995","30","90","997","999","996" };

	protected HomeButtonResponse(String json) {
		super(json);
	}

	public HomeButtonItem[] copyButtons() {
		// Returns null, not an empty array, when parsing yields no buttons.
		parse();
		HomeButtonItem[] btns = null;
		if (buttons != null && buttons.size() > 0) {
			btns = new HomeButtonItem[buttons.size()];
			for (int i = 0; i < buttons.size(); i++) {
				btns[i] = new HomeButtonItem();
				btns[i].thumbUrl = buttons.get(i).thumbUrl;
				btns[i].text = buttons.get(i).text;
				btns[i].type = buttons.get(i).type;
				btns[i].homeStatus=buttons.get(i).homeStatus;
				btns[i].destUrl = buttons.get(i).destUrl;
			}
		}
		return btns;
	}

	@Override
	protected void parse() {
		// A non-success status returns before parsed is set, so parse runs again on later calls. A
		// JSONException still sets parsed, keeping any buttons added before it.
		if (!parsed && json != null) {
			try {
				JSONObject object = new JSONObject(json);
				if (object.getString("status").equals("SUCCESS"))
					returnCode = 0;
				else
					returnCode = 1;
				if (returnCode != 0)
					return;
				if (object.has("data")) {
					JSONObject obj = object.getJSONObject("data");
					for (int i = 0; i < buttonIds.length; i++) {
						// A missing id throws here, which stops the loop with only the earlier ids
						// added.
						JSONObject subObject = obj.getJSONObject(buttonIds[i]);
						if (subObject.getString("type").equals("1")) {
							JSONObject item = subObject.getJSONObject("data");
							HomeButtonItem button = new HomeButtonItem(item,
									buttonIds[i]);
							buttons.add(button);
						} else {
							HomeButtonItem button = new HomeButtonItem();
							button.homeStatus = buttonIds[i];
							button.type = "0";
							buttons.add(button);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			parsed = true;
		}
	}
}
