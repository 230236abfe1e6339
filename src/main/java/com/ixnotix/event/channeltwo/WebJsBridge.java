/*
 * Receives calls from the article page's scripts and turns them into native actions for
 * ChannelTwoWebViewActivity. updateLikeStatus stores the like state in public fields and sends
 * message 101, after which the activity reads those fields back. setShareValue downloads and saves
 * the share image on a worker thread, then shares to the package the activity put in sharePackage.
 * The last ShareContent is kept, so sharing the same content again skips the download.
 */
package com.ixnotix.event.channeltwo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melnetor.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.ixnotix.event.BaseWebBridge;
import com.ixnotix.event.ShareContent;
import com.ixnotix.event.ShareHelper;
import com.ixnotix.selfie.R;
import com.cydelor.ad.util.BitmapDownloader;
import com.melnetor.util.CommonUtil;

import java.io.File;
import java.net.URLDecoder;

public class WebJsBridge extends BaseWebBridge {

    public WebJsBridge(Activity activity, WebView webView, Handler handler) {
        super(activity, handler);
        this.webView = webView;
    }

    private final String logTag = "ChannelTwoWebViewInt";
    /**
     * Written by updateLikeStatus and read by the activity's updateLikeView, where a nonzero
     * likeStatus means liked.
     */
    public int likeCount = 0;
    public int likeStatus = 0;
    public static String facebookPackage = "com.facebook.katana";
    public static String whatsappPackage = "com.whatsapp";
    /**
     * Set by the activity's share buttons just before they run the page's getShareValue; read when
     * shareTo runs.
     */
    public String sharePackage;
    private ShareContent shareInfo;
    private WebView webView;

    @JavascriptInterface
    public void updateLikeStatus(int count, int status) {
        likeCount = count;
        likeStatus = status;
        // Page script calls arrive off the UI thread, so the view update is left to the handler's
        // message 101.
        handler.sendEmptyMessage(101);
    }

    @JavascriptInterface
    public void setShareValue(final String link, final String imageUrl, final String title) {
        Log.v(logTag, "link:" + link);
        Log.v(logTag, "img:" + imageUrl);
        Log.v(logTag, "title:" + title);
        // When offline, a share only shows the network error toast, posted to the handler so it
        // runs on the handler's thread.
        if (!CommonUtil.isNetworkAvailable(activity.getApplicationContext())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(activity.getApplicationContext(),
                            activity.getString(R.string.common_network_error));
                }
            });

        } else {
            if (null == shareInfo) {
                shareInfo = new ShareContent();
            } else if (shareInfo.imageUri != null) {
                if (shareInfo.link.equals(link)
                        && shareInfo.thumbUrl.equals(URLDecoder
                        .decode(imageUrl))
                        && shareInfo.title.equals(title)) {
                    ShareHelper.getInstance().shareTo(activity, shareInfo, sharePackage);
                    return;
                }
            }
            // The download and file save run on a new thread; the share itself is posted back to
            // the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        shareInfo.link = link;
                        shareInfo.thumbUrl = URLDecoder.decode(imageUrl);
                        shareInfo.title = title;
                        if (shareInfo.thumbUrl != null) {
                            Bitmap bmp = BitmapDownloader.downloadBitmap(shareInfo.thumbUrl, new BitmapFactory.Options());
                            File thumb = BitmapUtil.saveBitmap(activity.getApplication(),
                                    bmp);
                            // The downloaded image is saved to a file and shared by its file URI.
                            shareInfo.imageUri = Uri.fromFile(thumb);
                        }
                        if (shareInfo.imageUri != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShareHelper.getInstance().shareTo(activity, shareInfo, sharePackage);
                                    // After sharing, runs the page's shareTongJi function.
                                    webView.loadUrl("javascript:shareTongJi()");
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any failure during the download or save ends in showError.
                        showError();
                    }
                }
            }).start();
        }
    }
}
