/*
 * Loads the banner for slot 96 after the server's config has arrived. None of its networks has an
 * ad, so the load walks through all of them and ends in AdError.NO_FILL, with nothing added to the
 * view. The listener stores the error in a field, and waitFor runs the main looper until it is
 * set.
 */
package com.cydelor.ad.bannerad;

import static com.cydelor.ad.AdTestSupport.awaitServerConfig;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The collage gallery's banner slot, whose AdMob, MoPub and myTarget banners are stand-ins with no
 * ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest extends ServerTestBase {
    private AdError error;

    @Test
    public void triesEveryBannerThenReportsNoFill() throws Exception {
        // The config must be stored first, or the slot would have no entries to try.
        awaitServerConfig(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView adView = new AdView(activity, 96, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener2() {
            @Override
            public void onAdLoaded(Ad2 ad) {
            }

            @Override
            public void onAdError(AdError adError) {
                error = adError;
            }

            @Override
            public void onAdClicked(Ad2 ad) {
            }

            @Override
            public void onAdClosed(Ad2 ad) {
            }
        });

        adView.loadAd();
        // Results reach the listener on the main looper, so waitFor has to drive it.
        waitFor(() -> error != null);

        // assertSame, since NO_FILL is a shared constant instance.
        assertSame(AdError.NO_FILL, error);
        // A failed load leaves the view with no children.
        assertEquals(0, adView.getChildCount());
    }
}
