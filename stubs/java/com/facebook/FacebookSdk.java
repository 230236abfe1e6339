// Stand-in for the Facebook SDK's start: there is no Facebook app or account here, so it sets up nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
