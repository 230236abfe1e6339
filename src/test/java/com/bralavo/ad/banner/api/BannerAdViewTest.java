/*
 * Robolectric tests of BannerAdView bound to a Campaign set directly on its ad field, so no load
 * runs and onAdLoaded is never expected. Each test attaches the banner to an activity, runs the
 * main looper, then checks its children. Child 0 is the ad choice mark, child 1 the close button,
 * child 3 the action button, and child 4 a group whose first child is the title. Listener calls
 * are recorded as strings, so their order can be compared in a single assertion.
 */
package com.bralavo.ad.banner.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.core.entity.Campaign;
import com.ixnotix.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner binds a loaded ad (the ad network's stand-in has none, so the test puts it where a
 * load leaves it) and reports what the user does with it.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    /**
     * Every listener call appends its name here in order; a failure also carries its code.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private BannerAdView banner;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new BannerAdView(activity);
        banner.setPlacementId("banner");
        banner.setAdListener(new BannerAdListener2() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFailed(int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        // The field is set directly, so the banner has an ad without any load.
        banner.ad = new Campaign("c1", "pkg1", "App 1", "Body 1", "Install", "icon1", null, 4f);
    }

    /**
     * Attaching the banner and idling the looper is what binds the ad and logs "shown".
     */
    private void show() {
        activity.setContentView(banner);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindsTheAdWithTheDefaultConfigAndReportsClickAndClose() {
        show();

        assertEquals(View.VISIBLE, banner.getVisibility());
        // With no config, child 0 (the ad choice mark) is hidden.
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        ViewGroup middle = (ViewGroup) banner.getChildAt(4);
        TextView title = (TextView) middle.getChildAt(0);
        assertEquals("App 1", title.getText().toString());
        // Without a config the title takes the default banner title colour.
        assertEquals(activity.getColor(R.color.bralavo_banner_title_color), title.getCurrentTextColor());
        assertEquals("Install", ((TextView) banner.getChildAt(3)).getText().toString());

        // A click on the banner counts as an ad click and a click on child 1 closes it; "shown"
        // was already logged when the view was bound.
        banner.performClick();
        banner.getChildAt(1).performClick();
        assertEquals("[shown, clicked, closed]", events.toString());
    }

    @Test
    public void givenConfigHidesCloseAndShowsTheAdChoiceMark() {
        BannerConfig config = new BannerConfig();
        // A value of 1 turns the ad choice mark on and 0 turns the close button off, as the
        // visibilities checked below show.
        config.setAdChoiceSwitch(1);
        config.setCloseSwitch(0);
        config.setTitleColor(R.color.bralavo_banner_desc_color);
        config.setDescColor(R.color.bralavo_banner_desc_color);
        config.setButtonBgColor(R.color.bralavo_banner_button_bg_color);
        config.setButtonTextColor(R.color.bralavo_banner_button_text_color);
        config.setBackgroundRes(R.drawable.bralavo_banner_main_bg_selector);
        // Set before show() so the bind uses it.
        banner.setConfig(config);
        show();

        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        assertEquals(View.GONE, banner.getChildAt(1).getVisibility());
        TextView title = (TextView) ((ViewGroup) banner.getChildAt(4)).getChildAt(0);
        // The title takes the config's colour, here the description colour resource, in place of
        // the default.
        assertEquals(activity.getColor(R.color.bralavo_banner_desc_color), title.getCurrentTextColor());
    }
}
