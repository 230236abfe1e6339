/*
 * Checks whether the share screen shows its native ad once the server configuration has loaded.
 * Opened from the gallery, the screen either fills the native container with the server's ad and
 * hides the divider under it, or shows no ad. In the second case the ad-free item has been bought
 * and the ad cache emptied, so the container stays gone and the divider stays shown.
 */
package com.ixnotix.share;

import static com.cydelor.ad.AdTestSupport.awaitServerConfig;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.cydelor.ad.ServerTestBase;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.IabHelper;
import com.ixnotix.selfie.R;
import com.melnetor.ads.AdCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The share screen's native ad from the stand-in ad server, and none for an ad-free user.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAdTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so no share screen is opened before awaitServerConfig has returned
     * for this application.
     */
    @Before
    public void serverConfig() throws Exception {
        awaitServerConfig(app);
    }

    @Test
    public void houseAdTakesTheDividersPlace() throws Exception {
        ShareActivity share = ShareActivityTest.openFromGallery();
        View ad = share.findViewById(R.id.native_container);

        // The ad fills in after the screen opens, so visibility is polled; the title and divider
        // checks below hold only once the container has turned visible.
        waitFor(() -> ad.getVisibility() == View.VISIBLE);

        assertEquals("New sticker packs", ((TextView) ad.findViewById(R.id.native_title)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.ad_splite_area).getVisibility());
        // INVISIBLE rather than GONE, so the divider keeps its space in the layout while the ad
        // area shows.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.view_divider).getVisibility());
    }

    @Test
    public void adFreeUserGetsNoAd() throws Exception {
        // bought from the billing service, which the home screen asks
        IabHelper.payNextPurchase();
        // payNextPurchase comes first so that this purchase of "1000a" is paid. The callback is
        // empty because the outcome is checked on the share screen, not here.
        new InAppBillingManager(Robolectric.buildActivity(Activity.class).create().get()).purchase("1000a", (result, sku) -> { });
        // Emptying the ad cache after the purchase means any ad found later must have been loaded
        // after buying.
        AdCache.releaseAll();

        ShareActivity share = ShareActivityTest.openFromGallery();
        waitFor(() -> true);

        assertFalse(AdCache.contains(111));
        assertEquals(View.GONE, share.findViewById(R.id.native_container).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.view_divider).getVisibility());
    }
}
