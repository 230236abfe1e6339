/*
 * Fetches an image over HTTP and decodes it with a sample size based on its pixel count, and also
 * checks whether a network connection is up. downloadBitmap buffers the whole body in memory and
 * rejects a body whose length differs from the declared Content-Length. It then decodes twice:
 * once for the image bounds only and once for the pixels. It returns null on a non-2xx status, an
 * I/O failure or a length mismatch, and closes the stream and connection in every case.
 */
package com.cydelor.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.cydelor.common.network.ApiClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapDownloader {
    /**
     * The caller's Options are changed: inSampleSize is overwritten and inJustDecodeBounds is left
     * false, and outWidth and outHeight hold the image size afterward.
     */
    public static Bitmap downloadBitmap(String url, Options options) {
        AdLog.logVerbose("decodeBitmapHttp :%s", url);
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream byteOutStream;
        try {
            URL resUrl = new URL(ApiClient.serverUrl(url));
            // Wrapped by Firebase Performance so the request shows up in its network monitoring.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(resUrl.openConnection());
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            AdLog.logVerbose("ResponseCode = %d", responseCode);
            // Integer division accepts any code from 200 to 299; e.g. 204/100 is 2, while 304/100
            // is 3, so that case falls through to the final null.
            if (responseCode / 100 == 2) {
                is = connection.getInputStream();
                int contentLength = connection.getContentLength();
                int readLen;
                int totalRead = 0;
                byte[] buffer = new byte[2048];
                byteOutStream = new ByteArrayOutputStream();
                while ((readLen = is.read(buffer)) != -1) {
                    byteOutStream.write(buffer, 0, readLen);
                    totalRead += readLen;
                }
                // getContentLength returns -1 when the length is unknown, and then any body is
                // accepted; otherwise a short read, e.g. 1500 of 2048 bytes, is treated as
                // truncated.
                if (contentLength < 0 || totalRead == contentLength) {
                    byte[] byteArray = byteOutStream.toByteArray();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    // The sample size is computed from the height times width found by the
                    // bounds-only pass.
                    options.inSampleSize = AppUtils.computeSampleSize(options.outHeight * options.outWidth);
                    options.inJustDecodeBounds = false;
                    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                } else {
                    return null;
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Returns true only when an active network exists and reports both connected and state
     * CONNECTED; a missing ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected() && networkInfo.getState() == State.CONNECTED;
            }
        }
        return false;
    }
}
