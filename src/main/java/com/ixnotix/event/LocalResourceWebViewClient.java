/*
 * Serves selected WebView requests from app storage instead of the network. A request whose URL
 * ends in the bundled jQuery file name is answered from the assets folder. Any URL that the
 * shared-preferences store maps to a local file path is answered by streaming that file, with a
 * MIME type chosen from its extension. The two intercept overloads each handle one side of API
 * level 21. On newer devices the request-based overload falls through to the string-based one,
 * which then defers to the default WebViewClient behaviour.
 */
package com.ixnotix.event;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnotix.event.prefs.SharedPrefsStore;

import java.io.FileInputStream;
import java.io.InputStream;

public class LocalResourceWebViewClient extends WebViewClient {
    private Context context;

    private final String tag = "EventWebViewClient";

    /**
     * Used as a lookup from a requested URL string to a local file path.
     */
    private SharedPrefsStore localResolver;

    public LocalResourceWebViewClient(Context context) {
        localResolver = new SharedPrefsStore(context);
        this.context = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;

        // This overload only does its own matching below API 21. When the request overload calls
        // it on newer devices, it goes straight to super.
        if (Integer.parseInt(Build.VERSION.SDK) < 21) {
            try {
                // The match is by suffix only, so any host or path ending in this file name gets
                // the bundled copy, for example a CDN URL.
                if (url.endsWith("jquery-3.0.0.min.js")) {
                    AssetManager assetManager = context.getAssets();
                    InputStream inputStream = assetManager.open("web/jquery-3.0.0.min.js");
                    response = new WebResourceResponse("text/javascript", "utf-8", inputStream);
                    Log.v(tag, "shouldInterceptRequest url: " + " Assets " + " web/jquery-3.0.0.min.js");
                    return response;
                }

                String localFileName = localResolver.getString(url);
                // Once a path is mapped, a response is always returned from here. An extension
                // other than js, png or jpg leaves response null, and the WebView then loads the
                // URL itself.
                if(localFileName != ""){
                    FileInputStream inputStream = new FileInputStream(localFileName);

                    if(localFileName.endsWith("js")){
                        response = new WebResourceResponse("text/javascript", "utf-8", inputStream);
                    }else if(localFileName.endsWith("png")){
                        response = new WebResourceResponse("image/png", "utf-8", inputStream);
                    }else if(localFileName.endsWith("jpg")){
                        response = new WebResourceResponse("image/jpeg", "utf-8", inputStream);
                    }

                    Log.v(tag, "shouldInterceptRequest url:" + localFileName);
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.v(tag, "shouldInterceptRequest url:" + url);
        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;
        // Keeps this overload's matching to API 21 and above, mirroring the string overload's
        // check for lower levels.
        if (Integer.parseInt(Build.VERSION.SDK) >= 21) {
            try {
                if (request.getUrl().toString().endsWith("jquery-3.0.0.min.js")) {
                    AssetManager assetManager = context.getAssets();
                    InputStream inputStream = assetManager.open("web/jquery-3.0.0.min.js");
                    response = new WebResourceResponse("text/javascript", "utf-8", inputStream);
                    Log.v(tag, "shouldInterceptRequest url: " + " Assets " + " web/jquery-3.0.0.min.js");
                    return response;
                }

                String localFileName = localResolver.getString(request.getUrl().toString());
                // Same rule as the string overload: a mapped path always returns here, with null
                // for unrecognised extensions.
                if(localFileName != ""){
                    FileInputStream inputStream = new FileInputStream(localFileName);

                    if(localFileName.endsWith("js")){
                        response = new WebResourceResponse("text/javascript", "utf-8", inputStream);
                    }else if(localFileName.endsWith("png")){
                        response = new WebResourceResponse("image/png", "utf-8", inputStream);
                    }else if(localFileName.endsWith("jpg")){
                        response = new WebResourceResponse("image/jpeg", "utf-8", inputStream);
                    }

                    Log.v(tag, "shouldInterceptRequest request:" + localFileName);
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.v(tag, "shouldInterceptRequest request:" + request.getUrl().toString());
        // Delegates to the string overload rather than to super. On API 21 and above that overload
        // skips its own matching and returns the default response.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }
}
