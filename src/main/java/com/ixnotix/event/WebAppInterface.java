/*
 * JavaScript bridge exposed to a WebView page. Each annotated method either posts work through the
 * handler or sends it a numeric message code for the host screen to act on. webShareAction
 * prepares share content on a background thread and downloads the thumbnail into the media store.
 * It reuses the previous ShareContent when the thumbnail, link and title match, and delivers the
 * result to the handler as message 3. Analytics events from the page are URL-decoded and forwarded
 * to StatManager.
 */
package com.ixnotix.event;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melnetor.analytics.StatManager;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.MediaStoreUtil;
import com.cydelor.ad.util.BitmapDownloader;

import java.net.URLDecoder;
import java.util.HashMap;

public class WebAppInterface extends BaseWebBridge {
    WebView webView;
    private final String tag = "WebAppInterface";
    /**
     * Set to 1 when the latest webShareAction call carried a non-empty thumbnail URL, otherwise 0.
     * It is written on the worker thread and read through getThumbFlag.
     */
    private int thumbFlag = 0;
    /**
     * Kept between webShareAction calls so that repeating a share with the same thumbnail skips
     * the download.
     */
    private ShareContent shareContent = null;
    private String imgData = null;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Activity activity, WebView webView, Handler handler ) {
        super(activity, handler);
        this.activity = activity;
        this.webView = webView;
        this.handler = handler;
    }

    @JavascriptInterface
    public void onBackClick() {
        Log.v(tag, "onBackClick");
        // Posted through the handler so the back action runs on the handler's thread rather than
        // on the JavaScript bridge thread.
        handler.post(new Runnable()
        {
            public void run()
            {
                activity.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void onWebBackClick(final boolean rel) {
        Log.v(tag, "" + rel);
        // true asks the page to hide its photo view through a JavaScript call; false is treated as
        // a native back press.
        if(rel){
            handler.post(new Runnable()
            {
                public void run()
                {
                    Log.v(tag, "GoBack");
                    webView.loadUrl("javascript: setPhotoInvisible()");/*js回调web端的方法*/
                }
            });
        }else{
            onBackClick();
        }
    }

    @JavascriptInterface
    public void shareToFacebook() {

    }

    @JavascriptInterface
    public void shareToInstagram() {

    }

    @JavascriptInterface
    public void shareToTwitter() {

    }

    @JavascriptInterface
    public void webRecieveCode(String rawEvent,String rawKey,String rawValue) {
        String event = null;
        // URLDecoder.decode without a charset uses the platform default encoding.
        if(rawEvent != null) event = URLDecoder.decode(rawEvent);
        if(event != null){
            // Parameters are attached only when both key and value are non-empty; otherwise only
            // the event is logged. For example, ("share", "target", "fb") logs event share with
            // the map {target: fb}.
            if(rawKey != null && !rawKey.isEmpty() && rawValue != null && !rawValue.isEmpty()){
                String key = URLDecoder.decode(rawKey);
                String value = URLDecoder.decode(rawValue);
                HashMap<String,String> map = new HashMap<String,String>();
                map.put(key,value);
                StatManager.logEventWithParams(activity, event,map);
                Log.e("kai","key:" + key);
                Log.e("kai","value:" + value);
            }else{
                StatManager.logEvent(activity, event);
            }
            Log.e("kai","event:" + event);
        }

    }

    @JavascriptInterface
    public void webShareAction(final String thumbUrl,final String link,final String title) {

        // Runs on a new thread because the thumbnail download and the media store insert are
        // blocking I/O.
        new Thread(new Runnable() {
            public void run() {
                // isSaved becomes true only when both thumbnail URLs are non-empty and equal. The
                // link and title checks can only turn it back to false, so a call without a
                // thumbnail always rebuilds the content.
                boolean isSaved = false;
                if(thumbUrl != null && !thumbUrl.equals("")) {
                    thumbFlag = 1;
                }else{
                    thumbFlag = 0;
                }

                if(shareContent != null){

                    if(thumbUrl != null && shareContent.thumbUrl != null && !thumbUrl.equals("") && shareContent.thumbUrl != ""){
                        isSaved = shareContent.thumbUrl.equals(thumbUrl);

                    }
                    if(link != null && shareContent.link != null && !link.equals("") && shareContent.link != ""){
                        if(isSaved){
                            isSaved = shareContent.link.equals(link);
                        }
                    }
                    if(title != null && shareContent.title != null && !title.equals("") && shareContent.title != ""){
                        if(isSaved){
                            isSaved = shareContent.title.equals(title);
                        }
                    }
                }

                if(!isSaved){
                    // A fresh object is built, and any field whose argument is null or empty stays
                    // null.
                    shareContent = null;
                    shareContent = new ShareContent();

                    //save bitmap for share
                    if(thumbUrl != null && !thumbUrl.equals("")) {
                        shareContent.thumbUrl = URLDecoder.decode(thumbUrl);
                        // The downloaded bitmap is written to the media store so it can be shared
                        // as a content URI through EXTRA_STREAM.
                        Bitmap bitmap = BitmapDownloader.downloadBitmap(shareContent.thumbUrl, new BitmapFactory.Options());
                        MediaStoreUtil.prepareDirectory();
                        long dateTaken = System.currentTimeMillis();
                        String filename = FileNameUtil.createName(dateTaken);
                        shareContent.imageUri = MediaStoreUtil.insertImage(
                                activity.getContentResolver(), filename, dateTaken,
                                null, 0, bitmap);
                    }

                    if(link != null && !link.equals("")){
                        shareContent.link = URLDecoder.decode(link);
                    }
                    if(title != null && !title.equals("")){
                        shareContent.title = URLDecoder.decode(title);
                    }
                }
                // Message 3 is sent whether the content was reused or rebuilt.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = shareContent;
                handler.sendMessage(msg);
                Log.e("kai","isSaved:" + isSaved);
                Log.e("kai","thumbUrl:" + shareContent.thumbUrl);
                Log.e("kai","link:" + shareContent.link);
                Log.e("kai","title:" + shareContent.title);
            }
        }).start();
    }

    @JavascriptInterface
    public void webPhotoAction() {
        // Only signals the handler with code 2; the photo action itself happens elsewhere.
        handler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void webCameraAction() {
        // Only signals the handler with code 5.
        handler.sendEmptyMessage(5);
    }

    /** Hide the share menu at the web page's request */
    @JavascriptInterface
    public void hideShareItemView() {
        handler.sendEmptyMessage(4);
    }

    @JavascriptInterface
    public String getImgData() {
        return imgData;
    }

    public int getThumbFlag(){
        return thumbFlag;
    }

    @JavascriptInterface
    public void JumpToGallery(String url){
        Message msg = new Message();
        // Code 100 carries the page's URL string as the message object.
        msg.what = 100;
        msg.obj = url;
        handler.sendMessage(msg);
    }

}
