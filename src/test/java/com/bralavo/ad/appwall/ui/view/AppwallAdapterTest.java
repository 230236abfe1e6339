/*
 * Robolectric tests of AppwallAdapter, fed from campaigns(), checking which row holds the banner,
 * the titles and each campaign. When the first campaign has a banner url, the banner takes row 0
 * and the titles follow it; without one, the titles sit at rows 0 and 4. The first test also
 * clicks a campaign's button and then the banner, and checks that both reach onAdClick in that
 * order and that a report is logged. It then scrolls to the end and expects one bottom event and a
 * visible footer.
 */
package com.bralavo.ad.appwall.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.api.Ad;
import com.bralavo.api.AdError;
import com.bralavo.api.AdListener;
import com.bralavo.core.common.SdkContext;
import com.bralavo.core.entity.Campaign;
import com.ixnotix.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app wall's list: banner, title and campaign rows, a click handed on and reported, and the
 * list's bottom event.
 */
@RunWith(RobolectricTestRunner.class)
public class AppwallAdapterTest {
    /**
     * Ads passed to onAdClick, in call order; the other callbacks do nothing.
     */
    private final List<Ad> clicked = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onLoadError(AdError error) {
        }

        @Override
        public void onAdsLoaded(List<Ad> ads) {
        }

        @Override
        public void onAdClick(Ad ad) {
            clicked.add(ad);
        }

        @Override
        public void onClickStart(Ad ad) {
        }

        @Override
        public void onClickEnd(Ad ad) {
        }
    };
    private Activity activity;
    /**
     * Counts calls of the list's bottom listener; the scroll loop below waits on it.
     */
    private int bottomEvents;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK context gets the activity before any adapter or view is built.
        SdkContext.getInstance().init(activity);
    }

    /**
     * Builds count campaigns numbered from 0 (id c0, package pkg0, name App 0, and so on); only
     * campaign 0 gets bannerUrl, so passing null gives a list with no banner.
     */
    private static List<Campaign> campaigns(int count, String bannerUrl) {
        List<Campaign> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new Campaign("c" + i, "pkg" + i, "App " + i, "Body " + i, "Install", "icon" + i,
                    i == 0 ? bannerUrl : null, 4.5f));
        }
        return ads;
    }

    /**
     * A title row's text is its first child's; this throws ClassCastException if the row is not a
     * ViewGroup whose first child is a TextView.
     */
    private static String title(View row) {
        return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
    }

    @Test
    public void showsBannerTitlesAndCampaignsAndReportsClicksAndTheBottom() {
        List<Campaign> ads = campaigns(7, "banner.png");
        AppwallConfig config = new AppwallConfig();
        config.setButtonColor(R.color.bralavo_banner_button_bg_color);
        AppwallAdapter adapter = new AppwallAdapter(activity, 0);
        adapter.setAds(ads, "wall", listener, config);
        BottomRefreshListView list = new BottomRefreshListView(activity);
        TextView footer = new TextView(activity);
        list.setBottomView(footer);
        list.setOnScroolBottomListener(() -> bottomEvents++);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the posted layout passes so the list has child views to inspect.
        shadowOf(Looper.getMainLooper()).idle();

        // Seven campaigns with a banner give 9 rows: the banner at 0, two titles and 6 campaign
        // rows, so campaign 0 has no plain row of its own.
        assertEquals(9, adapter.getCount());
        assertTrue(list.getChildAt(0) instanceof AppBannerView);
        assertEquals("Others are downloading", title(list.getChildAt(1)));
        // Rows 2 to 4 hold App 1 to App 3, the second title sits at 5, so row 6 shows App 4.
        AppItemView row = (AppItemView) adapter.getView(6, null, list);
        assertEquals("You may like", title(adapter.getView(5, null, list)));
        assertEquals("App 4", ((TextView) row.findViewById(R.id.bralavo_appwall_tvAppName)).getText().toString());
        Button button = row.findViewById(R.id.bralavo_appwall_btnDownload);
        assertEquals("Install", button.getText().toString());
        // The config's colour resource ends up as the fill of the button's GradientDrawable.
        assertEquals(activity.getColor(R.color.bralavo_banner_button_bg_color),
                ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());

        // Each click reports the campaign behind the view it hits: first campaign 4's button, then
        // the banner's campaign 0.
        button.performClick();
        list.getChildAt(0).performClick();
        assertEquals(2, clicked.size());
        assertSame(ads.get(4), clicked.get(0));
        assertSame(ads.get(0), clicked.get(1));
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("EventReporter");
        // The last EventReporter line must be the click report for campaign 4, carrying its
        // package and campaign id.
        assertEquals("1004605?pkg=pkg4&campaign_id=c4&type=1&extra=5", reports.get(reports.size() - 1).msg);

        // Smooth scrolling runs on the main looper's clock, so the loop advances it 100 ms at a
        // time, up to 5 s, until a bottom event arrives.
        list.smoothScrollToPosition(list.getCount() - 1);
        for (int i = 0; i < 50 && bottomEvents == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Exactly one event: reaching the bottom fires once, and the footer is made visible.
        assertEquals(1, bottomEvents);
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void withoutBannerTitlesStandAtZeroAndFour() {
        AppwallAdapter adapter = new AppwallAdapter(activity, 0);
        // A null config is accepted here.
        adapter.setAds(campaigns(5, null), "wall", listener, null);

        assertEquals(7, adapter.getCount());
        // A title position has no item, so getItem returns null at 4.
        assertNull(adapter.getItem(4));
        // Views are built with a null parent, outside any list.
        assertEquals("Others are downloading", title(adapter.getView(0, null, null)));
        assertEquals("You may like", title(adapter.getView(4, null, null)));
        AppItemView row = (AppItemView) adapter.getView(5, null, null);
        // With titles at 0 and 4, rows 1 to 3 are App 0 to App 2, so row 5 is App 3.
        assertEquals("App 3", ((TextView) row.findViewById(R.id.bralavo_appwall_tvAppName)).getText().toString());
    }
}
