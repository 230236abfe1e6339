/*
 * Adds nothing to LaunchAd: it passes the activity and handler on, and all behaviour is inherited.
 */
package com.melnetor.ads.launch;

import android.app.Activity;
import android.os.Handler;

/**
 * The launch when the launch ad's slot is disabled: no cover and no ad.
 */
public class SimpleLaunchAd extends LaunchAd {

    public SimpleLaunchAd(Activity activity, Handler handler) {
        super(activity, handler);
    }
}
