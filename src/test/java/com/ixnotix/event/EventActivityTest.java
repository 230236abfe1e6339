/*
 * Drives the app's event flow under Robolectric against the server from ServerTestBase, starting
 * each screen from the Intent the screen before it launched, so the real extras pass through. The
 * helpers startEvents, openEvents and openEventPage chain home, event list and event page. They
 * store the home, the list Activity and both Intents in fields, which the event-page test later
 * uses to hand results back up the chain. Background work is awaited with waitFor polling or by
 * idling the main looper. Server hits are counted with queries on a request path. The fields hold
 * only the latest run's objects, so a helper must run before they are read.
 */
package com.ixnotix.event;

import static com.cydelor.ad.AdTestSupport.queries;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cydelor.ad.AdTestSupport;
import com.cydelor.ad.ServerTestBase;
import com.ixnotix.event.channeltwo.ChannelListActivity;
import com.ixnotix.event.channeltwo.ChannelTwoJsInterface;
import com.ixnotix.event.channeltwo.ChannelTwoWebViewActivity;
import com.ixnotix.event.channeltwo.WebJsBridge;
import com.ixnotix.event.eventlist.EventListPrefs;
import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.selfie.MainActivity;
import com.ixnotix.selfie.R;
import com.ixnotix.selfie.camera.CameraActivity;
import com.ixnotix.share.ShareActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

