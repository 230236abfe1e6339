/*
 * Feeds ad-server replies and network results straight into the loader classes and records what
 * reaches each offer's callbacks. offer() builds every AdOffer for key slot1 with its
 * impression-log URLs on the test server. Callbacks turns load, failure, click and close into
 * strings in events, while onAdsLoaded gathers multi-ad results in loaded. Tests assert the exact
 * events list, so one reply must give exactly one callback. The impression logs are found by
 * polling the server's recorded requests.
 */
package com.pridefen.ads;

import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cydelor.ad.ServerTestBase;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.pridefen.ads.config.AdConfig;
import com.pridefen.ads.core.AdOffer;
import com.pridefen.ads.core.AdRequest;
import com.pridefen.ads.core.AdTags;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.core.ClickType;
import com.pridefen.ads.core.NativeAdCallback;
import com.pridefen.ads.core.b;
import com.pridefen.ads.debug.DebugSwitch;
import com.pridefen.ads.loader.AdMobLoader;
import com.pridefen.ads.loader.AdMobNativeLoader;
import com.pridefen.ads.loader.AppInstallAdLoadedListener;
import com.pridefen.ads.loader.FbNativeLoader;
import com.pridefen.ads.response.AdDataListener;
import com.pridefen.ads.vo.AdsNativeVO;
import com.pridefen.ads.vo.AdsVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Cloudmobi SDK's reply handling, the other networks' loaders on their stand-ins, and the debug switch. */
@RunWith(RobolectricTestRunner.class)
public class CloudmobiLoadersTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final List<CTAdvanceNative> loaded = new ArrayList<>();
    private final Callbacks callbacks = new Callbacks();

    @Before
    public void startSdk() {
        com.pridefen.ads.core.e.a(app, "key");
    }

    @Test
    public void replyIsParsedIntoTheOfferOrReportedAsFailure() {
        // Single-ad mode: one CTNative and multipleAds false, so only the first entry of the list
        // is used and adid 8 is ignored.
        AdOffer offer = offer(new CTNative(app), false, AdTemplateConfig.AdTemplateType.ct, null);
        // The reply is written with single quotes, which the parser must accept for this test to
        // pass.
        new AdDataListener(offer).onGetDataSucceed(("{'err_no':'0','ad_list':[{'clk_url':'http://c','adid':'7',"
                + "'pre_creative':{'creative_type':'img','img':{'img_url':'http://i'}},"
                + "'deeplink':{'dlsucc_tk_url':['http://s']}},{'adid':'8'}]}").getBytes());
        AdsVO ad = offer.getAdsVO();
        assertEquals(Collections.singletonList("loaded"), events);
        assertTrue(offer.getAd().b());
        assertEquals("7", ad.adid);
        assertEquals(AdsVO.CreativeType.img, ad.pre_type);
        assertEquals("http://i", ad.pre_img_url);
        assertEquals("http://s", ad.dlSuccTrackUrl[0]);
        // expireTime stays -1 when the reply gives none.
        assertEquals(-1, ad.expireTime);

        // Each later reply on the same offer adds one failure. A non-zero err_no carries its code
        // and message, an entry with only an adid counts as invalid data, and a transport failure
        // is reported as REQUEST_FAILED rather than with its own text.
        new AdDataListener(offer).onGetDataSucceed("{'err_no':'3','err_msg':'no ad'}".getBytes());
        new AdDataListener(offer).onGetDataSucceed("{'err_no':'0','ad_list':[{'adid':'9'}]}".getBytes());
        new AdDataListener(offer).onGetDataFailed("timeout");
        assertEquals(Arrays.asList("loaded", "failed CT ADServer Error:ErrCode= 3::ErrMsg=no ad",
                "failed empty data or invalid data", "failed REQUEST_FAILED"), events);
    }

    @Test
    public void severalNativeAdsBecomeOneOfferEach() {
        // Multi-ad mode with a CTAdvanceNative: each usable entry becomes its own CTAdvanceNative
        // and its own loaded event.
        AdOffer offer = offer(new CTAdvanceNative(app), true, AdTemplateConfig.AdTemplateType.ct, null);
        // The middle entry, the only one without clk_url, yields no ad, so three entries give two.
        new AdDataListener(offer).onGetDataSucceed(("{'err_no':'0','ad_list':[{'clk_url':'http://c1',"
                + "'native_adobj':{'title':'One','icon':'http://i1'}},{'native_adobj':{'title':'None'}},"
                + "{'clk_url':'http://c2','play_num':1,'native_adobj':{'title':'Two'}}]}").getBytes());
        assertEquals(Arrays.asList("loaded", "loaded"), events);
        assertEquals(2, loaded.size());
        assertEquals("One", loaded.get(0).getTitle());
        assertEquals("http://i1", loaded.get(0).getIconUrl());
        assertEquals("Two", loaded.get(1).getTitle());
    }

    @Test
    public void adMobLoadersReportNoFillOrFillTheNativeAdAndLogTheImpression() throws Exception {
        AdMobLoader bannerLoader = new AdMobLoader();
        // unit1 is the source id, and it reappears in the impression log query.
        bannerLoader.loaderCallback = offer(new CTNative(app), false, AdTemplateConfig.AdTemplateType.ad_c, "unit1");
        bannerLoader.adType = ClickType.BANNER;
        bannerLoader.bannerView = new AdView(app);
        // The loader is the banner's own listener, so the banner's failure reaches the offer
        // through it.
        bannerLoader.bannerView.setAdListener(bannerLoader);
        bannerLoader.bannerView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // The AdView's result arrives on the main looper, so the looper is idled before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        // The AdMob error code is embedded after ERRCODE= in the failure message.
        assertEquals(Collections.singletonList("failed Admob Error:::ERRCODE=3"), events);

        AdMobNativeLoader loader = new AdMobNativeLoader();
        loader.loaderCallback = offer(new CTAdvanceNative(app), false, AdTemplateConfig.AdTemplateType.ad_d, "unit1");
        loader.adSourceType = AdTemplateConfig.AdTemplateType.ad_d;
        // The anonymous ad supplies the icon, images, call to action, body and headline that the
        // loader copies into the offer's ad.
        new AppInstallAdLoadedListener(loader).onAppInstallAdLoaded(new NativeAppInstallAd() {
            public Image getIcon() { return image("http://icon"); }
            public List<Image> getImages() { return Collections.singletonList(image("http://img")); }
            public CharSequence getCallToAction() { return "Install"; }
            public CharSequence getBody() { return "Body"; }
            public CharSequence getHeadline() { return "Game"; }
        });
        // The loaded ad is read back from the offer, which the listener filled.
        CTAdvanceNative ad = (CTAdvanceNative) loader.loaderCallback.getAd();
        assertEquals("Game", ad.getTitle());
        assertEquals("http://icon", ad.getIconUrl());
        assertEquals("loaded", events.get(1));
        // bindView triggers the AdMob impression log, which logged() then waits for.
        loader.bindView(new android.view.View(app));

        String query = logged("/log/admob");
        // Only the parameter names of the two device ids are checked, so empty values pass.
        assertTrue(query, query.contains("admob_unit_id=unit1") && query.contains("slot_id=slot1")
                && query.contains("android_id=") && query.contains("gaid="));
    }

    @Test
    public void facebookLoaderReportsNoFillOrFillsTheTemplateAndHandsOnClicks() throws Exception {
        FbNativeLoader loader = new FbNativeLoader();
        loader.loaderCallback = offer(new CTNative(app), false, AdTemplateConfig.AdTemplateType.fb, "pid");
        // templateConfig is the offer's own config, so the template put below reaches the loader.
        loader.templateConfig = loader.loaderCallback.getConfig();
        loader.fbNativeAd = new NativeAd(app, "pid");
        loader.fbNativeAd.setAdListener(loader);
        // A plain NativeAd load fails once the main looper idles, with code 1001 and No fill.
        loader.fbNativeAd.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("failed Facebook Error=CODE=1001::MSG=No fill"), events);

        AdTemplateConfig.Template template = new AdTemplateConfig.Template();
        // {$icon} and the first {$title} are replaced, the second {$title} stays, {$rank} becomes
        // the 4.5 rating, and {$desc}, with no body given, becomes empty. The $1 in the icon URL
        // must come out literally, not be read as a group reference.
        template.html = "<img src='{$icon}'>{$title}/{$title} {$rank} {$desc}";
        loader.templateConfig.templates.put("slot1", template);
        loader.fbNativeAd = new NativeAd(app, "pid") {
            public Image getAdIcon() { return new Image("http://icon?a=$1"); }
            public Image getAdCoverImage() { return new Image("http://cover"); }
            public String getAdTitle() { return "Shop"; }
            public Rating getAdStarRating() { return new Rating(4.5); }
        };
        loader.onAdLoaded(loader.fbNativeAd);
        // The trailing space is where the empty {$desc} was.
        assertEquals("<img src='http://icon?a=$1'>Shop/{$title} 4.5 ", loader.loaderCallback.getHtml());
        assertEquals("loaded", events.get(1));
        loader.onAdClicked(loader.fbNativeAd);
        assertEquals("clicked", events.get(2));

        // The Facebook impression log must carry the placement id.
        assertTrue(logged("/log/fb").contains("placement_id=pid"));
    }

    @Test
    public void debugSwitchSetsLogAndPriorityFromItsBroadcast() {
        DebugSwitch.register(app);
        // The broadcast needs DUMP, which adb's shell holds.
        shadowOf(app).grantPermissions(Manifest.permission.DUMP);
        // LOG turns on both log flags, and PRI sets the network priority to fb.
        app.sendBroadcast(new Intent("com.pridefen.ads.Debug").putExtra("LOG", true));
        app.sendBroadcast(new Intent("com.pridefen.ads.Debug").putExtra("PRI", "fb"));
        // Receivers run on the main looper, so it is idled before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertTrue(AdConfig.logEnabled && AdConfig.debugLogEnabled);
            assertEquals("fb", AdTags.priority);
        } finally {
            // These are static fields seen by every later test, so they are restored even when an
            // assertion fails.
            AdConfig.logEnabled = AdConfig.debugLogEnabled = false;
            AdTags.priority = null;
        }
    }

    private AdOffer offer(CTNative ad, boolean multiple, AdTemplateConfig.AdTemplateType source, String sourceId) {
        AdRequest request = new AdRequest();
        // slot1 is the key the template map and the impression log are checked against.
        request.key = "slot1";
        request.clickType = ClickType.BANNER;
        request.multipleAds = multiple;
        AdTemplateConfig config = new AdTemplateConfig();
        // Both impression logs point at the test server, where logged() finds them.
        config.adMobExternalLogUrl = server.url() + "/log/admob";
        config.fbExternalLogUrl = server.url() + "/log/fb";
        return new AdOffer(request, config, ad, callbacks, source, sourceId);
    }

    /** The query of the impression log sent to the path. */
    private static String logged(String path) throws InterruptedException {
        // waitFor polls until the request arrives, so the search below cannot miss it.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals(path)));
        return server.requests().stream().filter(r -> r.path.equals(path)).findFirst().get().query;
    }

    private static com.google.android.gms.ads.formats.NativeAd.Image image(final String url) {
        return new com.google.android.gms.ads.formats.NativeAd.Image() {
            public Uri getUri() { return Uri.parse(url); }
        };
    }

    /**
     * Implements both callback interfaces; the one-letter methods are told apart only by what they
     * add to events: a(CTNative) adds loaded, c adds failed with the error message, f adds
     * clicked, e and g add closed, and the rest add nothing.
     */
    private class Callbacks implements b, NativeAdCallback {
        public void a(CTNative ad) { events.add("loaded"); }
        public void a(AdsNativeVO vo) { }
        public void b(CTNative ad) { }
        public void c(CTNative ad) { events.add("failed " + ad.getErrorsMsg()); }
        public void d(CTNative ad) { }
        public void e(CTNative ad) { events.add("closed"); }
        public void f(CTNative ad) { events.add("clicked"); }
        public void g(CTNative ad) { events.add("closed"); }
        public void onAdsLoaded(List<CTAdvanceNative> ads) { loaded.addAll(ads); }
    }
}
