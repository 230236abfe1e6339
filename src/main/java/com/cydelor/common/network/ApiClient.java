/*
 * Keeps process-wide settings that buildRetrofit reads at build time, so they must be set first,
 * and later changes leave earlier Retrofit instances as they were. Every build gets a fresh OkHttp
 * client, posts callbacks to the main looper and maps JSON with Gson. serverUrl can redirect the
 * base URL's host through a system property.
 */
package com.cydelor.common.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services with a Gson converter for the app's servers.
 */
public class ApiClient {
    private static String baseUrl;
    /**
     * Used when setTimeout is never called; in OkHttp a value of zero means no timeout at all.
     */
    private static int timeoutSeconds = 10;
    /**
     * Answers reach their callbacks on the main thread, as Retrofit hands them over on Android;
     * Retrofit does so only where it recognises the Android runtime.
     */
    private static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            // A new Handler per call is enough, because every one of them posts to the same main
            // looper queue.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Connect, read and write timeout, in seconds.
     */
    public static void setTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    /**
     * A new Retrofit with the base url and timeout set last.
     */
    public static Retrofit buildRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        // Retrofit rejects a base URL that does not end in a slash, so baseUrl needs one, and
        // serverUrl keeps the path that carries it.
        return new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                .client(client)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The system property "selfie.server" (e.g. http://127.0.0.1:8765), when set, replaces the
     * scheme, host and port of a server url; without it, or for a url without a scheme, the url is
     * returned unchanged.
     */
    public static String serverUrl(String url) {
        // The url is parsed first because HttpUrl.get throws on text it cannot parse, while parse
        // returns null.
        HttpUrl server = HttpUrl.parse(System.getProperty("selfie.server", ""));
        if (server == null || HttpUrl.parse(url) == null) {
            return url;
        }
        // Path and query stay the same. port() gives the scheme's default when the property names
        // no port, so the result always has an explicit effective port.
        return HttpUrl.get(url).newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }
}
