// Stand-in for the Cloudmobi SDK's HTTP helper: a GET through OkHttp whose answer or failure goes
// to the listener on OkHttp's thread.
package com.pridefen.ads.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequester {
    public interface Listener {
        void onGetDataSucceed(byte[] data);

        void onGetDataFailed(String msg);
    }

    private static final OkHttpClient client = new OkHttpClient();

    public static void executeAsync(String url, final Listener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onGetDataFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) listener.onGetDataSucceed(response.body().bytes());
                    else listener.onGetDataFailed("HTTP " + response.code());
                } finally {
                    response.close();
                }
            }
        });
    }
}
