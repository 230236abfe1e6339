/*
 * Shows one article page in a WebView with like, share and back controls, and links page scripts
 * to native code through WebJsBridge. onCreate reads the URL from the intent. initViews wires the
 * toolbar and builds the share sheet and WebView only when the network is up, so those fields stay
 * null when the screen starts offline. Only URLs whose host is in allowedHosts load in the
 * WebView, both at start and on in-page navigation; other links go to the system through
 * ACTION_VIEW. The bridge reports back through messageHandler, which refreshes the like counter or
 * hides the loading image on the UI thread, and on destroy the WebView databases and cache
 * directories are deleted.
 */
package com.ixnotix.event.channeltwo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.analytics.StatManager;
import com.melnetor.util.ClickUtil;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixnotix.event.LocalResourceWebViewClient;
import com.ixnotix.selfie.R;
import com.cydelor.common.network.ApiClient;
import com.melnetor.util.CommonUtil;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;

public class ChannelTwoWebViewActivity extends Activity {
    /**
     * Intent extra key that carries the page URL to open.
     */
    public static String URL_EXTRA_KEY = "KEY_URL";

    private ImageView backImage;
    private ImageView likeImage;
    private ImageView shareImage;
    private TextView likeCountView;
    private LinearLayout errorLayout;
    private ImageView loadingImage;

    private String pageUrl;
    private RelativeLayout shareBackground;
    private RelativeLayout shareBottom;
    private ImageView facebookButton;
    private ImageView whatsappButton;
    private AnimationDrawable loadingAnimation;
    private Animation slideInAnim = null;
    private Animation slideOutAnim = null;
    private WebView webView;
    private RelativeLayout loadLayout;

