/*
 * Static helpers: a network check, a stream copy handed to StreamCopier, a disconnect that accepts
 * null, and a file write that logs instead of throwing.
 */
package com.dradeza.sdk.util;

import android.content.Context;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.StreamCopier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Stream, file and connection helpers.
 */
public class IOUtil {

    /**
     * True when there is no connected active network.
     */
    public static boolean isNetworkUnavailable(Context context) {
        return !CommonUtil.isNetworkAvailable(context);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        new StreamCopier().copy(in, out);
    }

    public static void close(HttpURLConnection connection) {
        // Null is accepted, so callers can close in a finally even when no connection was opened.
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Writes the bytes over the file; a failure is logged, not thrown.
     */
    public static void writeToFile(byte[] data, File file) {
        FileOutputStream out = null;
        try {
            // Without append, an existing file is cut to zero length before the bytes are written.
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            ADLogger.d("write file error", e);
        } finally {
            if (out != null) {
                // A close failure is caught and logged on its own, so it doesn't escape from the
                // finally.
                try {
                    out.close();
                } catch (IOException e) {
                    ADLogger.d("close file error", e);
                }
            }
        }
    }
}
