/*
 * Exercises MainActivity's ads against the test ad server: the launch cover shown while a launch
 * ad is tried, its skip control, the native ad that replaces the banner, and the ad-free path. The
 * @Before step waits for the ad SDK's server config, so every test starts with its slots loaded.
 * Outcomes are read from views, from the queries the server recorded, and from StatOnEvent log
 * lines whose messages are JSON with a Params object.
 */
package com.ixnotix.selfie;

import static com.cydelor.ad.AdTestSupport.awaitServerConfig;
import static com.cydelor.ad.AdTestSupport.queries;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydelor.ad.ServerTestBase;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.IabHelper;
import com.melnetor.ads.AdCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's ads: the launch ad's cover and the banner that gives way to a native ad, with
 * the stand-in ad server and ad networks that have no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serverConfig() throws Exception {
        awaitServerConfig(app);
    }

    @Test
    public void launchCoverLastsThreeSecondsAndTheLaunchAdEndsWithNoFill() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View cover = controller.get().findViewById(R.id.load_ads_launch_view);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The time is measured in real time because waitFor polls while real time passes. The
        // 2.5-second floor leaves a margin under the cover's three seconds.
        long start = System.nanoTime();

        waitFor(() -> cover.getVisibility() == View.GONE);
        assertTrue(System.nanoTime() - start > 2_500_000_000L);

        controller.pause().stop().destroy();
        // every launch network that is switched on was asked, and none had an ad
        int reports = 0;
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("StatOnEvent")) {
            // Events without Params, or for other slots, are skipped; only slot 217's reports are
            // counted.
            JSONObject params = new JSONObject(event.msg).optJSONObject("Params");
            if (params != null && "217".equals(params.getString("slotId"))) {
                assertEquals("no_fill", params.getString("request"));
                reports++;
            }
        }
        // Four reports, each no_fill, means four launch networks were asked and none had an ad.
        assertEquals(4, reports);
    }

    @Test
    public void skipClosesTheCover() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // load_time_rl is the control on the cover that closes it at once.
        home.findViewById(R.id.load_time_rl).performClick();

        assertEquals(View.GONE, home.findViewById(R.id.load_ads_launch_view).getVisibility());
    }

    @Test
    public void bannerGivesWayToTheHouseNativeAd() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nativeAd = home.findViewById(R.id.main_native_ad_imageview);
        TextView title = (TextView) nativeAd.findViewById(R.id.native_title);

        // The native ad is bound after setup, so the test waits for both visibility and a
        // non-empty title rather than reading a half-bound view.
        waitFor(() -> nativeAd.getVisibility() == View.VISIBLE && title.getText().length() > 0);

        assertEquals("New photo frames", title.getText().toString());
        // The server must have seen a report query naming the home-house ad key with type=1.
        assertTrue(queries(server, "/adSlot/adslotReportData").contains("advertiseKey=home-house&type=1"));
        // the icon, moved from the centre to the edge, above the texts and the drag hint clear of
        // them: each in a band of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Rect> shown = new ArrayList<>();
        for (View view : new View[] {nativeAd.findViewById(R.id.native_icon), title,
                nativeAd.findViewById(R.id.native_description), home.findViewById(R.id.iv_drag_alter_ad)}) {
            Rect rect = new Rect();
            assertTrue(view.getGlobalVisibleRect(rect));
            for (Rect other : shown) {
                // Two rects share no band only when one lies wholly above the other; the message
                // prints both when the check fails.
                assertTrue(rect + " on " + other, rect.top >= other.bottom || rect.bottom <= other.top);
            }
            shown.add(rect);
        }
    }

    @Test
    public void adFreeUserGetsNoLaunchCoverAndNoNativeAd() throws Exception {
        // bought from the billing service, which the home screen asks
        IabHelper.payNextPurchase();
        // A bare Activity is enough to host the billing manager. The purchase succeeds because of
        // payNextPurchase, and its callback is ignored.
        new InAppBillingManager(Robolectric.buildActivity(Activity.class).create().get()).purchase("1000a", (result, sku) -> { });
        // Drops ads cached by earlier tests, so the contains check below sees only what this start
        // loaded.
        AdCache.releaseAll();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);

        // No ad was cached for slot 115, the launch cover is gone, and the native ad's place shows
        // main_bg_alter_rl instead.
        assertFalse(AdCache.contains(115));
        assertEquals(View.GONE, home.findViewById(R.id.load_ads_launch_view).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.main_native_ad_imageview).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_bg_alter_rl).getVisibility());
    }
}
