/*
 * Application entry point that sets up shared services before any screen starts. It starts
 * analytics in debug mode and sets the EditorState context, the filter factory, the engine and the
 * ad SDK, whose events are forwarded to the analytics. It then asks the push registration server
 * for the country code and the blocked-country set. Loading the class loads three native
 * libraries. The nested CrashReporter shows an "Error Exit" toast on a background looper thread,
 * waits a second and exits the process.
 */
package com.melnetor.faceeditor;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.cydelor.ad.AdEventListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.service.user.PushRegServer;
import com.melnetor.analytics.StatManager;
import com.melnetor.filter.FilterFactory;
import com.ixtanex.hz.selfportrait.toast.EngineHelper;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;

import java.util.Map;

public class SelfieApplication extends Application {

    public static final String TAG = "SelfieApplication";

    private CrashReporter mExpHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();

        StatManager.init(this);
        StatManager.setDebugMode(true);

        // This has to happen first, since EditorState's preference and version methods open the
        // preferences through this context.
        EditorState.getInstance().appContext = getApplicationContext();
        FilterFactory.setContext(getApplicationContext());
        // The engine's init result is kept as EditorState.engine.
        EditorState.getInstance().engine = EngineHelper.init(getApplicationContext());
        mExpHandler = new CrashReporter(getApplicationContext());

        // The ad SDK's reports go to the app's analytics.
        AdSdk.setEventListener(new AdEventListener() {
            @Override
            public void onEvent(Context context, String key, Map<String, String> params) {
                StatManager.logEventWithParams(context, key, params);
            }
        });
        AdSdk.getInstance().init(getApplicationContext());

        // The country that the app's requests name, and the blocked countries, as the server says.
        PushRegServer regServer = new PushRegServer(getApplicationContext());
        regServer.getCountryCode();
        regServer.getBlackCountrySet();
    }

    private static class CrashReporter implements Thread.UncaughtExceptionHandler {

        private Context context = null;

        public CrashReporter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // reportCrash blocks for about a second so that the toast can appear before
            // System.exit ends the process with status 1.
            reportCrash(ex);

            // 退出程序
            System.exit(1);
        }

        private void reportCrash(Throwable ex) {
            new Thread() {
                @Override
                public void run() {
                    // Looper.prepare gives this thread the message loop that a toast needs. loop
                    // never returns, so the thread lasts until the process exits.
                    Looper.prepare();
                    ToastUtil.showFormatted(context, Toast.LENGTH_LONG, "Error Exit",
                            new Object[0]);
                    Looper.loop();
                }
            }.start();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    static {
        // stlport_shared is loaded first, ahead of the two libraries that EditorState also loads.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("FacialOutline");
        System.loadLibrary("makeupengine");
    }
}
