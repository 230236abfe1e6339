/*
 * Gathers the parameters of one ad request from an AdRequest and adds the global debug flag and
 * the advertising ID. The advertising ID is read from GpsHelper when the object is created. The
 * other fields are copied from the request in the constructor.
 */
package com.pridefen.ads.response;

import com.pridefen.ads.config.AdConfig;
import com.pridefen.ads.core.AdRequest;
import com.pridefen.ads.core.CTAdsCat;
import com.pridefen.ads.core.CTImageRatioType;
import com.pridefen.ads.core.ClickType;
import com.pridefen.ads.utils.gp.GpsHelper;

import java.util.List;

public final class AdRequestInfo {//所有广告请求参数
	public String channel;// 广告渠道
	public String requestKey;
	public ClickType clickType;
	public CTImageRatioType imageRatioType;// 图片比例
	public CTAdsCat adsCategory;// 广告类别
	public List<String> extras;// 自定义字段
	public boolean debug = false;// 调试标识
	public String advertisingId = GpsHelper.getAdvertisingId();// GA ID
	public AdRequest request;

	public AdRequestInfo(AdRequest request) {
		this.request = request;

		requestKey = request.key;
		debug = AdConfig.debug;
		clickType = request.clickType;
		imageRatioType = request.imageRatioType;
		adsCategory = request.adsCategory;
		extras = request.extras;
		// The request's channel must be non-null, since toString is called on it and a null would
		// throw NullPointerException.
		channel = request.channel.toString();
	}
}
