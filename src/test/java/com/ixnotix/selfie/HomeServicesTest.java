/*
 * Covers what the home screen reads from data fetched from the test server: home buttons cached in
 * a private file, the update prompt built from a cached update response, and the ad-free flag set
 * by a billing broadcast. Most tests start MainActivity more than once. The first start fetches,
 * and waitFor blocks until a preference key shows the fetch was stored; a later start then reads
 * the cache. Files written with openFileOutput before a start seed the cache that start reads.
 */
package com.ixnotix.selfie;

import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelor.ad.ServerTestBase;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.IabResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the home screen takes from the app's services: the config server's home buttons, the update
 * server's newer version, and the ad-free state from the billing service (which answers unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeServicesTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new MainActivity through create, start and resume, so cached data is read
     * again.
     */
    private static MainActivity startHome() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeButtonsFetchedOnceAreShownFromTheCacheWithTheirImagesAndLinks() throws Exception {
        // a cache cut short counts as none
        try (FileOutputStream out = app.openFileOutput("homeButtonFileconfig", 0)) {
            out.write("[{\"thumbUrl\":".getBytes());
        }
        // The first start finds the broken cache and shows no buttons but still fetches; the
        // preference key appears once the fetched config is stored.
        assertEquals(0, ((LinearLayout) startHome().findViewById(R.id.main_home_buttons)).getChildCount());
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("homeButtonConfigDataKey"));

        MainActivity home = startHome();
        LinearLayout row = home.findViewById(R.id.main_home_buttons);
        // The second start reads the fresh cache: one button, labelled from the config.
        assertEquals(1, row.getChildCount());
        ImageView button = (ImageView) row.getChildAt(0);
        assertEquals("Hearts", button.getContentDescription());
        // The image loads after the button is added, so the test waits until it becomes a bitmap.
        waitFor(() -> button.getDrawable() instanceof BitmapDrawable);
        // on Robolectric's default screen each entry and the buttons' row scroll into view whole
        shadowOf(home.getMainLooper()).idle();
        for (int id : new int[] {R.id.main_camera, R.id.main_makeup, R.id.main_edit, R.id.main_gallery,
                R.id.main_collage, R.id.main_shop, R.id.main_event, R.id.main_home_buttons}) {
            View entry = home.findViewById(id);
            // Passing true asks for an immediate scroll, so after idle the whole entry should be
            // on screen. Comparing the visible height with the full height catches an entry
            // clipped at an edge.
            entry.requestRectangleOnScreen(new Rect(0, 0, entry.getWidth(), entry.getHeight()), true);
            shadowOf(home.getMainLooper()).idle();
            Rect shown = new Rect();
            assertTrue(entry.getGlobalVisibleRect(shown));
            assertTrue(entry.getHeight() > 0);
            assertEquals(entry.getHeight(), shown.height());
        }
        button.performClick();
        // The button opens its configured link as an ACTION_VIEW intent.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://app.vendor.example/hearts", link.getDataString());
    }

    @Test
    public void aNewerVersionIsOfferedOnceAndItsUpdateOpensTheStore() throws Exception {
        // With no cached update the first start shows no dialog; the checkUpdateServer key marks
        // that the fetched response was stored.
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("checkUpdateServer"));

        MainActivity home = startHome();
        // The second start offers the cached newer version with the response's text.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Version 2.0 brings new frames.", shadowOf(prompt).getMessage().toString());
        // The positive button opens the market page for the app's own package.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals("market://details?id=com.ixnotix.selfie", shadowOf(home).getNextStartedActivity().getDataString());
        // where no app opens the store
        shadowOf(app).checkActivities(true);
        // With activity checks on, startActivity throws when nothing resolves the market intent,
        // and the home screen shows text_not_installed_market_app instead.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(app.getString(R.string.text_not_installed_market_app), ShadowToast.getTextOfLatestToast());

        startHome();
        // A third start raises no new dialog: the latest one is still the first prompt, so the
        // version is offered only once.
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theVersionThatRunsIsNotOffered() throws Exception {
        try (FileOutputStream out = app.openFileOutput("CheckUpdateServer", 0)) {
            // The cached response names versionName 1.0, which the test treats as the version that
            // runs, so no prompt appears.
            out.write("{\"status\":true,\"data\":{\"information\":{\"text\":\"1.0\",\"versionName\":\"1.0\"}}}".getBytes());
        }
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unpaidByDefaultAndAdFreeOnceTheStoreReportsAPurchase() {
        MainActivity home = startHome();
        assertFalse(AppPrefs.getInstance().isAdFree());
        List<IabResult> results = new ArrayList<>();
        InAppBillingManager billing = new InAppBillingManager(home);
        // Without payNextPurchase the purchase fails. The listener runs before purchase returns,
        // so results already holds an entry.
        billing.purchase("1000a", (result, sku) -> results.add(result));
        assertTrue(results.get(0).isFailure());

        IabHelper.payNextPurchase();
        billing.purchase("1000a", (result, sku) -> results.add(result));
        assertTrue(results.get(1).isSuccess());
        // A successful purchase alone leaves the flag unset; it turns on only after the
        // PURCHASES_UPDATED broadcast is handled on the main looper.
        assertFalse(AppPrefs.getInstance().isAdFree());
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(home.getMainLooper()).idle();
        assertTrue(AppPrefs.getInstance().isAdFree());
        // the next start keeps it
        startHome();
        assertTrue(AppPrefs.getInstance().isAdFree());
    }
}
