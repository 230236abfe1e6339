/*
 * Subclasses supply the signed query; requestGet joins host, path and query into a plain-HTTP URL
 * and fetches it through HttpUtil.
 */
package com.cydelor.service;

import android.content.Context;

import com.melnetor.util.HttpUtil;

import java.util.List;

/**
 * Blocking GET requests to the app's config servers; subclasses build the query.
 */
public abstract class BaseServer {
	protected Context context;
	/**
	 * Takes the simple name of the runtime subclass, not of BaseServer.
	 */
	protected String tag = getClass().getSimpleName();

	public BaseServer(Context context) {
		this.context = context;
	}

	protected abstract String buildSignedQuery(String host, List<QueryParam> params);

	/**
	 * The body of http://host + path + "?" + the query, or null when the request fails.
	 */
	protected String requestGet(String host, String path, List<QueryParam> params) {
		// path follows host directly, so it must start with "/"; nothing here encodes the query,
		// so buildSignedQuery must return encoded text.
		return HttpUtil.doGet(context, "http://" + host + path + "?" + buildSignedQuery(host, params), null, null);
	}
}
