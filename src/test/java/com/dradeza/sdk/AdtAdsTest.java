/*
 * Exercises the AdtAds SDK's public calls and records every listener callback in calls, in order,
 * through one Recorder. Most failure callbacks are posted to the main looper, so tests check calls
 * before and after idle() to tell synchronous from posted results. Calls that reach the packed
 * implementation must throw exactly ClassNotFoundException, which assertShellFails enforces. The
 * HTTP helpers run real requests on NetworkExecutor against the test server from ServerTestBase,
 * and request() turns that asynchronous callback into a return value.
 */
package com.dradeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.cydelor.ad.ServerTestBase;
import com.dradeza.sdk.ad.bannerad.BannerAd;
import com.dradeza.sdk.ad.bannerad.BannerAdListener;
import com.dradeza.sdk.ad.interstitialAd.InterstitialActivity;
import com.dradeza.sdk.ad.interstitialAd.InterstitialAd;
import com.dradeza.sdk.ad.interstitialAd.InterstitialAdListener;
import com.dradeza.sdk.ad.nativead.NativeAd;
import com.dradeza.sdk.ad.nativead.NativeAdListener;
import com.dradeza.sdk.bean.AdInfo;
import com.dradeza.sdk.common.network.NetCallback;
import com.dradeza.sdk.common.network.NetworkExecutor;
import com.dradeza.sdk.common.network.NetworkInfo;
import com.dradeza.sdk.util.ParamsBuilder;
import com.dradeza.sdk.util.ParamsUtil;
import com.ixnotix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The AdtAds SDK as an app calls it. Its shell loads none of the packed implementation, so each
 * call that needs it ends in the lookup's ClassNotFoundException or the SDK's own failure callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AdtAdsTest extends ServerTestBase {
    /**
     * JUnit makes a new instance for each test, so calls starts empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final Recorder recorder = new Recorder();

    /** Notes what each of the SDK's listeners hears. */
    private class Recorder implements Callback, BannerAdListener, InterstitialAdListener, NativeAdListener,
            com.dradeza.sdk.ad.nativead.v2.NativeAdListener {
        @Override
        public void onSuccess() {
            // Successes become a fixed word, and failures store the SDK's message text, so tests
            // compare against the exact strings the SDK sends.
            calls.add("success");
        }

        @Override
        public void onError(String msg) {
            calls.add(msg);
        }

        @Override
        public void onADReady() {
            calls.add("ready");
        }

        @Override
        public void onADReady(AdInfo ad) {
            calls.add("ready");
        }

        @Override
        public void onADClick() {
            calls.add("click");
        }

        @Override
        public void onADClick(AdInfo ad) {
            calls.add("click");
        }

        @Override
        public void onADClose() {
            calls.add("close");
        }

        @Override
        public void onADFail(String msg) {
            calls.add(msg);
        }
    }

    @Test
    public void initWithoutKeyFailsAndWithKeyStopsAtTheShell() {
        AdtAds.init(app, "", recorder);
        // An empty key is refused without a synchronous callback: the error only arrives once the
        // main looper runs.
        assertTrue(calls.isEmpty());
        idle();
        assertEquals(Collections.singletonList("empty appKey"), calls);

        // With a key, init gets as far as the shell and throws. The key is still stored, as
        // getAppKey shows, and no second callback is posted.
        assertShellFails(() -> AdtAds.init(app, "key1", recorder));
        assertEquals("key1", AdtAds.getAppKey(app));
        idle();
        assertEquals(1, calls.size());
    }

    @Test
    public void bannerLoadStopsAtTheShell() {
        BannerAd banner = new BannerAd(app, "banner1");
        banner.setListener(recorder);
        banner.setType(BannerAd.BANNER_SIZE_LARGE);
        assertShellFails(() -> banner.loadAd(app));
        // Destroying a banner whose load threw neither throws nor calls the listener.
        banner.destroy(app);
        idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void interstitialIsNeverReadyAndItsScreenStopsAtTheShell() throws Exception {
        InterstitialAd ad = new InterstitialAd(app, "inter1");
        ad.setListener(recorder);
        assertShellFails(() -> ad.loadAd(app));
        assertFalse(ad.isReady());
        // Showing an ad that is not ready gives exactly one failure message after idle, and no
        // other callback.
        ad.show(app);
        idle();
        assertEquals(Collections.singletonList("interstitialEvent ad not ready"), calls);

        // The screen is declared in the manifest, yet building it still throws, because its setup
        // reaches the shell.
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, InterstitialActivity.class), 0));
        assertShellFails(() -> Robolectric.buildActivity(InterstitialActivity.class).setup());
    }

    @Test
    public void nativeAdHasNoViewWithoutItsEvent() {
        NativeAd ad = new NativeAd(app, "native1");
        ad.setListener(recorder);
        ad.setType(21);
        assertShellFails(() -> ad.loadAd(app));
        // getNativeAdView returns null, and after idle the only callback is the empty-event
        // failure.
        assertNull(ad.getNativeAdView(app));
        idle();
        assertEquals(Collections.singletonList("empty event"), calls);
    }

    @Test
    public void nativeAdV2StopsAtTheShellAndWithoutPlacementDoesNothing() {
        // With a placement id the v2 constructor itself throws.
        assertShellFails(() -> new com.dradeza.sdk.ad.nativead.v2.NativeAd(app, "native2", recorder));

        // With an empty placement the constructor returns, and loading, registering a view and
        // asking for the mark view all do nothing, with no callback.
        com.dradeza.sdk.ad.nativead.v2.NativeAd empty = new com.dradeza.sdk.ad.nativead.v2.NativeAd(app, "", recorder);
        empty.loadAd(app);
        empty.registerViewForInteraction(new View(app));
        assertNull(empty.getAdMarkView(app));
        idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void httpHelperGetsPostsAndAnswersOfflineWithoutARequest() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b");
        params.put("empty", "");
        NetworkInfo get = request(NetworkInfo.buildGetInfo(server.url() + "/inetApi/getCountryCode", null, params));
        assertEquals(200, get.getResponseCode());
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/inetApi/getCountryCode.json").toPath())),
                new String(get.getRespBody()));
        // The server records requests in arrival order, so the last entry is the one just sent.
        StandInServer.Request sent = server.requests().get(server.requests().size() - 1);
        // The space is form-encoded as a plus, and the empty-valued parameter does not appear in
        // the query at all.
        assertEquals("q=a+b", sent.query);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        NetworkInfo post = request(NetworkInfo.buildPostInfo(server.url() + "/adtads/report", headers,
                new HashMap<>(Collections.singletonMap("id", "7"))));
        assertEquals(200, post.getResponseCode());
        sent = server.requests().get(server.requests().size() - 1);
        // The POST parameters travel form-encoded in the body, not in the URL.
        assertEquals(Arrays.asList("POST", "id=7"), Arrays.asList(sent.method, sent.body));

        int sentBefore = server.requests().size();
        // No active network makes the device offline for the SDK's connectivity checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkInfo offline = request(NetworkInfo.buildGetInfo(server.url() + "/inetApi/getCountryCode", null, null));
        assertEquals(Arrays.asList(0, "network unavailable"), Arrays.asList(offline.getResponseCode(), offline.getRespMsg()));
        // The offline answer comes through onResp with code 0, and the server's request count is
        // unchanged, so no request was sent.
        assertEquals(sentBefore, server.requests().size());
    }

    @Test
    public void deviceParamsAndUtilities() throws Exception {
        ParamsUtil util = ParamsUtil.getInstance(app);
        String installation = new String(Files.readAllBytes(new File(app.getFilesDir(), "INSTALLATION").toPath()));
        // The imei parameter is the content of the INSTALLATION file in the files folder.
        assertEquals(installation, util.getParams("imei"));
        assertEquals(app.getPackageName(), util.getParams("package_name"));
        assertNull(util.getParams("gaid"));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the connection type is reported as 0.
        assertEquals("&con_type=0", ParamsUtil.getContype(app));
        Map<String, Integer> weights = new LinkedHashMap<>();
        weights.put("never", 0);
        weights.put("always", 3);
        // A weight of 0 is never chosen, so with one other entry the pick is always "always",
        // which keeps the test deterministic.
        assertEquals("always", ParamsUtil.randomByWeight(weights));
        // format re-encodes values: the bare percent sign becomes %25, while the plus already
        // present stays as it is.
        assertEquals("a=50%25&b=x+y", ParamsBuilder.from("a=50%&b=x+y").format());
    }

    /** Runs the request on the SDK's executor and waits for its answer. */
    private static NetworkInfo request(NetworkInfo info) throws InterruptedException {
        // The queue carries the answer from the executor's thread to the test thread.
        final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        NetworkExecutor.getInstance().doNetRequest(RuntimeEnvironment.getApplication(), info, new NetCallback() {
            @Override
            public void onResp(NetworkInfo netinfo) {
                answers.add(netinfo);
            }

            @Override
            public void onFail(NetworkInfo netinfo, Exception e) {
                answers.add(e);
            }
        });
        // poll returns null after 10 seconds, and the assertion message then shows null or the
        // exception's text.
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof NetworkInfo);
        return (NetworkInfo) answer;
    }

    private static void assertShellFails(Runnable call) {
        try {
            // fail throws an AssertionError, which is an Error, not an Exception, so the catch
            // below does not swallow it.
            call.run();
            fail("the shell resolved a class");
        } catch (Exception e) {
            // The class must match exactly: a subclass of ClassNotFoundException or a different
            // failure both fail the test.
            assertEquals(ClassNotFoundException.class, e.getClass());
        }
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper without advancing the clock; this is
        // where the SDK's posted callbacks run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
