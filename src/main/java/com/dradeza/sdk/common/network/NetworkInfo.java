/*
 * Holds one HTTP request and, once NetworkRequest has run, its response. The constructor is
 * private, so objects come only from the two static builders. buildGetInfo folds the parameters
 * into the URL query. buildPostInfo encodes them in place and picks a Content-Type, which
 * NetworkRequest later uses to choose how the body is built. NetworkRequest fills the response
 * fields through the setters, and getReqInfo and getRespInfo render each half as JSON for logging.
 */
package com.dradeza.sdk.common.network;

import android.text.TextUtils;

import com.dradeza.sdk.util.ADLogger;
import com.dradeza.sdk.util.NotProguard;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@NotProguard
public class NetworkInfo {
	// 请求
	private URL url;
	private String reqType;
	private Map<String, String> reqHeaders;
	// request params: url query for GET, body source for POST
	private Map<String, String> reqParams;
	// post data :
	// Content-Type 为 application/x-www-form-urlencoded 时，为 url query 字符串，自动填充进来
	// Content-Type 为 application/octet-stream 时，为自定义的数据
	private byte[] reqContent;
	// 响应
	private byte[] respBody;
	/**
	 * Stays 0 if no connection was made, for example when the network was unavailable.
	 */
	private int responseCode;
	private Map<String, List<String>> respHeaders;
	/**
	 * Taken from HttpURLConnection.getContentLength, which gives -1 when the length is unknown.
	 */
	private long contentLength;
	private String contentType;
	private String respMsg;

	private NetworkInfo(URL url, String reqType, Map<String, String> requestProperty, Map<String, String> params) {
		this.url = url;
		this.reqType = reqType;
		this.reqHeaders = requestProperty;
		this.reqParams = params;
	}

	/**
	 * reqParams keeps the unencoded map; only the URL carries the encoded pairs.
	 */
	public static NetworkInfo buildGetInfo(String url, Map<String, String> requestProperty, Map<String, String> params)
			throws MalformedURLException, UnsupportedEncodingException {
		URL realUrl = buildUrl(url, params);

		NetworkInfo networkInfo = new NetworkInfo(realUrl, "GET", requestProperty, params);
		return networkInfo;
	}

	private static URL buildUrl(String baseUrl, Map<String, String> params) throws MalformedURLException, UnsupportedEncodingException {
		StringBuilder strBuild = new StringBuilder();

		if (params != null) {
			Set<String> keys = params.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (!TextUtils.isEmpty(key)) {
					String value = params.get(key);
					if (!TextUtils.isEmpty(value)) {
						if (strBuild.length() > 0) {
							strBuild.append("&");
						} else {
							if (baseUrl.contains("&")) {
								strBuild.append("&");
							} else if (baseUrl.contains("?") && baseUrl.indexOf('?') != baseUrl.length() - 1) {
								strBuild.append("&");
							}
						}

						String encodeKey = URLEncoder.encode(key, "UTF-8");
						String encodeValue = URLEncoder.encode(value, "UTF-8");
						strBuild.append(encodeKey).append('=').append(encodeValue);
					}
				}
			}
		}

		// A '?' is added only when at least one pair was written, so null or empty params leave
		// baseUrl as it is.
		if (!baseUrl.contains("?") && strBuild.length() > 0) {
			strBuild.insert(0, '?');
		}

		strBuild.insert(0, baseUrl);

		URL url = new URL(strBuild.toString());
		return url;
	}

	/**
	 * Changes the caller's params map in place: each value is replaced by its UTF-8 URL-encoded
	 * form, and entries with an empty key or value are removed. Callers should not expect the map
	 * to hold the original values afterwards.
	 */
	public static NetworkInfo buildPostInfo(String url, Map<String, String> requestProperty, Map<String, String> params)
			throws MalformedURLException, UnsupportedEncodingException {

		if (params != null) {
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
					entry.setValue(URLEncoder.encode(value, "UTF-8"));
				} else {
					iterator.remove();
				}
			}
		}

		NetworkInfo networkInfo = new NetworkInfo(new URL(url), "POST", requestProperty, params);

		// requestProperty must be non-null here. Without a Content-Type header the type falls back
		// to octet-stream, for which NetworkRequest sends only the bytes given to setReqContent.
		if (requestProperty.containsKey("Content-Type")) {
			networkInfo.setContentType(requestProperty.get("Content-Type"));
		} else {
			networkInfo.setContentType("application/octet-stream");
		}

		return networkInfo;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getReqType() {
		return reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public byte[] getRespBody() {
		return respBody;
	}

	public void setRespBody(byte[] respBody) {
		this.respBody = respBody;
	}

	public Map<String, String> getReqHeaders() {
		return reqHeaders;
	}

	public void setReqHeaders(Map<String, String> reqHeaders) {
		this.reqHeaders = reqHeaders;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Map<String, List<String>> getRespHeaders() {
		return respHeaders;
	}

	public void setRespHeaders(Map<String, List<String>> respHeaders) {
		this.respHeaders = respHeaders;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public Map<String, String> getReqParams() {
		return reqParams;
	}

	public void setReqParams(Map<String, String> reqParams) {
		this.reqParams = reqParams;
	}

	public byte[] getReqContent() {
		return reqContent;
	}

	public void setReqContent(byte[] reqContent) {
		this.reqContent = reqContent;
	}

	public String getRespMsg() {
		// Returns a single space instead of null or empty, so callers need no null check;
		// getRespInfo reads the raw field instead.
		return TextUtils.isEmpty(respMsg) ? " " : respMsg;
	}

	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}

	public String getReqInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so a missing url, reqHeaders or
			// reqParams is left out rather than written as null.
			if (url == null) {
				jsonObject.put("url", null);
			} else {
				jsonObject.put("url", url.toString());
			}
			jsonObject.put("reqType", reqType);
			if (reqHeaders == null) {
				jsonObject.put("reqHeaders", null);
			} else {
				jsonObject.put("reqHeaders", reqHeaders.toString());
			}

			if (reqParams == null) {
				jsonObject.put("reqParams", null);
			} else {
				jsonObject.put("reqParams", reqParams.toString());
			}

			return jsonObject.toString();
		} catch (JSONException e) {
			ADLogger.d("getReqInfo error", e);
			// On a JSON error, returns a single-quoted error string meant only for the log.
			return String.format("{'error':'%s'}", e.getMessage());
		}
	}

	public String getRespInfo() {
		JSONObject jsonObject = new JSONObject();
		try {

			// Code and length are stored as strings; a null respMsg drops that key for the same
			// reason as in getReqInfo.
			jsonObject.put("responseCode", Integer.toString(responseCode));
			if (respHeaders == null) {
				jsonObject.put("respHeaders", null);
			} else {
				jsonObject.put("respHeaders", respHeaders.toString());
			}
			jsonObject.put("respMsg", respMsg);
			jsonObject.put("contentLength", Long.toString(contentLength));
			return jsonObject.toString();
		} catch (JSONException e) {
			ADLogger.d("getRespInfo error", e);
			return String.format("{'error':'%s'}", e.getMessage());
		}
	}
}
