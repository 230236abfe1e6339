/*
 * Wraps a native ad for one placement. The placement id and listener are stored first; the first
 * loadAd then obtains an INativeEvent through ShellLoader, passing both, and asks it to load at a
 * size chosen from type. getNativeAdView and destroy forward to that same event object, so they
 * act only after loadAd has created it. Listener calls go through NativeAdListenerUIWrapper, so
 * they run on the UI thread.
 */
package com.dradeza.sdk.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dex.shell.ShellLoader;
import com.dradeza.sdk.ad.Ad;
import com.dradeza.sdk.util.ADLogger;
import com.dradeza.sdk.util.NotProguard;

import java.util.Locale;

/**
 * a class to show NativeAd
 */
@NotProguard
public class NativeAd implements Ad {

    private String placementId;
    private NativeAdListener listener;
    private INativeEvent nativeEvent;
    private int type;


    @NotProguard
    public NativeAd(Context context, String placementId) {
        // With an empty id the field stays null, and loadAd still passes that null to the event.
        if (TextUtils.isEmpty(placementId)) {
            Log.d("native ad", "empty placementId");
        } else {
            this.placementId = placementId;
        }
    }

    public void setListener(NativeAdListener listener) {
        // A null listener is ignored, so any listener set earlier is kept.
        if (listener != null) {
            this.listener = new NativeAdListenerUIWrapper(listener);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void loadAd(Context context) {
        // The event is built only on the first loadAd and reused afterwards, so the placementId
        // and listener it receives are the ones set before that first call.
        if (nativeEvent == null) {
            try {
                nativeEvent = (INativeEvent) ((Class) ShellLoader.loadClass(15, '\u5791', 77)).getMethod("\u02cb", Context.class, String.class, NativeAdListener.class).invoke((Object) null, new Object[]{context, placementId, listener});
            } catch (Throwable e) {
                // Reflection wraps an exception thrown by the invoked method as the cause, so the
                // cause is rethrown when present; otherwise the reflective error itself is
                // rethrown unchecked.
                if (e.getCause() == null) {
                    throw sneakyThrow(e);
                }
                throw sneakyThrow(e.getCause());
            }
        }
        ADLogger.d(String.format("native ad start load placementId:%s", placementId));
        // The factory can return null, which is reported to the listener as a failure.
        if (nativeEvent == null) {
            ADLogger.d("nativeEvent is null");
            if (listener != null)
                listener.onADFail("nativeEvent is null");
            return;
        }
        int v_w, v_h;
        // Only 21 gives the large size: setType(21) leads to load(1200, 627, placementId), while
        // 20, 0 or any other value gives load(300, 250, placementId).
        switch (type) {
            case 20:
                v_w = 300;
                v_h = 250;
                break;
            case 21:
                v_w = 1200;
                v_h = 627;
                break;
            default:
                v_w = 300;
                v_h = 250;
                break;
        }
        ADLogger.d(String.format(Locale.getDefault(), "native ad size is : %d*%d", v_w, v_h));
        nativeEvent.load(v_w, v_h, placementId);
    }

    public NativeAdView getNativeAdView(Context context) {
        if (nativeEvent != null) {
            return nativeEvent.getNativeAdview(context);
        }
        // Without a created event, for example before any loadAd, the listener gets a failure and
        // the caller gets null.
        if (listener != null) {
            listener.onADFail("empty event");
        }
        return null;
    }

    @Override
    public void destroy(Context context) {
        if (nativeEvent != null) {
            nativeEvent.destory();
        }
        ADLogger.d("native ad destroy");
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast means the compiler does not require T to be declared, so a checked
        // exception escapes as is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
