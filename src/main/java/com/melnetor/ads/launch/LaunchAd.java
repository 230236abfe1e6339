/*
 * Base class for launch ads. Subclasses override the start, load and stop hooks and share the
 * flags and the creation time. The builder picks CountdownLaunchAd unless the SDK reports id 217
 * as disabled, in which case it picks SimpleLaunchAd. It always calls onStart and then onLoad
 * before returning the ad. Static helpers store, and check for, the day an ad was shown.
 */
package com.melnetor.ads.launch;

import android.app.Activity;
import android.os.Handler;

import com.ixnotix.selfie.AppPrefs;
import com.ixnotix.selfie.LaunchAnimView;
import com.cydelor.ad.AdSdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LaunchAd {
    protected Activity activity = null;
    protected Handler handler = null;
    protected LaunchAnimView animView;
    protected boolean finished = false;
    protected boolean loaded = false;
    /**
     * Captured at construction; subclasses measure how long loading took from this point.
     */
    protected final long startTime;

    public LaunchAd(Activity activity, Handler handler) {
        startTime = System.currentTimeMillis();
        this.activity = activity;
        this.handler = handler;
    }

    public void onStart() { }

    public void onLoad() { }

    public void markLoaded() {
        loaded = true;
    }

    public void markFinished() {
        finished = true;
    }

    public void onStop() { }

    public boolean isAvailable() {
        return false;
    }

    protected void recordShowDate() {
        // Uses the same day format as isShownToday, in the device's default time zone, so the two
        // methods match on the same day string.
        String dateText = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        AppPrefs.getInstance().saveShownDate(dateText);
    }

    public static boolean isShownToday() {
        String dateText = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return AppPrefs.getInstance().isShownOn(dateText);
    }

    public static class LaunchAdBuilder {

        Activity activity = null;
        Handler handler = null;

        public LaunchAdBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public LaunchAdBuilder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public LaunchAd build() {
            LaunchAd launchAd;
            if (!AdSdk.getInstance().isDisabled(217)) {
                launchAd = new CountdownLaunchAd(activity, handler);
            } else {
                launchAd = new SimpleLaunchAd(activity, handler);
            }
            // Both hooks run here, so callers receive an ad that is already started and loading.
            launchAd.onStart();
            launchAd.onLoad();
            return launchAd;
        }
    }
}
