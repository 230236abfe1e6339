/*
 * Performs one blocking HTTP exchange over HttpURLConnection for a NetworkInfo and writes the
 * response back into that same object. makeRequest checks connectivity and then calls
 * openConnection. openConnection configures the connection from the info and, for POST, writes the
 * body produced by buildRequestBody. makeRequest then reads the status, headers and whole body
 * into the info and closes the connection in its finally block. Callers read the results through
 * getNetworkInfo after makeRequest returns.
 */
package com.dradeza.sdk.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.dradeza.sdk.util.ADLogger;
import com.dradeza.sdk.util.IOUtil;
import com.dradeza.sdk.util.NotProguard;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 发送网络请求的实现类
 */
@NotProguard
public class NetworkRequest {
	private static String tag = "NetworkRequest";
	/**
	 * Timeouts are in milliseconds and only apply if set before makeRequest. NetworkExecutor never
	 * sets them, so its requests use 30 s to connect and 60 s to read.
	 */
	private int connectTimeout = 30 * 1000;
	private int readTimeout = 60 * 1000;
	private NetworkInfo networkInfo;

	public NetworkRequest(NetworkInfo info) {
		this.networkInfo = info;
	}

	public NetworkInfo getNetworkInfo() {
		return this.networkInfo;
	}

	/**
	 * 设置连接超时，毫秒
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * 设置读取超时，毫秒
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * 发送网络请求,并赋值响应数据
	 */
	public void makeRequest(Context context) throws IOException {

		if (this.networkInfo == null) {
			throw new NullPointerException("null NetworkInfo");
		}

		// Returns normally without touching the code, headers or body, so the caller sees success
		// with only respMsg set.
		if (IOUtil.isNetworkUnavailable(context)) {
			networkInfo.setRespMsg("network unavailable");
			return;
		}

		ADLogger.d("make request url : " + this.networkInfo.getUrl());
		HttpURLConnection connection = null;
		try {
			connection = openConnection();

			// For POST, openConnection has already opened the output stream, which connects
			// implicitly, so this call then adds nothing.
			connection.connect();

			// read response code
			int responseCode = connection.getResponseCode();
			networkInfo.setResponseCode(responseCode);
			String responseMessage = connection.getResponseMessage();
			networkInfo.setRespMsg(responseMessage);
			long length = connection.getContentLength();
			networkInfo.setContentLength(length);

			// save response headers
			if (connection.getHeaderFields() != null) {
				networkInfo.setRespHeaders(connection.getHeaderFields());
			}

			InputStream in;
			// getInputStream throws for HTTP error statuses such as 404 or 500. The error stream
			// then supplies the body, so error responses are still captured. The request fails
			// with IOException only when neither stream exists.
			try {
				in = connection.getInputStream();
			} catch (IOException e) {
				in = connection.getErrorStream();
				if (in == null) {
					throw new IOException("Can't open error stream: " + e.getMessage());
				}
			}

			// read the whole response body
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole body is buffered in memory, whatever contentLength says.
			BufferedInputStream bufIn = new BufferedInputStream(in);
			IOUtil.copy(bufIn, baos);
			bufIn.close();

			baos.flush();
			baos.close();
			byte[] bs = baos.toByteArray();
			networkInfo.setRespBody(bs);

		} finally {
			IOUtil.close(connection);
		}
	}

	private HttpURLConnection openConnection() throws IOException {
		URL mUrl = this.networkInfo.getUrl();
		if (mUrl == null) {
			throw new NullPointerException("null URL");
		}
		HttpURLConnection mConnection = (HttpURLConnection) mUrl.openConnection();
		if (mConnection == null) {
			throw new NullPointerException("null HttpURLConnection");
		}

		mConnection.setConnectTimeout(connectTimeout);
		mConnection.setReadTimeout(readTimeout);
		// Redirects are not followed, so a 3xx comes back with its own code and body rather than
		// the target's.
		mConnection.setUseCaches(false);
		mConnection.setRequestMethod(networkInfo.getReqType());
		mConnection.setInstanceFollowRedirects(false);

		if (networkInfo.getReqHeaders() != null && networkInfo.getReqHeaders().size() > 0) {
			for (String key : networkInfo.getReqHeaders().keySet()) {
				if (!TextUtils.isEmpty(key)) {
					String value = networkInfo.getReqHeaders().get(key);
					if (!TextUtils.isEmpty(value)) {
						mConnection.setRequestProperty(key, value);
					}
				}
			}
		}

		// Only the exact string "POST" sends a body. The body is written here, before makeRequest
		// reads the response, and is also stored as reqContent.
		mConnection.setDoInput(true);
		// write params
		if (networkInfo.getReqType().equals("POST")) {
			mConnection.setDoOutput(true);
			byte[] content = buildRequestBody();
			if (content != null) {
				networkInfo.setReqContent(content);

				OutputStream outputStream = mConnection.getOutputStream();
				outputStream.write(content);
				outputStream.flush();
				outputStream.close();
			}
		}
		return mConnection;
	}

	private byte[] buildRequestBody() {
		byte[] body = null;

		// 构建 post data
		switch (networkInfo.getContentType()) {
		// The case labels must match the whole Content-Type. A value with parameters, such as
		// "application/json; charset=utf-8", falls to the default and sends reqContent.
		case "application/json":
			// Each param becomes a string member of one JSON object.
			JSONObject jsonObject = new JSONObject(networkInfo.getReqParams());
			body = jsonObject.toString().getBytes();
			break;
		case "application/x-www-form-urlencoded":
			// Pairs are joined with '&' in map iteration order, with each key and value
			// URL-encoded as UTF-8.
			StringBuilder strBuilder = new StringBuilder();
			for (String key : networkInfo.getReqParams().keySet()) {
				String value = networkInfo.getReqParams().get(key);
				if (strBuilder.length() > 0) {
					strBuilder.append("&");
				}
				try {
					strBuilder.append(URLEncoder.encode(key, "UTF-8"));
					strBuilder.append("=");
					strBuilder.append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					ADLogger.d(e.toString());
				}
			}
			body = strBuilder.toString().getBytes();
			break;

		// reqContent may be null, in which case openConnection writes nothing.
		case "application/octet-stream":
		default:
			body = networkInfo.getReqContent();
			break;
		}
		return body;
	}
}
