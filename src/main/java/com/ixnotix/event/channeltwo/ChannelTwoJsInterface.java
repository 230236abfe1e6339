/*
 * Bridges a WebView page to the host Activity: the methods marked @JavascriptInterface let page
 * script mark the list as loaded, show toasts, open an article in ChannelTwoWebViewActivity, close
 * the Activity, and read the device language and country. The isLoaded flag can be set from the
 * constructor, from setLoaded2 on the Java side, or from script through setLoaded, which also logs
 * a display event. Nothing in this class reads the flag.
 */
package com.ixnotix.event.channeltwo;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.melnetor.analytics.StatManager;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.RegionInfo;
import com.ixnotix.selfie.R;

import java.util.HashMap;
import java.util.Locale;

public class ChannelTwoJsInterface {
    private Activity activity;
    private boolean isLoaded;

    public ChannelTwoJsInterface(Activity act, boolean loaded) {
        this.activity = act;
        this.isLoaded = loaded;
    }

    public void setLoaded2(boolean loaded) {
        this.isLoaded = loaded;
    }

    @JavascriptInterface
    public void setLoaded() {
        this.isLoaded = true;
        StatManager.logEvent(activity, "channel_list_display");
    }

    @JavascriptInterface
    public void error() {
        Toast.makeText(this.activity, this.activity.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void toast(String s) {
        // Appending an empty string turns a null argument into the text "null" rather than passing
        // null to makeText.
        Toast.makeText(this.activity, s + "", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void goToDetail(String aId, String url) {
        // When ClickUtil.isClickable returns false the call does nothing, so no events are logged
        // and no screen opens.
        if (ClickUtil.isClickable()) {
            //点击
            StatManager.logEvent(activity, "channel_list_article_sumclick");
            // Each accepted click logs two events: a total click count and an article click keyed
            // by the article id.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("ArticleID", aId);
            StatManager.logEventWithParams(activity, "channel_article_click", param);
            Intent intent = new Intent(this.activity, ChannelTwoWebViewActivity.class);
            intent.putExtra(ChannelTwoWebViewActivity.URL_EXTRA_KEY, url);
            this.activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void goBack() {
        this.activity.finish();
    }

    @JavascriptInterface
    public String lan() {
        return Locale.getDefault().getLanguage();
    }

    @JavascriptInterface
    public String coun() {
        // Uses the application context rather than the Activity when getting the RegionInfo
        // instance.
        return RegionInfo.getInstance(this.activity.getApplicationContext()).getCountry();
    }
}
