/*
 * Builds and sends the GET request for /config/getConfig to the fixed host, with language, region,
 * version and an id that subclasses provide through getDeviceId. buildSignedQuery overrides the
 * base query builder and joins the parameters without adding anything else, so the base requestGet
 * sends exactly these parameters.
 */
package com.cydelor.service.config;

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

public abstract class BaseConfigServer extends BaseServer {

	private String host = "api.example";

	public BaseConfigServer(Context context) {
		super(context);
	}

	// Joins all named parameters with '&'
	@Override
	protected String buildSignedQuery(String host, List<QueryParam> params) {
		StringBuilder sb = new StringBuilder();
		// Parameters with a null name are dropped, and each kept one is written by its toString.
		for (QueryParam v : params) {
			if (v.name != null) {
				sb.append(v.toString()).append('&');
			}
		}

		int nLen = sb.length();
		// Removes the trailing '&' left by the loop, so [a, b] gives "a&b" rather than "a&b&".
		// With no named parameters the result is "".
		if (nLen > 0) {
			sb.deleteCharAt(nLen - 1);
		}

		return sb.toString();
	}

	public String currentTimestamp() {
		LogUtil.log(tag, "GetConfigServer requestJson <-----");

		List<QueryParam> params = new LinkedList<QueryParam>();
		params.add(new QueryParam("language", Locale.getDefault().getLanguage()));
		params.add(new QueryParam("region", Locale.getDefault().getCountry()));
		// 增加region_new参数
		String sRegion = RegionInfo.getInstance(context).getCountry();
		// region_new comes from the stored region when one exists. Otherwise the locale country is
		// sent only when the version code is 10000 or higher, so older versions omit the
		// parameter.
		if (!TextUtils.isEmpty(sRegion)) {
			params.add(new QueryParam("region_new", sRegion));
		} else if (AppInfoUtil.getVersionCode(context) >= 10000) {
			params.add(new QueryParam("region_new", Locale.getDefault().getCountry()));
		}
		params.add(new QueryParam("version", AppInfoUtil.getVersionCode(context)));
		params.add(new QueryParam("id", getDeviceId()));

		String sResponse = requestGet(host, "/config/getConfig", params);
		LogUtil.log(tag, "GetConfigServer requestJson ----->");
		return sResponse;
	}

	public abstract String getDeviceId();
}
