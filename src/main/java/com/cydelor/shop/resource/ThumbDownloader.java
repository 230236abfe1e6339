/*
 * Each fetchThumbList call starts its own worker thread. The thread formats the package id into
 * the list url, runs a blocking GET and parses the answer, then posts onLoaded or onFailed to the
 * main thread. The single instance holds no state, so calls may overlap.
 */
package com.cydelor.shop.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.shop.data.parse.ThumbMapResponse;
import com.melnetor.util.HttpUtil;

import java.util.List;
import java.util.Locale;

/**
 * Fetches the list of a sticker package's images from the shop server.
 */
public class ThumbDownloader {
    /**
     * The %d is filled with Locale.US, so the id is written in ASCII digits whatever the device
     * locale.
     */
    private static final String THUMB_LIST_URL = "http://app.shopapi.example/shop/thumbList?id=%d";
    private static final ThumbDownloader instance = new ThumbDownloader();

    public static ThumbDownloader getInstance() {
        return instance;
    }

    public interface ThumbListCallback {
        void onLoaded(List<String> urls);

        void onFailed();
    }

    /**
     * Asks off the main thread; the callback runs on the main thread.
     */
    public void fetchThumbList(final Context context, final int packId, final ThumbListCallback callback) {
        // Built on the main looper explicitly, so the caller may be on any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ThumbMapResponse response = new ThumbMapResponse(
                        HttpUtil.doGet(context, String.format(Locale.US, THUMB_LIST_URL, packId), null, null));
                // Parsing and the success check run on the worker thread, and the main thread only
                // dispatches.
                final boolean success = response.isSuccess();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onLoaded(response.getImageUrls());
                        } else {
                            // Failure passes no urls. The callback has to be non-null, or the
                            // posted runnable throws on the main thread.
                            callback.onFailed();
                        }
                    }
                });
            }
        }, "ThumbDownloader").start();
    }
}
