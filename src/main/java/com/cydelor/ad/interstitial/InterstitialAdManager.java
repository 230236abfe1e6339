/*
 * Runs the interstitial waterfall for one slot. The first loadAd checks and records the show
 * through the SDK config, fetches the ordered AdInfo levels (fresh or cached) and waitTime, and
 * sizes the adapter array to match. When waitTime is positive and the first two levels are sync,
 * the leading run of sync levels loads at once. Level 0 wins as soon as it fills, a lower level
 * that fills starts a waitTime timer, and when they all fail or the timer finds nothing, loading
 * continues level by level. Otherwise loadLevel walks the levels one at a time and reports "No
 * fill." past the end. Per-level counters collect in reportData and are sent on destroy. The
 * destroyed flag makes later callbacks return early.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitch;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.AppUtils;
import com.cydelor.ad.util.BitmapDownloader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InterstitialAdManager implements Ad2 {
    private Activity activity = null;
    /**
     * A negative slot makes loadAd do nothing.
     */
    private int slotId;

    /**
     * Stays null until the first loadAd that passes the config checks. Later loadAd calls reuse it
     * and skip canShow and recordShow.
     */
    private AdItem.AdInfo[] adInfos = null;

    /**
     * Indexed like adInfos. Adapters are created lazily and reused when the same level loads
     * again.
     */
    private AbstractInterstitialAd[] ads = null;

    /**
     * Target of showAd and isAdLoaded. loadLevel sets it before the load finishes, so isAdLoaded
     * can ask an ad that is still loading.
     */
    private AbstractInterstitialAd currentAd = null;
    private InterstitialListener listener;
    private boolean destroyed = false;

    /**
     * Set only by onAdReady. Once true, selectAd, checkSyncLoads, loadNextIfAllFailed and
     * startTimer make no further choice.
     */
    private boolean loaded = false;

    /**
     * Number of leading sync levels started. It is also the level where sequential loading
     * resumes: with sync, sync, non-sync it is 2, and the fallback calls loadLevel(2).
     */
    private int syncLoadedCount = 0;

    /**
     * Milliseconds passed to postDelayed.
     */
    private int waitTime = 0;

    private boolean timerStarted = false;

    private Handler handler = null;

    /**
     * Keyed by level index. Each map holds common fields plus request, show and click entries.
     */
    protected Map<Integer, Map<String, String>> reportData = new HashMap<Integer, Map<String, String>>();

    public InterstitialAdManager(Activity activity, int slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (slotId < 0) {
            return;
        }

        if (!BitmapDownloader.isNetworkAvailable(activity)) {
            AdLog.logVerbose("network is not connected,stop request !");
            return;
        }

        if (adInfos == null) {
            if (AdSdk.getInstance().getConfig() != null &&
                    !AdSdk.getInstance().getConfig().canShow(activity, slotId)) {
                return;
            }
            if (AdSdk.getInstance().getConfig() != null) {
                AdSdk.getInstance().getConfig().recordShow(activity, slotId);
            }
            adInfos = AdSdk.getInstance().getAdInfos(slotId);

            if (adInfos == null || adInfos.length < 1) {
                // Falls back to the cached configuration. waitTime stays 0 when there is no cached
                // ad, which forces sequential loading.
                adInfos = AdSdk.getInstance().getCacheAdInfos(slotId);
                if (AdSdk.getInstance().getCacheAd(slotId) != null) {
                    waitTime = AdSdk.getInstance().getCacheAd(slotId).waitTime;
                }
            } else {
                waitTime = AdSdk.getInstance().getAd(slotId).waitTime;
            }
            if (adInfos == null || adInfos.length < 1) {
                if (listener != null) {
                    listener.onAdFailed("Ad Config error.");
                }
                return;
            }
            ads = new AbstractInterstitialAd[adInfos.length];
        }
        // Example: with waitTime 3000 and levels sync, sync, non-sync, the first two load
        // together. If level 1 is not sync, only level 0 loads, in sequence.
        if (waitTime > 0 && adInfos.length > 1 && adInfos[0].isSync() && adInfos[1].isSync()) {
            syncLoadedCount = 0;
            loaded = false;
            timerStarted = false;

            // Stops at the first non-sync level, so only a leading run counts.
            for (int i = 0; i < adInfos.length; i++) {
                if (adInfos[i].isSync()) {
                    // Counted before loadLevelSync runs, so levels that return early are still
                    // counted. Their ads slot stays null, which loadNextIfAllFailed treats as
                    // failed.
                    syncLoadedCount++;
                    loadLevelSync(i);
                } else {
                    break;
                }
            }

        } else {
            loadLevel(0);
        }
    }

    private void loadLevelSync(final int level) {
        if (level >= adInfos.length) {
            if (listener != null) {
                listener.onAdFailed("No fill.");
            }
            return;
        }
        AdLog.logVerbose("%d InterstitialAds loadAd level %d ,sync load", slotId, level);
        if (adInfos[level] == null) {
            return;
        }
        if (AdSwitch.isOpen(adInfos[level].type)) {
            //当前渠道开关已经关闭
            AdLog.logVerbose("%d Interstitial index： %d, channelId :  %d switch is close", slotId, level, adInfos[level].type);
            // 开关关闭，加载下一个
            loadLevel(level + 1);
            return;
        }

        // Unlike loadLevel, hitting the show limit here just returns, leaving that level unloaded
        // within the sync batch.
        if (AppUtils.hasReachedShowLimit(activity, slotId, adInfos[level])) {
            AdLog.logVerbose("%d InterstitialAds level %d exceed the limit,load next level ", slotId, level);
            return;
        }
        if (ads[level] == null) {
            AdLog.logVerbose("%d InterstitialAdFactory.make: %s", slotId, adInfos[level].toString());
            ads[level] = InterstitialAdFactory.createAd(activity, adInfos[level]);
        }
        if (ads[level] == null) {
            AdLog.logVerbose("%d InterstitialAdFactory.make index : %d error : %s", slotId, level, AdError.UNKNOWN_CHANNEL.toString());
            return;
        }
        ads[level].setListener(new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                report(level, "request", "filled");
                AdLog.logVerbose("%d Interstitial index : %d, sync load success", slotId, level);
                // Level 0 fills: it is selected at once. Level 1 fills while level 0 is pending:
                // the timer starts. Level 1 fills after level 0 failed: it is selected at once.
                if (level == 0 || ads[0] == null || ads[0].hasFailed) {
                    selectAd(level);
                } else {
                    startTimer();
                }
            }

            @Override
            public void onAdFailed(String error) {
                report(level, "request", "no_fill");
                AdLog.logVerbose("%d Interstitial loadAd %d, onError %s", slotId, level, error);
                if (destroyed) {
                    return;
                }
                // Marks the level failed so that loadNextIfAllFailed and the level-0 check in
                // onAdLoaded skip it.
                ads[level].hasFailed = true;
                // Level 0 failing after a lower level already filled and started the timer means
                // the first loaded sync level can be chosen now instead of waiting.
                if (level == 0 && timerStarted) {
                    checkSyncLoads();
                } else {
                    loadNextIfAllFailed();
                }
            }

            @Override
            public void onAdShown() {
                report(level, "show", "1");
                if (destroyed) {
                    return;
                }
                AdLog.logVerbose("%d Interstitial shown index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdShown();
                }
                AppUtils.recordShow(activity, slotId, adInfos[level]);

            }

            @Override
            public void onAdClicked() {
                report(level, "click", "1");
                if (destroyed) {
                    return;
                }
                AdLog.logVerbose("%d Interstitial click index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (destroyed) {
                    return;
                }
                AdLog.logVerbose("%d Interstitial dismiss index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdImpression() {
                if (destroyed) {
                    return;
                }
                AdLog.logVerbose("%d Interstitial impression index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdImpression();
                }

            }
        });
        ads[level].loadAd();
        // The request entry starts as no_response. A later filled or no_fill callback overwrites
        // it.
        report(level, "request", "no_response");
    }

    /**
     * Scans the sync levels in priority order and selects the first loaded one. It does nothing if
     * none has loaded.
     */
    private void checkSyncLoads() {
        if (!loaded) {
            AdLog.logVerbose("%d  interstitial check all sync load", slotId);
            for (int i = 0; i < syncLoadedCount; i++) {
                if (ads[i] != null && ads[i].isLoaded()) {
                    selectAd(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns at the first sync level that exists and has not failed. Only when every level is
     * null or failed does it move on. For example, with count 2, ads[0] failed and ads[1] null
     * lead to loadLevel(2).
     */
    private void loadNextIfAllFailed() {
        if (!loaded) {
            for (int i = 0; i < syncLoadedCount; i++) {
                if (ads[i] == null || ads[i].hasFailed) {
                    continue;
                }
                return;
            }
            AdLog.logVerbose("%d Interstitial ads sync load over, load next level ", slotId);
            loadLevel(syncLoadedCount);
        }
    }

    private void startTimer() {
        // The timer starts at most once per load and never after an ad has been selected.
        if (loaded || timerStarted) {
            return;
        } else {
            timerStarted = true;
        }
        AdLog.logVerbose("%d Interstitial  start timer ,wait %d", slotId, waitTime);
        // Posted to the main looper, so run executes on the main thread. It is kept in a field so
        // destroy can cancel it.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdLog.logVerbose("timer is done");
                // Picks any loaded sync level first, and falls back to sequential loading only if
                // nothing was selected.
                checkSyncLoads();
                if (loaded) {
                    return;
                }
                loadLevel(syncLoadedCount);
            }
        }, waitTime);
    }

    /**
     * Once an ad has been selected, later fills from other sync levels are ignored, so the
     * listener hears onAdLoaded only once.
     */
    private void selectAd(int level) {
        if (loaded) {
            return;
        }
        currentAd = ads[level];
        onAdReady(level);
    }

    /**
     * Recurses to level + 1 for each skipped level, so depth is bounded by adInfos.length.
     * Reaching the end reports "No fill."
     */
    private void loadLevel(final int level) {
        if (level >= adInfos.length) {
            if (listener != null) {
                listener.onAdFailed("No fill.");
            }
            return;
        }
        AdLog.logVerbose("%d InterstitialAds loadAd level %d", slotId, level);
        if (adInfos[level] == null) {
            loadLevel(level + 1);
            return;
        }
        if (AdSwitch.isOpen(adInfos[level].type)) {
            //当前渠道开关已经关闭
            AdLog.logVerbose("%d Interstitial index： %d, channelId :  %d switch is close", slotId, level, adInfos[level].type);
            // 开关关闭，加载下一个
            loadLevel(level + 1);
            return;
        }

        if (AppUtils.hasReachedShowLimit(activity, slotId, adInfos[level])) {
            AdLog.logVerbose("%d InterstitialAds level %d exceed the limit,load next level ", slotId, level);
            loadLevel(level + 1);
            return;
        }

        if (ads[level] == null) {
            AdLog.logVerbose("%d InterstitialAdFactory.make: %s", slotId, adInfos[level].toString());
            ads[level] = InterstitialAdFactory.createAd(activity, adInfos[level]);
        }
        if (ads[level] == null) {
            AdLog.logVerbose("%d InterstitialAdFactory.make index : %d error : %s", slotId, level, AdError.UNKNOWN_CHANNEL.toString());
            // 加载失败，加载下一个
            loadLevel(level + 1);
            return;
        }
        ads[level].setListener(new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                report(level, "request", "filled");
                if (destroyed) {
                    return;
                }
                onAdReady(level);
            }

            @Override
            public void onAdFailed(String error) {
                report(level, "request", "no_fill");
                if (destroyed) {
                    return;
                }
                AdLog.logVerbose("%d Interstitial loadAd %d, onError %s", slotId, level, error);
                // Each failure moves on to the next level, in priority order.
                loadLevel(level + 1);
            }

            @Override
            public void onAdShown() {
                report(level, "show", "1");
                if (destroyed) {
                    return;
                }
                AdLog.logVerbose("adID : %d Interstitial shown index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdShown();
                }
                AppUtils.recordShow(activity, slotId, adInfos[level]);

            }

            @Override
            public void onAdClicked() {
                report(level, "click", "1");
                if (destroyed) {
                    return;
                }
                AdLog.logVerbose("adID : %d Interstitial click index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (destroyed) {
                    return;
                }
                AdLog.logVerbose("adID : %d Interstitial dismiss index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdImpression() {
                if (destroyed) {
                    return;
                }
                AdLog.logVerbose("adID : %d Interstitial impression index: %d", slotId, level);
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        });
        currentAd = ads[level];
        ads[level].loadAd();
    }

    /**
     * Records the fill, then marks the manager loaded and points currentAd at the winner before
     * telling the listener.
     */
    private void onAdReady(int level) {
        report(level, "request", "filled");
        if (destroyed) {
            return;
        }
        AdLog.logVerbose("adID : %d Interstitial index : %d ,loaded done !!! ", slotId, level);

        AbstractInterstitialAd ad = ads[level];
        loaded = true;
        currentAd = ad;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * Returns false when no ad has been assigned. Otherwise the adapter decides whether it can
     * show.
     */
    public boolean showAd() {
        return currentAd == null ? false : currentAd.showIfReady();
    }

    public boolean isAdLoaded() {
        return currentAd == null ? false : currentAd.isLoaded();
    }

    /**
     * For each level that has report data, sends it through AdSdk.trackEvent, then releases the
     * adapter. removeCallbacksAndMessages(null) cancels any pending timer.
     */
    public void destroy() {
        AdLog.logVerbose("adID : %d Interstitial destroy ", slotId);
        if (ads != null) {
            for (int i = 0; i < ads.length; i++) {
                AbstractInterstitialAd ad = ads[i];
                if (ad != null && reportData.get(i) != null && activity != null) {
                    AdSdk.trackEvent(activity, ad.adKey, reportData.get(i));
                }
                InterstitialAdFactory.release(ad);
            }
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Set last. Adapter callbacks that arrive after this return early instead of reaching the
        // listener.
        destroyed = true;
    }

    /**
     * The first report for a level seeds apiVersion, country and slotId. Click and show ignore the
     * passed value and count up, so a second show stores "2". Other keys are overwritten, so a
     * request entry goes from no_response to filled.
     */
    private void report(int index, String staticKey, String staticValue) {
        if (reportData.get(index) == null) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("apiVersion", "v1_2");
            data.put("country", Locale.getDefault().getCountry());
            data.put("slotId", slotId + "");

            reportData.put(index, data);
        }
        if ("click".equals(staticKey)) {
            staticValue = reportData.get(index).containsKey("click") ? (Integer.parseInt(reportData.get(index).get("click"))
                    + 1) + "" : "1";
        } else if ("show".equals(staticKey)) {
            staticValue = reportData.get(index).containsKey("show") ? (Integer.parseInt(reportData.get(index).get("show")) + 1) + ""
                    : "1";
        }
        reportData.get(index).put(staticKey, staticValue);
    }
}
