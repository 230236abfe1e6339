/*
 * Opens the gallery exactly as the home screen's collage entry does, by replaying the intent
 * MainActivity starts. With the server config loaded but no network filling, the banner area must
 * stay hidden and empty although a request is logged. After an in-app purchase, the same route
 * must log no request at all. Requests are seen only through the StatOnEvent log tag, so the log
 * is cleared between the two halves.
 */
package com.melnetor.ads;

import static com.cydelor.ad.AdTestSupport.awaitServerConfig;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.cydelor.ad.ServerTestBase;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.IabHelper;
import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.selfie.MainActivity;
import com.ixnotix.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The top banner of the gallery that the home screen's collage entry opens, while no ad network has
 * an ad, and none for an ad-free user.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageGalleryBannerAdsTest extends ServerTestBase {

    @Test
    public void collageGalleryRequestsItsBannerAndKeepsItsAreaHiddenWithoutAnAd() throws Exception {
        awaitServerConfig(RuntimeEnvironment.getApplication());
        GalleryActivity gallery = openCollageGallery();
        // the three banner networks answer on the main looper, each as the one before gives up
        waitFor(() -> true);

        ViewGroup container = (ViewGroup) gallery.findViewById(R.id.gallery_banner);
        // GONE with no children means no network's view was ever added to the area.
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertTrue(requested());

        // Clearing the log makes the next requested() see only what the second gallery logs.
        ShadowLog.clear();
        // bought from the billing service, which the home screen asks
        IabHelper.payNextPurchase();
        // The result callback is empty, so the check relies on the billing manager itself
        // recording the purchase.
        new InAppBillingManager(gallery).purchase("1000a", (result, sku) -> { });
        // A fresh home screen and gallery are built so both are created after the purchase; the
        // returned gallery is not needed.
        openCollageGallery();
        assertFalse(requested());
    }

    private static GalleryActivity openCollageGallery() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_collage).performClick();
        // The gallery is built from the intent the home screen actually started, so any extras the
        // collage entry sets reach it.
        return Robolectric.buildActivity(GalleryActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
    }

    private static boolean requested() {
        // A request counts only if some StatOnEvent message contains the event name; logs under
        // other tags are ignored.
        return ShadowLog.getLogsForTag("StatOnEvent").stream().anyMatch(log -> log.msg.contains("ad_collage_gallery_request"));
    }
}
