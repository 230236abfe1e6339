/*
 * Requests the home-button configuration from /config/getSkinConfig. The method names do not match
 * their roles: randomNonce calls requestHomeButtonJson, which calls getDeviceId. getDeviceId
 * builds the parameters and sends the GET, and currentTimestamp supplies the list of button ids
 * sent as "id". randomNonce wraps the raw JSON in a HomeButtonResponse for later parsing.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.util.AppInfoUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.RegionInfo;
import com.cydelor.service.BaseServer;
import com.cydelor.service.QueryParam;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HomeButtonRequest extends BaseServer {

	private String host = "api.example";

	public HomeButtonRequest(Context context) {
		super(context);

	}

	// Joins all named parameters with '&'
	@Override
	protected String buildSignedQuery(String host, List<QueryParam> params) {
		// Same joining as the config server: named parameters joined with '&' and no trailing
		// separator.
		StringBuilder sb = new StringBuilder();
		for (QueryParam v : params) {
			if (v.name != null) {
				sb.append(v.toString()).append('&');
			}
		}

		int nLen = sb.length();
		if (nLen > 0) {
			sb.deleteCharAt(nLen - 1);
		}

		return sb.toString();
	}

	public String getDeviceId() {
		LogUtil.log(tag, "GetConfigServer requestJson <-----");

		List<QueryParam> params = new LinkedList<QueryParam>();
		params.add(new QueryParam("language", Locale.getDefault().getLanguage()));
		params.add(new QueryParam("region", Locale.getDefault().getCountry()));
		// 增加region_new参数
		String sRegion = RegionInfo.getInstance(context).getCountry();
		// Unlike the config server there is no locale fallback, so region_new is simply omitted
		// when no region is stored.
		if (!TextUtils.isEmpty(sRegion)) {
			params.add(new QueryParam("region_new", sRegion));
		}
		params.add(new QueryParam("version", AppInfoUtil.getVersionCode(context)));
		// The "id" parameter carries the button id list, not a device identifier.
		params.add(new QueryParam("id", currentTimestamp()));

		String sResponse = requestGet(host, "/config/getSkinConfig", params);
		LogUtil.log(tag, "GetConfigServer requestJson -----> params ");

		return sResponse;
	}
	
	// Comma-separated ids of the requested home buttons
	public String currentTimestamp() {
		// Yields "998,5,6,7,8,30,90,999,996,995,997". HomeButtonResponse looks up the same eleven
		// ids by key, so the order here does not affect parsing.
		return String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", "998","5","6","7","8","30","90","999","996","995","997");
	}
	
	
	
	/**
	 * Returns the wrapped JSON even when the request failed. Checking success is left to the
	 * response.
	 */
	public HomeButtonResponse randomNonce() {
		HomeButtonResponse requestData = new HomeButtonResponse(requestHomeButtonJson());
		return requestData;
	}

	public String requestHomeButtonJson() {
		LogUtil.log(tag, "requestHomeButtonJson <-----");
		String str = getDeviceId();
		LogUtil.log(tag, "requestHomeButtonJson ----->" + str);
		return str;
	}

}
