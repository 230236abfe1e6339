/*
 * Tests the interstitial waterfall for slot 217 with the server unreachable, so the SDK starts
 * from a config and a switch list that start() writes to preferences. load() builds an
 * InterstitialAdManager whose listener records onAdFailed's text in failure, then calls loadAd.
 * Which levels were tried shows in the keys of reportData, which are indexes into the config's
 * adInfoList. All managers made in one test share the same activity.
 */
package com.cydelor.ad.interstitial;

import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.cydelor.ad.AdTestSupport;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The launch slot's interstitial waterfall over a cached config, with every network a stand-in
 * that has no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Last text passed to onAdFailed; a test resets it to null to tell a second load apart.
     */
    private String failure;

    @BeforeClass
    public static void noServer() throws Exception {
        AdTestSupport.useNoServer();
    }

    @AfterClass
    public static void clear() {
        System.clearProperty("selfie.server");
    }

    @Test
    public void waterfallSkipsSwitchedOffAndCappedLevelsThenReportsNoFillAndSendsReport() throws Exception {
        // Four levels: 0 is channel 19 (on), 1 is channel 20 (off), 2 is channel 28 with unitTime
        // 24 and unitNum 1, and 3 is channel 34 (on).
        start(217, 0, 0, "{'type':19,'advertiseKey':'a'},{'type':20,'advertiseKey':'b'},"
                + "{'type':28,'advertiseKey':'1','unitTime':24,'unitNum':1},{'type':34,'advertiseKey':'2'}");
        // level 2 was shown once already, its cap
        app.getSharedPreferences("share_data", 0).edit().putLong("first_show_in_217_28", System.currentTimeMillis())
                .putInt("show_count_in_217_28", 1).commit();

        InterstitialAdManager manager = load(217);
        waitFor(() -> failure != null);

        assertEquals("No fill.", failure);
        // Only levels 0 and 3 were tried: level 1 is switched off and level 2 has used its one
        // show, so reportData has no entry for either.
        assertEquals(new HashSet<>(Arrays.asList(0, 3)), manager.reportData.keySet());
        // The report is sent on destroy; it is the second StatOnEvent log entry.
        manager.destroy();
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("StatOnEvent");
        assertEquals(2, events.size());
        // Each log message is JSON; the report's Params name the slot and say the request ended in
        // no_fill.
        JSONObject params = new JSONObject(events.get(1).msg).getJSONObject("Params");
        assertEquals("217", params.getString("slotId"));
        assertEquals("no_fill", params.getString("request"));
    }

    @Test
    public void showPeriodBlocksTheNextLoad() throws Exception {
        // The slot has showPeriod 60; the first load runs and fails with no fill.
        start(217, 60, 0, "{'type':19,'advertiseKey':'a'}");
        load(217);
        waitFor(() -> failure != null);
        failure = null;

        // A load made right after the first one is blocked by the show period.
        InterstitialAdManager second = load(217);

        // One idle is enough: the blocked load neither fails nor tries a level.
        waitFor(() -> true);
        assertNull(failure);
        assertTrue(second.reportData.isEmpty());
    }

    @Test
    public void slotWithoutConfigFails() throws Exception {
        start(217, 0, 0, "{'type':19,'advertiseKey':'a'}");
        // Slot 5 has no entry in the config, so loadAd fails at once, with no looper run.
        load(5);
        assertEquals("Ad Config error.", failure);
    }

    @Test
    public void leadingSyncLevelsLoadTogetherThenTheRestInTurn() throws Exception {
        // waitTime 500, and the first two levels are marked isSync 1.
        start(217, 0, 500, "{'type':19,'advertiseKey':'a','isSync':1},{'type':28,'advertiseKey':'1','isSync':1},"
                + "{'type':34,'advertiseKey':'2'}");

        InterstitialAdManager manager = load(217);
        // Checked right after loadAd: levels 0 and 1 are tried together, and level 2 not yet.
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), manager.reportData.keySet());
        waitFor(() -> failure != null);

        assertEquals("No fill.", failure);
        // Level 2 was tried after both sync levels failed, giving 3 entries.
        assertEquals(3, manager.reportData.size());
    }

    @Test
    public void aCappedLeadingSyncLevelIsPassedOver() throws Exception {
        // The capped level leads the sync group; it is passed over, and the next sync level and
        // then level 2 are tried.
        start(217, 0, 500, "{'type':28,'advertiseKey':'1','isSync':1,'unitTime':24,'unitNum':1},"
                + "{'type':19,'advertiseKey':'a','isSync':1},{'type':34,'advertiseKey':'2'}");
        app.getSharedPreferences("share_data", 0).edit().putLong("first_show_in_217_28", System.currentTimeMillis())
                .putInt("show_count_in_217_28", 1).commit();

        InterstitialAdManager manager = load(217);
        waitFor(() -> failure != null);

        assertEquals("No fill.", failure);
        // Level 0 is never tried, so the keys are 1 and 2.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), manager.reportData.keySet());
    }

    /** Starts the ad SDK from a cached config with one slot; channels 19, 28 and 34 on, 20 off. */
    private void start(int slot, int showPeriod, int waitTime, String adInfos) throws Exception {
        // Written with single quotes to keep the Java literal readable; they become double quotes
        // before storing.
        String config = "{'code':200,'data':[{'slotId':" + slot + ",'showPeriod':" + showPeriod + ",'waitTime':" + waitTime
                + ",'enable':true,'adInfoList':[" + adInfos + "]}]}";
        // isOpen 0 switches a channel on and 1 switches it off, so only channel 20 is off.
        String switches = "{'code':200,'data':[{'channelId':19,'isOpen':0},{'channelId':20,'isOpen':1},"
                + "{'channelId':28,'isOpen':0},{'channelId':34,'isOpen':0}]}";
        app.getSharedPreferences("AdConfig", 0).edit().putString("json", config.replace('\'', '"')).commit();
        app.getSharedPreferences("sp_name_switch_for_ad", 0).edit()
                .putString("sp_key_switch_json", switches.replace('\'', '"')).commit();
        // With no server answering, the restart reads both stored strings.
        AdTestSupport.restartAdSdk(app);
    }

    private InterstitialAdManager load(int slot) {
        InterstitialAdManager manager = new InterstitialAdManager(activity, slot);
        manager.setListener(new InterstitialListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed(String error) {
                failure = error;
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
        // The listener is set before loadAd, so a failure that happens at once, as for a slot
        // without config, still reaches failure.
        manager.loadAd();
        return manager;
    }
}
