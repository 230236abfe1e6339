/*
 * Lazily builds one Retrofit-backed FeedbackApi with a Gson converter and hands the same instance
 * to every caller. Callers use it to post multipart feedback parts.
 */
package com.cydelor.service.feedback;

import com.cydelor.common.network.ApiClient;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class FeedbackApiClient {
	private static FeedbackApi api;

	public static FeedbackApi getApi() {
		// The null check and the build both happen under the class lock, so concurrent first calls
		// create only one client.
		synchronized (FeedbackApiClient.class) {
			if (api == null) {
				synchronized (FeedbackApiClient.class) {
					api = new Retrofit.Builder().baseUrl(ApiClient.serverUrl("http://api.example/"))
							.addConverterFactory(GsonConverterFactory.create()).build().create(FeedbackApi.class);
				}
			}
		}
		return api;
	}

	/**
	 * Feedback API
	 */
	public interface FeedbackApi {
		/**
		 * Sends the given parts as a multipart POST to "feedback", and Gson converts the reply to
		 * a plain Object.
		 */
		@Multipart
		@POST("feedback")
		public Call<Object> uploadFeedback(@Part List<MultipartBody.Part> file);
	}
}
