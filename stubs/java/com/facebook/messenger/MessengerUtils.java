// Stand-in for the Messenger SDK: the Messenger platform can't be reached here, so a share sends
// nothing and returns no result.
package com.facebook.messenger;

import android.app.Activity;

public class MessengerUtils {
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
    }
}
