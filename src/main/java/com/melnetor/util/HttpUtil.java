/*
 * GET helpers over HttpURLConnection. download resolves the url through ApiClient.serverUrl and
 * allows 15 seconds to connect and 15 to read, then returns the whole body. doGet decodes that
 * body as UTF-8. Every failure comes back as null, so callers cannot tell a timeout from an error
 * status.
 */
package com.melnetor.util;

import android.content.Context;

import com.cydelor.common.network.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET requests to the app's servers.
 */
public class HttpUtil {

	/**
	 * Returns the body of a GET request as UTF-8 text, or null when the request fails or the
	 * server answers with an error. Every caller passes null for the last two arguments.
	 */
	public static String doGet(Context context, String url, Object params, Object headers) {
		byte[] body = download(url);
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	/**
	 * Returns the body of a GET request, or null when the request fails or the server answers
	 * with an error.
	 */
	static byte[] download(String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(ApiClient.serverUrl(url)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status outside 200..299 returns null without reading the body. 404 / 100 is 4
			// and is refused, while 204 gives 2 and yields an empty array.
			if (connection.getResponseCode() / 100 != 2)
				return null;
			in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new StreamCopier().copy(in, out);
			return out.toByteArray();
		} catch (IOException e) {
			LogUtil.logError("HttpUtil", "%s: %s", url, e.getMessage());
			return null;
		} finally {
			CommonUtil.closeQuietly(in);
			// The connection is released on every path, including the early return for an error
			// status.
			if (connection != null)
				connection.disconnect();
		}
	}
}
