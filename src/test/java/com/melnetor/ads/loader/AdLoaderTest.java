/*
 * Exercises AdLoader and AdCache against the server that ServerTestBase provides. Each test gets a
 * fresh plain Activity whose content is the ad_native layout, and adRoot is that layout's root,
 * the block the loaders fill. The ready and clicked fields are set only by the listener()
 * callbacks, so the tests poll them with waitFor. Queries to /adSlot/adslotReportData are how the
 * type=1 and type=2 reports are seen, the first after a load and the second after a click.
 */
package com.melnetor.ads.loader;

import static com.cydelor.ad.AdTestSupport.awaitServerConfig;
import static com.cydelor.ad.AdTestSupport.queries;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.ad.AdError;
import com.cydelor.ad.ServerTestBase;
import com.cydelor.ad.nativead.HouseNativeAd;
import com.cydelor.ad.nativead.NativeAdProvider;
import com.cydelor.ad.nativead.NativeAdViewHolder;
import com.ixnotix.selfie.R;
import com.melnetor.ads.AdCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * The native ad as the share screens load it into their ad block, and the cache behind it, against
 * the stand-in ad server's house ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest extends ServerTestBase {
    private Activity activity;
    private View adRoot;
    /**
     * JUnit builds a new test instance per test, so ready and clicked always start false.
     */
    private boolean ready;
    private boolean clicked;

    @Before
    public void setUp() throws Exception {
        awaitServerConfig(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.ad_native);
        // setContentView puts the inflated layout as the content frame's only child, so child 0 is
        // the ad_native root.
        adRoot = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void shareAdShowsHouseAdAndReportsShowAndClick() throws Exception {
        // The ready callback and the type=1 report arrive separately, so both are awaited.
        AdLoader.load(activity, adRoot, listener());
        waitFor(() -> ready);
        waitFor(() -> queries(server, "/adSlot/adslotReportData").contains("advertiseKey=share-house&type=1"));

        assertEquals("New sticker packs", ((TextView) adRoot.findViewById(R.id.native_title)).getText().toString());
        assertEquals("Hearts, stars and more to share", ((TextView) adRoot.findViewById(R.id.native_description)).getText().toString());
        assertEquals("Open", ((TextView) adRoot.findViewById(R.id.native_titleForAdButton)).getText().toString());
        // The cover is a container, so a filled ad shows as exactly one child added to it.
        assertEquals(1, ((ViewGroup) adRoot.findViewById(R.id.native_coverImage)).getChildCount());

        // Clicking the title, not a button, has to count as an ad click: it must give the type=2
        // report, the listener's onClick and a VIEW intent.
        adRoot.findViewById(R.id.native_title).performClick();
        waitFor(() -> queries(server, "/adSlot/adslotReportData").contains("advertiseKey=share-house&type=2"));
        assertTrue(clicked);
        // getNextStartedActivity consumes the intent, so it is read only once.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://adserver.example/ad/stickers", browser.getDataString());

        // destroy has to remove the share ad's entry from AdCache as well as tearing down the
        // loader.
        AdLoader.destroy();
        assertFalse(AdCache.contains(AdLoader.SHARE_AD_ID));
    }

    @Test
    public void aKeyWithoutAHouseAdGetsNoFill() throws Exception {
        // A one-element array lets the lambda store the error, since locals captured by a lambda
        // must be effectively final.
        AdError[] error = new AdError[1];
        // collage-house is a key with no house ad, which is what produces the no-fill here.
        HouseNativeAd ad = new HouseNativeAd(activity, "collage-house");
        // A dynamic proxy implements NativeAdProvider.Listener, so only onError has to be handled;
        // every other callback is ignored and returns null.
        ad.setListener((NativeAdProvider.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NativeAdProvider.Listener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError")) {
                        error[0] = (AdError) args[0];
                    }
                    return null;
                }));
        ad.loadAd();
        waitFor(() -> error[0] != null);
        // A no-fill must leave isLoaded false rather than a half-loaded ad.
        assertFalse(ad.isLoaded());
    }

    @Test
    public void preloadedAdsBindWhenShownAndFailedOnesAreMarked() throws Exception {
        // preloadAll starts loads for several ids at once, and the wait below holds until each
        // reaches its expected end.
        AdCache.preloadAll(activity);
        // 115 is the house ad; 106 only myTarget, which has no ad; 9 falls from myTarget to the house ad
        waitFor(() -> AdCache.isLoaded(115) && AdCache.hasFailed(106) && AdCache.isLoaded(9));
        // Id 9 must not also be marked failed once its first network gives up, since the fallback
        // filled it.
        assertFalse(AdCache.hasFailed(9));

        // The holder maps only the title view, so only the title is checked after show.
        AdCache.show(115, new NativeAdViewHolder.Builder(adRoot).setTitleId(R.id.native_title).build(), listener());

        // ready is true straight after show because the ad was already loaded, but the title text
        // is bound later, hence the wait.
        assertTrue(ready);
        waitFor(() -> ((TextView) adRoot.findViewById(R.id.native_title)).getText().length() > 0);
        // AdCache is used through static calls, so its entries outlive this test unless they are
        // released.
        AdCache.releaseAll();
    }

    /**
     * Both AdLoader and AdCache report through this listener, so their callbacks land in the
     * test's fields.
     */
    private AdCache.AdReadyListener listener() {
        return new AdCache.AdReadyListener() {
            @Override
            public void onReady() {
                ready = true;
            }

            @Override
            public void onClick() {
                clicked = true;
            }
        };
    }
}
