/*
 * Initializes the SDK. init first stores the app key in the "core" shared preferences. An empty
 * key is then reported to the callback on the main thread. Otherwise context, key and callback go
 * to an implementation class resolved at runtime through ShellLoader. getAppKey reads the stored
 * key back and returns "" when none was saved. runOnUiThread posts work to the main looper, and
 * the listener wrappers deliver their callbacks through it. Any throwable from the reflective
 * steps reaches the caller of init unchecked.
 */
package com.dradeza.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dex.shell.ShellLoader;
import com.dradeza.sdk.util.ADLogger;
import com.dradeza.sdk.util.NotProguard;

/**
 * 初始化
 *
 */
@NotProguard
public class AdtAds {


    /**
     * 初始化广告
     *
     * @param context  context
     * @param appKey   appKey
     * @param callback 初始化回调
     */
    public static void init(final Context context, String appKey, final Callback callback) {
        try {
            // The key is saved before it is checked, so an empty key still overwrites any key
            // stored earlier.
            saveAppKey(context, appKey);
            if (TextUtils.isEmpty(appKey)) {
                if (callback != null) {
                    // Posting instead of calling directly means onError runs on the main thread
                    // after init has returned, even when init was called on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("empty appKey");
                        }
                    });
                } else {
                    Log.d("error", "empty appKey");
                }
            } else {
                // 实现类由壳在运行时加载，通过反射调用；反射异常时抛出其原因
                Object instance;
                try {
                    // A static no-argument method on the resolved class is called first, and its
                    // result becomes the receiver of the second call below.
                    instance = ((Class<?>) ShellLoader.resolveClass(15, '\0', 92)).getMethod("\u02ca").invoke(null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // init itself never calls onSuccess here; this branch hands all three arguments
                // unchanged to the resolved method.
                try {
                    ((Class<?>) ShellLoader.resolveClass(15, '\0', 92))
                            .getMethod("\u02cf", Context.class, String.class, Callback.class)
                            .invoke(instance, context, appKey, callback);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so its return value is never used; the throw keyword only
            // ends the block for the compiler.
            throw sneakyThrow(throwable);
        }
    }

    public static void runOnUiThread(final Runnable runnable) {
        // post queues the runnable on the main thread's message queue, so it never runs inline,
        // even from the main thread.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(runnable);
    }


    private static void saveAppKey(Context context, String appKey) {
        ADLogger.d(String.format("save appKey  : %s", appKey));
        // The store name "core" and the key "appKey" must match those in getAppKey.
        SharedPreferences sharedPreferences = context.getSharedPreferences("core", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appKey", appKey);
        // apply writes to disk asynchronously but updates the in-memory value at once, so an
        // immediate getAppKey sees it.
        editor.apply();
    }

    public static String getAppKey(Context context) {
        ADLogger.d("get appKey");
        SharedPreferences sharedPreferences = context.getSharedPreferences("core", Context.MODE_PRIVATE);
        return sharedPreferences.getString("appKey", "");
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