    /**
     * Exact host names matched by isAllowedHost; only the host part of a URL is compared, not its
     * scheme, port or path.
     */
    private String[] allowedHosts = new String[]{"app.vendor.example", "beta.vendor.example",
            "192.168.60.199", "192.168.60.226"};
    private WebJsBridge jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ixnotix.event.channeltwo.ChannelTwoWebViewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_two);

        pageUrl = getIntent().getStringExtra(URL_EXTRA_KEY);

        initViews();
    }

    private void initViews() {
        loadLayout = (RelativeLayout) findViewById(R.id.load_web_view_rl);
        backImage = findViewById(R.id.web_back_image);
        likeImage = findViewById(R.id.top_like_img);
        shareImage = findViewById(R.id.top_share);
        // Ripple backgrounds are only set on API 21 and above; older devices keep the layout
        // backgrounds.
        int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            backImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            likeImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            shareImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        likeCountView = findViewById(R.id.top_like_count);
        errorLayout = findViewById(R.id.web_network_error);
        loadingImage = findViewById(R.id.loading_image);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isClickable() && webView != null) {
                    // Runs the page's likeAction function; ClickUtil.isClickable guards repeated
                    // taps, and webView is null when the screen started offline.
                    webView.loadUrl("javascript:likeAction()");
                }
            }
        });

        likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the count acts exactly like a tap on the like icon.
                likeImage.callOnClick();
            }
        });

        loadingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the loading image hides it, so the page can be used before
                // onPageFinished hides it.
                if (loadingImage.getVisibility() == View.VISIBLE) {
                    loadingImage.setVisibility(View.GONE);
                }
            }
        });

        // When offline at start, only the error layout shows and neither the share sheet nor the
        // WebView is set up, so shareBottom, webView and jsInterface stay null.
        if (!CommonUtil.isNetworkAvailable(getApplicationContext())) {
            errorLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        } else {
            // The loading image's drawable must be an AnimationDrawable; onPageStarted starts it.
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            initShareViews();
            initWebView();
        }
    }

    private void initShareViews() {
        shareBackground = findViewById(R.id.share_background);
        // Tapping the background closes the share sheet with slideOutAnim, whose listener hides
        // both the background and the sheet.
        shareBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareBottom.getVisibility() == View.VISIBLE) {
                    shareBottom.startAnimation(slideOutAnim);
                }
            }
        });
        shareBottom = findViewById(R.id.share_bottom_rl);
        facebookButton = (ImageView) findViewById(R.id.share_facebook);
        whatsappButton = (ImageView) findViewById(R.id.share_whatsapp);

        slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_in);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation leaves the sheet at its final, visible position.
                shareBottom.clearAnimation();
            }
        });
        slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_out);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The background hides as soon as the slide-out starts, while the sheet itself
                // hides only when the animation ends.
                shareBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareBottom.setVisibility(View.GONE);
                shareBottom.clearAnimation();
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet opens only when it is closed and neither the loading image nor the
                // error layout is showing.
                if (shareBottom.getVisibility() == View.GONE
                        && loadingImage.getVisibility() == View.GONE && errorLayout.getVisibility() == View.GONE) {
                    shareBackground.setVisibility(View.VISIBLE);
                    shareBottom.setVisibility(View.VISIBLE);
                    shareBottom.startAnimation(slideInAnim);
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isClickable()) {
                    // Sets the target app package that WebJsBridge passes to ShareHelper, then
                    // runs the page's getShareValue function and logs the share event.
                    jsInterface.sharePackage = WebJsBridge.facebookPackage;
                    webView.loadUrl("javascript:getShareValue()");
                    StatManager.logEvent(getApplicationContext(), "channel_article_sumshare_FB");
                }
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isClickable()) {
                    jsInterface.sharePackage = WebJsBridge.whatsappPackage;
                    webView.loadUrl("javascript:getShareValue()");
                    StatManager.logEvent(getApplicationContext(), "channel_article_sumshare_Whatsapp");
                }
            }
        });
    }

    /**
     * Configures the article WebView and starts the load; it runs only when initViews found the
     * network available.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        // 开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 开启Application Cache功能
        String cachePath = getFilesDir().getAbsolutePath() + "/webcache";

        Log.v("cachePath", cachePath);
        // The database and app cache use the webcache directory under the files dir, the same
        // directory clearWebCache deletes on destroy.
        webView.getSettings().setDatabasePath(cachePath);
        webView.getSettings().setAppCachePath(cachePath);

        webView.getSettings().setAppCacheEnabled(true);
        Log.v("databasepath", webView.getSettings().getDatabasePath());

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final android.webkit.JsResult result) {
                Log.e("ChannelTwoWebViewAct", "onJsAlert " + message);
                // A page alert becomes a toast, and confirming the result at once lets the page
                // script continue without a dialog.
                ToastUtil.showFormatted(getApplicationContext(), 0, "%s", "" + message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // Confirm and prompt calls are only logged; the default handling decides their
                // result.
                Log.e("ChannelTwoWebViewAct", "onJsConfirm " + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.e("ChannelTwoWebViewAct", "onJsPrompt " + url);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        webView.setWebViewClient(new LocalResourceWebViewClient(getApplicationContext()) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v("ChannelTwoWebViewAct", "onPageStarted:" + url);
                // Every page start shows the loading image and starts its animation, including
                // navigations loaded by shouldOverrideUrlLoading.
                loadingImage.setVisibility(View.VISIBLE);
                loadingAnimation.start();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v("ChannelTwoWebViewAct", "onPageFinished:" + url);
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                // Runs the page's updateLikeAction function on every finished load.
                webView.loadUrl("javascript:updateLikeAction()");
                super.onPageFinished(view, url);
            }

            // Resource errors are ignored here; the error layout is shown only by the network and
            // host checks.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Allowed hosts load in this WebView through ApiClient.serverUrl; any other URL,
                // including a malformed one, goes to an external app, and a missing app is only
                // logged.
                if (isAllowedHost(url)) {
                    view.loadUrl(ApiClient.serverUrl(url));
                    return true;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true in both cases stops the WebView from loading the original URL
                // itself.
                return true;
            }
        });

        // The bridge gets messageHandler, so calls from page scripts, which arrive off the UI
        // thread, can update views through messages.
        jsInterface = new WebJsBridge(this, webView, messageHandler);
        webView.addJavascriptInterface(jsInterface, "Android");
        // A missing or disallowed start URL shows the error layout and loads nothing.
        if (pageUrl != null && isAllowedHost(pageUrl)) {
            webView.loadUrl(ApiClient.serverUrl(pageUrl));
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the URL parses and its host equals an entry of allowedHosts. A
     * malformed URL leaves host null, so no entry matches and the result is false. A URL on a
     * listed host with any path returns true, while a subdomain of that host returns false.
     */
    private boolean isAllowedHost(String url) {
        String host = null;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < allowedHosts.length; i++) {
            if (allowedHosts[i].equals(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats likeCount for the counter: above 9999 in units of w, above 999 in units of k,
     * otherwise as the plain number. Half a unit is added before the integer division, so the
     * value rounds to the nearest whole unit: 1500 becomes 2000 and shows 2.0k, and 14999 becomes
     * 19999 and shows 1.0w.
     */
    private void updateLikeView() {
        int count = jsInterface.likeCount;
        if (count > 9999) {
            count += 5000;
            double temp = new BigDecimal(count / 10000).setScale(1,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            likeCountView.setText(temp + "w");
        } else if (count > 999) {
            count += 500;
            double temp = new BigDecimal(count / 1000).setScale(1,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            likeCountView.setText(temp + "k");
        } else {
            likeCountView.setText(jsInterface.likeCount + "");
        }
        // Any nonzero likeStatus counts as liked and switches the icon and text color; zero shows
        // the unliked style.
        if (jsInterface.likeStatus != 0) {
            likeImage.setImageResource(R.drawable.pdny_dianzhan_pre);
            likeCountView.setTextColor(Color.parseColor("#f97d9d"));
        } else {
            likeImage.setImageResource(R.drawable.pdny_dianzhan_nor);
            likeCountView.setTextColor(Color.parseColor("#666666"));
        }
    }

    private void hideLoading() {
        loadingImage.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages run on
     * the UI thread. Code 101, sent by WebJsBridge.updateLikeStatus, refreshes the counter; 102
     * hides the loading image; other codes are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    updateLikeView();
                    break;
                case 102:
                    hideLoading();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onBackPressed() {
        // The null checks cover the offline start, where the share sheet and WebView were never
        // set up; back then goes straight to the default.
        if (shareBottom != null && loadingImage != null && webView != null) {
            // Back first closes an open share sheet, then hides a visible loading image, and only
            // otherwise leaves the screen.
            if (shareBottom.getVisibility() == View.VISIBLE) {
                shareBottom.startAnimation(slideOutAnim);
                return;
            } else {
                if (loadingImage.getVisibility() == View.VISIBLE) {
                    loadingImage.setVisibility(View.INVISIBLE);
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The page's setVideoOnPause function runs one second later through messageHandler, after
        // webView.onPause below has already run.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webView != null) {
                        webView.loadUrl("javascript:setVideoOnPause()");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1000);
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ixnotix.event.channeltwo.ChannelTwoWebViewActivity");
        // Checked again on every resume: when offline, the counter resets to an unliked 0 and the
        // error layout replaces the loading image.
        if (!CommonUtil.isNetworkAvailable(getApplicationContext())) {
            likeCountView.setText("0");
            likeImage.setImageResource(R.drawable.pdny_dianzhan_nor);
            errorLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        }
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Caches are cleared before the WebView is removed from loadLayout and destroyed.
        clearWebCache();
        if (loadLayout != null && webView != null) {
            loadLayout.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Deletes the WebView database files and two cache directories: webviewCache under the cache
     * dir and webcache under the files dir, the path set in initWebView. Directories that don't
     * exist are skipped.
     */
    private void clearWebCache() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File appCacheDir = new File(getFilesDir().getAbsolutePath()
                + "/webcache");
        Log.v("ChannelTwoWebViewAct", "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
                + "/webviewCache");
        Log.v("ChannelTwoWebViewAct", "appCacheDir path=" + webviewCacheDir.getAbsolutePath());

        // 删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            deleteRecursively(webviewCacheDir);
        }
        // 删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteRecursively(appCacheDir);
        }
    }

    /**
     * Deletes depth-first, removing a directory's children before the directory itself; a path
     * that doesn't exist is only logged.
     */
    private void deleteRecursively(File file) {
        Log.v("ChannelTwoWebViewAct", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++)
                    this.deleteRecursively(files[i]);
            }
            file.delete();
        } else {
            Log.v("ChannelTwoWebViewAct", "delete file no exists " + file.getAbsolutePath());
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ixnotix.event.channeltwo.ChannelTwoWebViewActivity");
        super.onStart();
    }
}
