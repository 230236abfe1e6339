/*
 * Builds Facebook share content and hands it to the Facebook SDK. The two link methods fill a
 * ShareLinkContent and fire it through a ShareButton that is created on the spot and never added
 * to a layout. The Messenger method passes a JPEG image URI to MessengerUtils. The methods keep no
 * state and can be called in any order.
 */
package com.cydelor.share.module.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

public class SocialShare {

    public static void shareAppLink(Context context) {
        // The store link with its referrer query is fixed here, so the caller only supplies the
        // Context the button is built with.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.cam&&referrer=utm_campaign%3Din-examplecam-share%26utm_medium%3Dad-analytics%26utm_content%3DYOUR_CAMPAIGN_ID%26utm_source%3Dflurry"))
                .build();
        // callOnClick runs the button's own click handling directly, so the share starts without
        // the button ever being shown.
        ShareButton shareButton = new ShareButton(context);
        shareButton.setShareContent(content);
        shareButton.callOnClick();
    }

    public static void shareLinkWithImage(Activity activity, String imageUrl, String targetUrl, String title) {
        // Null target URL and title are turned into empty strings, so the builders below always
        // receive a non-null value.
        if (targetUrl == null || targetUrl.equals("")) {
            targetUrl = "";
        }
        if (title == null || title.equals("")) {
            title = "";
        }
        ShareLinkContent content = null;
        // Without an image URL the content carries only the link, hashtag and title; otherwise the
        // image URL is added as well. Both branches use the same fixed hashtag.
        if (imageUrl == null || imageUrl.equals("")) {
            content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(targetUrl))
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag("#exampleCam")
                            .build())
                    .setContentTitle(title)
                    .build();
        }
        else {
            content = new ShareLinkContent.Builder()
                    .setImageUrl(Uri.parse(imageUrl))
                    .setContentUrl(Uri.parse(targetUrl))
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag("#exampleCam")
                            .build())
                    .setContentTitle(title)
                    .build();
        }

        ShareButton shareButton = new ShareButton(activity);
        shareButton.setShareContent(content);
        shareButton.callOnClick();
    }

    public static void shareImageToMessenger(Activity activity, Uri imageUri) {
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(imageUri, "image/jpeg")
                        .build();
        // 15489 is passed as the request code. The MIME type is always JPEG, whatever the URI
        // points to.
        MessengerUtils.shareToMessenger(
                activity,
                15489, // request code
                shareToMessengerParams);
    }
}
