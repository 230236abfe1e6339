/*
 * Sends share content to a chosen target app through one of three routes. A Facebook target with a
 * non-empty link goes through the SocialShare call. The "more" target sends an ACTION_SEND intent
 * with no package set. Any other package gets an ACTION_SEND intent pinned to that package if it
 * is installed, or a toast if it is not. The intent carries the image URI as a stream when
 * present, plus text built from the title, a hashtag and the link.
 */
package com.ixnotix.event;

import android.app.Activity;
import android.content.Context;

import com.ixnotix.selfie.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.cydelor.share.module.social.SocialShare;

public class ShareHelper {
    static private ShareHelper instance = null;

    public static String instagramPackage = "com.instagram.android";
    public static String facebookPackage = "com.facebook.katana";
    public static String whatsappPackage = "com.whatsapp";
    public static String messengerPackage = "com.facebook.orca";
    public static String moreTarget = "more";

    /**
     * Creates a new helper on every call and stores it in instance. The helper has no instance
     * state of its own.
     */
    static public ShareHelper getInstance(){
        instance = new ShareHelper();
        return instance;
    }

    /**
     * target is compared with equals, so it must be non-null. A null content shows an error toast
     * and returns.
     */
    public void shareTo(Activity activity, ShareContent content, String target){
        if(content == null) {
            ToastUtil.show(activity, R.string.web_share_error);
            return;
        }
        // A Facebook target without a link skips the SDK and takes the installed-app intent path
        // below.
        if(target.equals("com.facebook.katana") && content.link != null && !content.link.isEmpty()){
            shareViaFacebookSdk(activity, content);
        } else if(target.equals("more")){
            shareGeneric(activity, content);
        } else {

            if (CommonUtil.isAppInstalled(activity, target)) {
                android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                if (content.imageUri != null) {
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, content.imageUri);
                } else {
                    shareIntent.setType("text/plain");
                }

                // Example: title "Hi" and link "L" give "Hi", then the hashtag, a newline, and
                // "L". With neither set, no EXTRA_TEXT is added.
                String shareText = "";
                if (content.title != null) shareText += content.title + "#tulipSelfie\n";
                if (content.link != null) shareText += content.link;
                if (!shareText.equals("")) shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                shareIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                // Pinning the package sends the intent straight to that app instead of letting the
                // system choose.
                shareIntent.setPackage(target);
                activity.startActivity(shareIntent);
            } else {
                showNotInstalledAlert(activity,target);
            }
        }
    }

    private void shareViaFacebookSdk(Activity activity, ShareContent content) {
        SocialShare.shareLinkWithImage(activity, content.thumbUrl, content.link, content.title);
    }

    /**
     * Builds the same intent as the targeted path but without setPackage, so the system resolves
     * it among all apps that handle ACTION_SEND.
     */
    public void shareGeneric(Activity activity, ShareContent content) {
        android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        if (content.imageUri != null) {
            shareIntent.setType("image/*");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, content.imageUri);
        } else {
            shareIntent.setType("text/plain");
        }

        String shareText = "";
        if (content.title != null) shareText += content.title + "#tulipSelfie\n";
        if (content.link != null) shareText += content.link;
        if (!shareText.equals("")) shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        shareIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(shareIntent);
    }

    /**
     * Only the four known package names produce a toast; any other uninstalled target is ignored
     * silently. The toast is shown with the application context.
     */
    private static void showNotInstalledAlert(Context context, String target) {
        if(target.equals("com.instagram.android")){
            ToastUtil.show(context.getApplicationContext(),context.getString(R.string.instagram_notinstall_alert));
        } else if(target.equals("com.whatsapp")){
            ToastUtil.show(context.getApplicationContext(),context.getString(R.string.whatsapp_notinstall_alert));
        } else if(target.equals("com.facebook.orca")){
            ToastUtil.show(context.getApplicationContext(),context.getString(R.string.messenger_notinstall_alert));
        } else if(target.equals("com.facebook.katana")){
            ToastUtil.show(context.getApplicationContext(),context.getString(R.string.facebook_notinstall_alert));
        }
    }
}
