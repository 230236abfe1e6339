/*
 * Static helpers for the ad code: package metadata lookups, loading and saving the ad
 * configuration JSON, and a connectivity check. They also cover per-slot show-frequency limits and
 * bitmap decoding scaled to roughly 1024 × 1024 pixels. The configuration comes from the bundled
 * "AdConfig.json" asset or from the "AdConfig" preferences that saveAdConfig writes.
 * hasReachedShowLimit and recordShow share counters in the "share_data" preferences, keyed by slot
 * index and unit type, so both must receive the same index and unit.
 */
package com.cydelor.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.WindowManager;

import com.cydelor.ad.AdItemCache;
import com.cydelor.ad.server.AdItem;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppUtils {
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Any Throwable from close() is swallowed, not only IOException.
                c.close();
            } catch (Throwable e) {
                // Do nothing
            }
        }
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Falls back to the current time when the lookup fails, so callers always get a timestamp.
     */
    public static long getFirstInstallTime(Context context) {
        long firstInstallTime = 0L;
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            AdLog.logTimestamp("app install time : %s ", info.firstInstallTime);
            firstInstallTime = info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            firstInstallTime = System.currentTimeMillis();
        }
        return firstInstallTime;
    }

    /**
     * This method, loadCachedAdConfig and saveAdConfig all lock AppUtils.class, so config reads
     * and writes never interleave.
     */
    public static synchronized AdItemCache loadAdConfigFromAssets(Context context) {
        InputStream stream = null;
        InputStreamReader reader = null;
        try {
            stream = context.getAssets().open("AdConfig.json");
            reader = new InputStreamReader(stream);
            char[] buf = new char[512];
            int len = 0;
            StringBuilder builder = new StringBuilder();
            // Reads in 512-char chunks until read() returns -1; an empty asset leaves the builder
            // empty and the method returns null.
            while ((len = reader.read(buf)) > 0) {
                builder.append(buf, 0, len);
            }

            if (!TextUtils.isEmpty(builder.toString())){
                // The second argument is 2 here, against 1 for the preferences copy in
                // loadCachedAdConfig.
                return new AdItemCache(builder.toString(), 2);
            }else {
                return null;
            }

        } catch (IOException e) {
            // A missing asset or a read error yields null, and the finally block closes the reader
            // and the stream in either case.
            e.printStackTrace();
            return null;
        } finally {
            AppUtils.closeQuietly(reader);
            AppUtils.closeQuietly(stream);
        }
    }

    public static synchronized AdItemCache loadCachedAdConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AdConfig", Context.MODE_PRIVATE);
        // A missing or empty "json" entry returns null.
        String config = sp.getString("json", null);
        if (!TextUtils.isEmpty(config)) {
            return new AdItemCache(config, 1);
        }
        return null;
    }

    public static synchronized void saveAdConfig(Context context, String config) {
        // A null or empty config is ignored, so it never replaces a previously saved one.
        if (!TextUtils.isEmpty(config)) {
            SharedPreferences sp = context.getSharedPreferences("AdConfig", Context.MODE_PRIVATE);
            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the new value for the next loadCachedAdConfig.
            sp.edit().putString("json", config).apply();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // Returns true as soon as any reported network is CONNECTED; any exception counts
                // as disconnected.
                NetworkInfo[] infos = connectivity.getAllNetworkInfo();
                if (infos != null) {
                    for (int i = 0; i < infos.length; i++) {
                        if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * A unit with unitNum or unitTime of 0 has no limit. unitTime is in hours: with unitNum 3 and
     * unitTime 24, a third show recorded 10 hours after the first makes this true until 24 hours
     * have passed since that first show.
     */
    public static boolean hasReachedShowLimit(Context context, int index, AdItem.AdInfo unit) {
        if (unit == null || unit.unitNum == 0 || unit.unitTime == 0) {
            return false;
        }
        int num = unit.unitNum;
        long time = unit.unitTime;
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // With no first show recorded, the default is now, so elapsed time is 0 and the count
        // defaults to 0; that returns false for any positive unitNum.
        long firstShow = sp.getLong("first_show_in_" + index + "_" + unit.type, System.currentTimeMillis());

        if (((System.currentTimeMillis() - firstShow) < time * 3600000L)) {
            int showCount = sp.getInt("show_count_in_" + index + "_" + unit.type, 0);
            return showCount >= num;
        } else {
            return false;
        }
    }

    /**
     * The first show, or any show more than unitTime hours after the window's first show, starts a
     * new window with count 1; any other show increments the count.
     */
    public static void recordShow(Context context, int index, AdItem.AdInfo unit) {
        if (unit == null || unit.unitNum == 0 || unit.unitTime == 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.contains("first_show_in_" + index + "_" + unit.type)) {
            editor.putLong("first_show_in_" + index + "_" + unit.type, System.currentTimeMillis());
            editor.putInt("show_count_in_" + index + "_" + unit.type, 1);
        } else {
            long firstShow = sp.getLong("first_show_in_" + index + "_" + unit.type, System.currentTimeMillis());
            int showCount = sp.getInt("show_count_in_" + index + "_" + unit.type, 0);
            if ((System.currentTimeMillis() - firstShow) > unit.unitTime * 3600000L) {
                editor.putLong("first_show_in_" + index + "_" + unit.type, System.currentTimeMillis());
                showCount = 1;
            } else {
                showCount++;
            }
            editor.putInt("show_count_in_" + index + "_" + unit.type, showCount);
        }
        editor.apply();
    }


    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display.
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Reads the dimensions first without decoding pixels, then decodes using a sample size chosen
     * from the pixel count.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        Rect rect = getImageBounds(path);
        int size = rect.width() * rect.height();

        int inSampleSize = computeSampleSize(size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A bitmap decoded in another config is replaced by a mutable ARGB_8888 copy and the
        // original is recycled; a failed decode returns null.
        if (bitmap != null && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap newBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = newBmp;
        }
        return bitmap;
    }

    /**
     * Only the bounds are decoded; left and top stay 0, so width() and height() equal the image
     * size.
     */
    public static Rect getImageBounds(String path) {
        Rect rect = new Rect();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        rect.right = options.outWidth;
        rect.bottom = options.outHeight;
        return rect;
    }

    /**
     * Finds the smallest integer s with size/s/s at most 1048576, using integer division. For
     * 4000×3000 = 12,000,000, s=3 gives 1,333,333 and s=4 gives 750,000, so the result is 4.
     * Non-positive sizes return 1.
     */
    public static int computeSampleSize(int size) {
        int base = 1024 * 1024;
        int sampleSize = 1;
        if (size > 0) {
            while (size / sampleSize / sampleSize > base) {
                sampleSize++;
            }
        }
        return sampleSize;
    }
}