/**
 * The home screen's events entry against the stand-in events server: the event list, its click
 * counter, the event page with its bridge, the pages' local files, and the channel's articles.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest extends ServerTestBase {
    /**
     * Request path of the event list; the size of queries(server, LIST) counts how many times it
     * was fetched.
     */
    private static final String LIST = "/activityApi/listActivityV2";
    /**
     * Set by startEvents to the last home built; needed to route the event list's result back into
     * it.
     */
    private MainActivity home;
    private EventActivity events;
    /**
     * The Intents that started the event list and the event page, kept so receiveResult can name
     * the request each result answers.
     */
    private Intent eventsIntent;
    private Intent pageIntent;

    @Test
    public void listIsFetchedOncePerDayAndItsNewBadgesClearOnceSeen() throws Exception {
        // Counts are taken relative to this base, since earlier work in the run may already have
        // logged fetches.
        int before = queries(server, LIST).size();
        RecyclerView list = list(openEvents());
        assertEquals("Heart stickers", text(list, 0, R.id.event_title));
        assertEquals("120", text(list, 0, R.id.event_clicks));
        assertEquals("NEW!", text(list, 1, R.id.event_new));
        // The query at index before is the first fetch this test caused: page 1, 20 rows, plus a
        // language parameter.
        assertTrue(queries(server, LIST).get(before).startsWith("page=1&rows=20&language="));

        // A second open on the same day adds no fetch (the total stays before + 1), and item 1's
        // badge is now empty, so seeing it once cleared it.
        assertEquals("", text(list(openEvents()), 1, R.id.event_new));
        assertEquals(before + 1, queries(server, LIST).size());
        // a list of another day is fetched again
        new EventListPrefs(RuntimeEnvironment.getApplication()).putString2("date", "2000-01-01");
        openEvents();
        assertEquals(before + 2, queries(server, LIST).size());
    }

    @Test
    public void failedFetchShowsErrorAndRetryLoadsList() throws Exception {
        // With no server, the first fetch fails; the finally restores selfie.server even if the
        // wait times out, so the retry and later tests reach the server.
        AdTestSupport.useNoServer();
        EventActivity events;
        try {
            events = startEvents();
            waitFor(() -> events.findViewById(R.id.event_network_error).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("selfie.server", server.url());
        }
        // The retry runs after the property is restored, so list() can see both items and the
        // loading overlay must then be gone.
        events.findViewById(R.id.event_network_error_retry).performClick();
        list(events);
        assertEquals(View.GONE, events.findViewById(R.id.loading_rl).getVisibility());
    }

    @Test
    public void tapCountsClickOnServerAndOpensEventPage() throws Exception {
        EventActivity events = openEvents();
        ShadowActivity.IntentForResult page = tap(events, 0);

        assertEquals(EventWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(1, page.requestCode);
        assertEquals("Heart stickers", page.intent.getStringExtra("EXTRA_KEY_EVENT_NAME"));
        RecyclerView list = list(events);
        // The count shows 120 before the tap and changes to 121 only after the click reaches the
        // server, hence the polling.
        waitFor(() -> "121".equals(text(list, 0, R.id.event_clicks)));
        // The server logged an addClick query whose body is activityId=11.
        assertTrue(queries(server, "/activityApi/addClick").contains("activityId=11"));
    }

    @Test
    public void eventPageLoadsWithProgressAndItsBridgeReachesEachPart() throws Exception {
        EventWebViewActivity page = openEventPage();
        WebView web = (WebView) page.findViewById(R.id.model_search_web_view);
        assertEquals(server.url() + "/event/hearts.html", shadowOf(web).getLastLoadedUrl());
        // The latest dialog here is the page's progress dialog; reporting 100 percent through the
        // chrome client must dismiss it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(progress.isShowing());
        // The bridge registered under the JavaScript name "Android", called directly here as page
        // script would call it.
        WebAppInterface bridge = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");

        bridge.webPhotoAction();
        // The bridge's UI effects show only after the main looper runs the work already queued.
        idle(Duration.ZERO);
        assertEquals(View.VISIBLE, page.findViewById(R.id.event_show_photo).getVisibility());

        // Arguments arrive percent-encoded (picture URL, page URL, title); the EXTRA_TEXT checked
        // below has title and link decoded, joined by the tag and a newline.
        bridge.webShareAction("http%3A%2F%2Feventhost.example%2Fshop%2Fimg%2Fsticker.png",
                "http%3A%2F%2Feventhost.example%2Fevent%2Fhearts.html", "Heart%20stickers");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // With a picture the menu has five rows; position 4 sends a generic ACTION_SEND carrying
        // the picture as its stream.
        assertEquals(5, menu.getListView().getAdapter().getCount());
        menu.getListView().performItemClick(null, 4, 4);
        Intent send = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Heart stickers#tulipSelfie\nhttp://eventhost.example/event/hearts.html", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A share with empty picture and link opens a new dialog; the wait compares against menu
        // so the old one is not mistaken for it.
        bridge.webShareAction("", "", "Hearts");
        waitFor(() -> ShadowDialog.getLatestDialog() != menu);
        // a share without a picture has no Instagram
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        bridge.hideShareItemView();
        idle(Duration.ZERO);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // JumpToGallery starts the gallery for result, passing the sticker type through with
        // go_to_sticker set.
        bridge.JumpToGallery("hearts");
        idle(Duration.ZERO);
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(4098, gallery.requestCode);
        assertTrue(gallery.intent.getBooleanExtra("go_to_sticker", false));
        assertEquals("hearts", gallery.intent.getStringExtra("sticker_type"));

        // webCameraAction finishes the page with an "EventActivity" extra of 1 as its result.
        bridge.webCameraAction();
        idle(Duration.ZERO);
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("EventActivity", 0));
        // handed up through the event list to the home, which opens the camera
        shadowOf(events).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The list's result, built from the page's, is delivered to the home under eventsIntent;
        // the home answers by starting the camera for result.
        shadowOf(home).receiveResult(eventsIntent, shadowOf(events).getResultCode(), shadowOf(events).getResultIntent());
        assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void homeMarksTheEventsEntryWhileTheFetchedListIsNewAndOpeningItClears() throws Exception {
        // The home's own fetch sets a right-hand drawable on the entry while the list is new;
        // waitFor lets that fetch finish.
        Button entry = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_event);
        waitFor(() -> entry.getCompoundDrawables()[2] != null);
        entry.performClick();
        // The mark clears at once on click, and a home built afterwards shows none, so the cleared
        // state is stored beyond this view.
        assertNull(entry.getCompoundDrawables()[2]);
        Button next = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_event);
        assertNull(next.getCompoundDrawables()[2]);
    }

    @Test
    public void pageGetsBundledJqueryAndMappedLocalFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebView web = (WebView) openEventPage().findViewById(R.id.model_search_web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The client answers this script request itself; the first line of the data it returns
        // must be the library's banner.
        WebResourceResponse jquery = client.shouldInterceptRequest(web, request("http://eventhost.example/web/jquery-3.0.0.min.js"));
        assertEquals("text/javascript", jquery.getMimeType());
        assertTrue(new Scanner(jquery.getData()).nextLine().startsWith("/*! jQuery"));

        File heart = new File(app.getFilesDir(), "heart.png");
        // Files.copy throws if heart.png already exists in the files directory.
        Files.copy(new File("stubs/server/data/shop/img/sticker.png").toPath(), heart.toPath());
        String url = "http://eventhost.example/img/heart.png";
        // A URL is mapped to a local file by storing the file's path under the URL in
        // "FileDirSharedPreferences"; an unmapped URL gets null, which lets the WebView load it
        // normally.
        app.getSharedPreferences("FileDirSharedPreferences", 0).edit().putString(url, heart.getPath()).apply();
        assertEquals("image/png", client.shouldInterceptRequest(web, request(url)).getMimeType());
        assertNull(client.shouldInterceptRequest(web, request("http://eventhost.example/img/other.png")));
    }

    @Test
    public void channelArticleIsOpenedLikedAndShared() throws Exception {
        // Item 1 of the list opens the channel rather than an event page.
        ShadowActivity.IntentForResult open = tap(openEvents(), 1);
        ChannelListActivity channel = Robolectric.buildActivity(ChannelListActivity.class, open.intent).setup().get();
        // The channel's WebView is the first child added to the container at runtime, not a view
        // found by id.
        WebView listPage = (WebView) ((ViewGroup) channel.findViewById(R.id.channel_web_view_container)).getChildAt(0);
        assertEquals(server.url() + "/channel/list.html", shadowOf(listPage).getLastLoadedUrl());
        // a link in the list opens in its page
        listPage.getWebViewClient().shouldOverrideUrlLoading(listPage, server.url() + "/channel/list.html?page=2");
        // The override keeps the link in the same WebView, so its last loaded URL becomes the new
        // page.
        assertEquals(server.url() + "/channel/list.html?page=2", shadowOf(listPage).getLastLoadedUrl());

        // Idling one second runs main-looper tasks posted with delays up to that time before the
        // bridge is called.
        idle(Duration.ofSeconds(1));
        ((ChannelTwoJsInterface) shadowOf(listPage).getJavascriptInterface("channel"))
                .goToDetail("1", "http://app.vendor.example/channel/article/1.html");
        Intent detail = shadowOf(channel).getNextStartedActivity();
        ChannelTwoWebViewActivity article = Robolectric.buildActivity(ChannelTwoWebViewActivity.class, detail).setup().get();
        WebView web = (WebView) article.findViewById(R.id.webview_content);
        // goToDetail was given an app.vendor.example URL, but the article loads the same path from
        // the test server.
        assertEquals(server.url() + "/channel/article/1.html", shadowOf(web).getLastLoadedUrl());
        WebJsBridge bridge = (WebJsBridge) shadowOf(web).getJavascriptInterface("Android");

        idle(Duration.ofSeconds(1));
        article.findViewById(R.id.top_like_count).performClick();
        // Tapping like only asks page script through likeAction; the new count comes back through
        // updateLikeStatus.
        assertEquals("javascript:likeAction()", shadowOf(web).getLastLoadedUrl());
        // With 13 and 1, the count shows "13" and the text takes the color #f97d9d.
        bridge.updateLikeStatus(13, 1);
        idle(Duration.ZERO);
        TextView likes = (TextView) article.findViewById(R.id.top_like_count);
        assertEquals("13", likes.getText().toString());
        assertEquals(Color.parseColor("#f97d9d"), likes.getCurrentTextColor());

        // Registers the package so the article finds it installed when sharing to it.
        ShareActivityTest.install("com.whatsapp");
        // Earlier started Activities are cleared so the next one read is the share Intent.
        shadowOf(article).clearNextStartedActivities();
        article.findViewById(R.id.top_share).performClick();
        assertEquals(View.VISIBLE, article.findViewById(R.id.share_bottom_rl).getVisibility());
        idle(Duration.ofSeconds(1));
        article.findViewById(R.id.share_whatsapp).performClick();
        // Sharing first asks the page for its values; setShareValue answers with link,
        // percent-encoded picture and title, and after sending, the page's shareTongJi is called.
        assertEquals("javascript:getShareValue()", shadowOf(web).getLastLoadedUrl());
        bridge.setShareValue("http://app.vendor.example/channel/article/1.html",
                "http%3A%2F%2Fapp.vendor.example%2Fshop%2Fimg%2Fdetail.png", "Brighter selfies");
        waitFor(() -> shadowOf(article).peekNextStartedActivity() != null);
        Intent send = shadowOf(article).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Brighter selfies#tulipSelfie\nhttp://app.vendor.example/channel/article/1.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("javascript:shareTongJi()", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Taps the home screen's events entry, once the home's own fetch of the list has ended, and
     * starts the Activity that it names.
     */
    private EventActivity startEvents() throws InterruptedException {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until no thread named GetEventListThread remains, so the home's fetch has ended
        // and its query is logged before the test counts or clicks.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("GetEventListThread")));
        home.findViewById(R.id.main_event).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The list is started for result with REQUEST_SHARE, which is how its result later returns
        // to the home.
        assertEquals(MainActivity.REQUEST_SHARE, started.requestCode);
        eventsIntent = started.intent;
        return Robolectric.buildActivity(EventActivity.class, eventsIntent).setup().get();
    }

    private EventActivity openEvents() throws InterruptedException {
        // Each call replaces events and eventsIntent, so after two opens the fields name the
        // second.
        events = startEvents();
        list(events);
        return events;
    }

    private EventWebViewActivity openEventPage() throws InterruptedException {
        pageIntent = tap(openEvents(), 0).intent;
        return Robolectric.buildActivity(EventWebViewActivity.class, pageIntent).setup().get();
    }

    /** The event list once it shows the server's two events. */
    private static RecyclerView list(Activity events) throws InterruptedException {
        RecyclerView list = (RecyclerView) events.findViewById(R.id.recyclerview_event_activity);
        // Waits for exactly two children; a server list of any other size makes this wait time
        // out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return list;
    }

    private static ShadowActivity.IntentForResult tap(EventActivity events, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition gives null for a position not laid out, so list() waits
        // first.
        list(events).findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(events).getNextStartedActivityForResult();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** A WebView request for url, as the WebView hands it to its client. */
    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so only getUrl answers with a value of
        // its declared type.
        return (WebResourceRequest) Proxy.newProxyInstance(EventActivityTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    private static void idle(Duration duration) {
        // idleFor runs tasks due within the duration while advancing the clock; Duration.ZERO runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
