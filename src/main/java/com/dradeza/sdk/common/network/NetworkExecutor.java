/*
 * Runs a request described by a NetworkInfo off the caller's thread and reports the outcome
 * through a NetCallback. One shared instance hands each call a Runnable to LoadExecutor. That
 * Runnable wraps the info in a new NetworkRequest, logs the request, performs it, logs the
 * response and then calls back.
 */
package com.dradeza.sdk.common.network;

import android.content.Context;

import com.dradeza.sdk.shell.LoadExecutor;
import com.dradeza.sdk.util.ADLogger;
import com.dradeza.sdk.util.NotProguard;

import java.io.IOException;

/**
 * 发起网络请求的管理类
 */
@NotProguard
public class NetworkExecutor {
	private static final NetworkExecutor instance = new NetworkExecutor();

	private NetworkExecutor() {
	}

	public static NetworkExecutor getInstance() {
		return instance;
	}

	/**
	 * The callback runs on the LoadExecutor thread. onResp also fires when makeRequest returns
	 * early for lack of network, leaving no body and respMsg "network unavailable".
	 */
	public void doNetRequest(final Context context, final NetworkInfo info, final NetCallback callback) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				NetworkRequest request = new NetworkRequest(info);
				ADLogger.d(request.getNetworkInfo().getReqInfo());
				try {
					request.makeRequest(context);
					ADLogger.d(request.getNetworkInfo().getRespInfo());
					if (callback != null) {
						callback.onResp(request.getNetworkInfo());
					}
				} catch (IOException e) {
					ADLogger.d("request error", e);
					ADLogger.d(request.getNetworkInfo().getRespInfo());
					if (callback != null) {
						callback.onFail(request.getNetworkInfo(), e);
					}
				}
			}
		};

		// If scheduling throws, onFail receives the original info with its response fields still
		// unset.
		try {
			LoadExecutor.execute(runnable);
		} catch (Exception e) {
			if (callback != null) {
				callback.onFail(info, e);
			}
		}
	}

}
