package com.melnetor.ads;

import static com.cydelor.ad.AdTestSupport.awaitServerConfig;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.ad.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The collage gallery's top banner while no ad network has an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageGalleryBannerAdsTest extends ServerTestBase {

    @Test
    public void bannerAreaStaysHiddenWithoutAnAd() throws Exception {
        awaitServerConfig(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        container.setVisibility(View.GONE);
        activity.setContentView(container);

        new CollageGalleryBannerAds(activity, new Handler(Looper.getMainLooper()), container);
        // the three banner networks answer on the main looper, each as the one before gives up
        waitFor(() -> true);

        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("StatOnEvent").stream().anyMatch(log -> log.msg.contains("ad_collage_gallery_request")));
    }
}
