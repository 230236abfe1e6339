/*
 * Facade for a v2 native ad. The constructor creates its INativeEvent through ShellLoader, passing
 * the placement id and a UI-thread-wrapped listener, so the listener is fixed for the object's
 * life. loadAd picks a pixel size from type and forwards it; registerViewForInteraction and
 * getAdMarkView do nothing while the event is not ready. Guard failures in these methods are only
 * logged and are not reported to the listener.
 */
package com.dradeza.sdk.ad.nativead.v2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dex.shell.ShellLoader;

import java.util.List;
import java.util.Locale;

/**
 * a class to show NativeAd
 */
public class NativeAd{

    private String placementId;
    private NativeAdListener listener;
    private INativeEvent nativeEvent;
    /**
     * Defaults to large, so without setType the ad loads at 1200 by 627.
     */
    private int type = NATIVE_SIZE_LARGE;


    public NativeAd(Context context, String placementId, NativeAdListener listener) {
        // With an empty id neither the listener nor the event is set, so every later call only
        // logs.
        if (TextUtils.isEmpty(placementId)) {
            Log.d("NativeAd", "empty placementId");
        } else {
            this.placementId = placementId;
            if (listener != null) {
                this.listener = new NativeAdListenerUIWrapper(listener);
            }
            try {
                // The listener passed on is null when none was given.
                nativeEvent = (INativeEvent) ((Class) ShellLoader.loadClass(15, '\u5791', 77)).getMethod("\u02ca", Context.class, String.class, NativeAdListener.class).invoke((Object) null, new Object[]{context, placementId, this.listener});
            } catch (Throwable e) {
                // Unwraps the cause that reflection wraps around an exception thrown by the
                // invoked method; otherwise the reflective error itself is rethrown.
                if (e.getCause() == null) {
                    throw sneakyThrow(e);
                }
                throw sneakyThrow(e.getCause());
            }
        }
    }

    /**
     * set the ad size for show
     * @param type NativeAd.NATIVE_SIZE_SMALL or NativeAd.NATIVE_SIZE_LARGE
     */
    public void setType(int type) {
        // The value is not checked; anything other than NATIVE_SIZE_LARGE falls back to the small
        // size in loadAd.
        this.type = type;
    }

    /**
     * load ad
     * @param context context
     */
    public void loadAd(Context context) {
        Log.d("NativeAd", String.format("native ad start to load placementId : %s", placementId));
        // These guard paths only log and do not call onADFail.
        if (nativeEvent == null) {
            Log.d("NativeAd", "nativeEvent is null");
        } else if (context==null){
            Log.d("NativeAd", "context is null");
        }else {
            int v_w, v_h;
            // With the default 21 this calls load(context, 1200, 627); setType(20), or an unknown
            // value such as 5, gives load(context, 300, 250).
            switch (type) {
                case NATIVE_SIZE_LARGE:
                    v_w = 1200;
                    v_h = 627;
                    break;
                case NATIVE_SIZE_SMALL:
                default:
                    v_w = 300;
                    v_h = 250;
                    break;
            }
            Log.d("NativeAd", String.format(Locale.getDefault(), "native size is : %d*%d", v_w, v_h));
            nativeEvent.load(context, v_w, v_h);
        }
    }

    /**
     * register view for interaction
     * @param target target
     */
    public void registerViewForInteraction(View target){
        // The readiness check runs first; a null event passes it and is logged as null below,
        // while a not-ready event stops here with only a log.
        if (nativeEvent != null && !nativeEvent.isReady()){
            Log.d("NativeAd", "native ad not ready");
            return;
        }
        Log.d("NativeAd", String.format("native ad start to registerViewForInteraction placementId : %s", placementId));
        if (nativeEvent == null) {
            Log.d("NativeAd", "nativeEvent is null");
        } else if (target==null){
            Log.d("NativeAd", "register view is null");
        }else {
            nativeEvent.registerViewForInteraction(target);
        }
    }

    /**
     * register view for interaction
     * @param target target
     * @param clickViews special views clicked for interaction
     */
    public void registerViewForInteraction(View target, List<View> clickViews){
        // Same gate as the single-view form; clickViews is passed on without any null or empty
        // check.
        if (nativeEvent != null && !nativeEvent.isReady()){
            Log.d("NativeAd", "native ad not ready");
            return;
        }
        Log.d("NativeAd", String.format("native ad start to registerViewForInteraction placementId : %s", placementId));
        if (nativeEvent == null) {
            Log.d("NativeAd", "nativeEvent is null");
        } else if (target==null){
            Log.d("NativeAd", "register view is null");
        }else {
            nativeEvent.registerViewForInteraction(target, clickViews);
        }
    }

    /**
     * destroy native ad
     */
    public void destroy() {
        // The field keeps its reference afterwards, so later calls still reach the same event
        // object.
        if (nativeEvent != null) {
            nativeEvent.destroy();
        }
    }

    /**
     * get adMarkView if ready
     * @param context context
     * @return AdMarkView if ready else null
     */
    public AdMarkView getAdMarkView(Context context){
        Log.d("NativeAd", "native ad getAdMarkView");
        // Returns null both when no event exists and when it is not yet ready.
        if (nativeEvent != null &&  nativeEvent.isReady()){
            return nativeEvent.getAdMarkView(context);
        }
        Log.d("NativeAd", "return empty getAdMarkView");
        return null;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape without a throws clause; the return
        // type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * These values match the case labels in loadAd and the numbers used by the older
     * NativeAd.setType.
     */
    public static final int NATIVE_SIZE_SMALL = 20;
    public static final int NATIVE_SIZE_LARGE = 21;

}
