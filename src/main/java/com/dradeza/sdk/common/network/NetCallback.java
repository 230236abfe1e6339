/*
 * Receives the outcome of a request: the filled-in NetworkInfo on a response, or that info plus
 * the exception on failure.
 */
package com.dradeza.sdk.common.network;

import com.dradeza.sdk.util.NotProguard;

@NotProguard
public interface NetCallback {
	void onResp(NetworkInfo netinfo);

	void onFail(NetworkInfo netinfo, Exception e);
}
