/*
 * Shows a launch overlay with a three-second countdown while an interstitial ad loads in parallel
 * under id 217. The overlay appears only when the network is available, and it closes when the
 * countdown reaches zero or the timer area is tapped. When the interstitial loads, it is shown no
 * earlier than one second after the LaunchAd was created. It is shown only if the user is not ad
 * free, the loader still exists and markLoaded has not been called. onStop destroys the loader, so
 * a delayed show after that does nothing.
 */
package com.melnetor.ads.launch;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotix.selfie.AppPrefs;
import com.ixnotix.selfie.R;
import com.cydelor.ad.interstitial.InterstitialAdManager;
import com.cydelor.ad.interstitial.InterstitialListener;
import com.cydelor.ad.util.BitmapDownloader;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownLaunchAd extends LaunchAd {

    protected InterstitialAdManager adLoader = null;

    private View launchView = null;
    private LinearLayout timeLayout = null;

    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Seconds left; it counts 3, 2, 1 and dismisses at 0, about three seconds after the overlay
     * appears.
     */
    private int countdown = 3;

    public CountdownLaunchAd(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void onStart() {
        launchView = activity.findViewById(R.id.load_ads_launch_view);

        // Consumes clicks so they do not reach the views underneath.
        launchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        timeLayout = (LinearLayout) activity.findViewById(R.id.load_time_rl);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (BitmapDownloader.isNetworkAvailable(activity.getApplicationContext())) {
            launchView.setVisibility(View.VISIBLE);
            startCountdown();
        } else {
            launchView.setVisibility(View.GONE);
        }

        // Sent whether or not the overlay is shown.
        handler.sendEmptyMessage(17683);
    }

    @Override
    public void onLoad() {
        adLoader = new InterstitialAdManager(activity, 217);
        adLoader.setListener(new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                // Enforces a one-second minimum from construction; an ad that loads after 300 ms
                // is shown after a further 700 ms delay.
                long usedTime = System.currentTimeMillis() - startTime;
                if (usedTime >= 1000) {
                    showLoadedAd();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoadedAd();
                        }
                    }, 1000 - usedTime);
                }


                // Recorded on every load, even when showLoadedAd later skips the ad.
                recordShowDate();
            }

            @Override
            public void onAdFailed(String s) {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }
        });
        adLoader.loadAd();
    }

    private void showLoadedAd() {
        // The loaded flag set by markLoaded suppresses the ad, and adLoader is null after onStop.
        if (!AppPrefs.getInstance().isAdFree() && adLoader != null && !loaded) {
            if (adLoader.isAdLoaded()) {
                // The IllegalStateException from showAd is caught and printed, so a failed show
                // does not end the launch flow.
                try {
                    adLoader.showAd();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStop() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
    }

    private void dismiss() {
        // Cancels the timer before hiding the overlay, so no further ticks run.
        cancelCountdown();
        launchView.setVisibility(View.GONE);
    }

    private void startCountdown() {
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread; posting to the handler puts the
                    // decrement and the dismiss on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            countdown --;
                            if (countdown == 0) {
                                dismiss();
                            }
                        }
                    });
                }
            };
        }

        // The first tick comes after one second, then one tick every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void cancelCountdown() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and recreated on the
            // next start.
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

}
