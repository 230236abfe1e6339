/*
 * Shows a channel list page in a WebView that fills a container, under a title bar with a back
 * button. onCreate reads the URL and title from the intent. setupViews then builds and configures
 * the WebView, shows a progress dialog and starts loading the URL as resolved by
 * ApiClient.serverUrl. The dialog closes when progress reaches 100, on back, or on a load error; a
 * load error goes through showNetworkError, which toasts and closes the screen. Every exit runs
 * the overridden finish, so the reverse slide animation always plays.
 */
package com.ixnotix.event.channeltwo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.analytics.StatManager;
import com.cydelor.common.network.ApiClient;
import com.melnetor.util.ClickUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixnotix.selfie.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ChannelListActivity extends Activity {
    private WebView webView;
    private FrameLayout webContainer;

    private String channelUrl;
    private String channelTitle;
    private ChannelTwoJsInterface jsBridge;
    private ImageView backButton;
    private Dialog progressDialog;
    private TextView titleView;

    /**
     * Set only at the end of onCreate; showNetworkError toasts and finishes only once this is
     * true.
     */
    private boolean created = false;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler handler;

    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ixnotix.event.channeltwo.ChannelListActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_two_list);

        channelUrl = getIntent().getStringExtra("channel_list_url");
        channelTitle = getIntent().getStringExtra("channel_list_title");

        if ("".equals(channelUrl)) {
            showNetworkError();
        }
        created = true;
        handler = new Handler();
        setupViews();
    }

    private void setupViews() {
        titleView = (TextView) findViewById(R.id.tv_channel_title);
        // An empty or missing title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(channelTitle)) {
            titleView.setText(channelTitle);
        }
        backButton = findViewById(R.id.channel_back_btn);
        // Back closes the loading dialog first, then finishes through the overridden finish so the
        // exit animation plays.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ChannelListActivity.this.finish();
            }
        });
        webContainer = findViewById(R.id.channel_web_view_container);
        // The WebView is built in code and added to fill the container; onDestroy removes it from
        // this same container.
        webView = new WebView(this);
        webContainer.addView(webView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        jsBridge = new ChannelTwoJsInterface(this,false);
        // Page scripts reach jsBridge under the JavaScript name channel, which only works with
        // JavaScript enabled on the next line.
        webView.addJavascriptInterface(jsBridge, "channel");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(
                android.webkit.WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        webView.getSettings().setDatabaseEnabled(true);
        // 开启Application Cache功能
        String cachePath = getFilesDir().getAbsolutePath()
                + "/webcache_list";

        Log.v("cachePath", cachePath);
        // The database and app cache share one directory under the files dir, named apart from the
        // webcache directory that the article screen uses and clears.
        webView.getSettings().setDatabasePath(cachePath);
        webView.getSettings().setAppCachePath(cachePath);

        webView.getSettings().setAppCacheEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress closes the dialog; partial progress leaves it showing.
                if (newProgress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            }
        });
        // 30000 ms is stored as the client's timeoutMs; this anonymous subclass adds error and
        // navigation handling on top.
        webView.setWebViewClient(new TimeoutWebViewClient(30000) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the bridge as not loaded; showNetworkError repeats that call, then
                // dismisses the dialog and closes the screen.
                jsBridge.setLoaded2(false);
                showNetworkError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Parsing only checks that the URL is well formed; the host value is
                    // discarded.
                    new URL(url).getHost();
                    // Well-formed links load inside this WebView; malformed ones are logged and
                    // dropped.
                    view.loadUrl(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // Always true, so the WebView never navigates on its own; every load goes through
                // the loadUrl above.
                return true;
            }
        });

        // The dialog is shown before loadUrl so it covers the whole first load.
        progressDialog = new Dialog(this, R.style.Theme_dialog);
        progressDialog.setContentView(R.layout.camera_panel_progress);
        progressDialog.show();
        webView.loadUrl(ApiClient.serverUrl(channelUrl));
    }

    private void showNetworkError() {
        if (jsBridge != null) {
            jsBridge.setLoaded2(false);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Before onCreate sets created, a call only resets the bridge and dialog without toasting
        // or closing.
        if (created) {
            // The toast uses the application context, so it can still appear after finish on the
            // following line closes the activity.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.common_network_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen instead of stepping back through the WebView history.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so every close, whether from back, the back button or an
        // error, slides out with the reverse animation.
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Detaches the WebView from its container before destroying it, then nulls the field
            // so this block runs only once.
            webContainer.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ixnotix.event.channeltwo.ChannelListActivity");
        super.onResume();
        // Every return to this screen clears ClickUtil's click lock.
        ClickUtil.setClickLocked(false);
        // Starts channel_list_time; onPause ends it, so the event measures each stretch the screen
        // is in front.
        StatManager.beginEvent("channel_list_time", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.endEvent(this.getApplicationContext(), "channel_list_time", null);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ixnotix.event.channeltwo.ChannelListActivity");
        super.onStart();
    }

    /**
     * WebViewClient that stores a timeout in milliseconds and a pageLoading flag; the flag starts
     * true and only onPageFinished sets it false.
     */
    static class TimeoutWebViewClient extends WebViewClient {
        int timeoutMs = 1000;
        boolean pageLoading = true;
        public TimeoutWebViewClient(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
        }

    }

}
