/*
 * Helpers shared by the ad SDK tests. waitFor drives the Robolectric main looper while background
 * work finishes, and awaitServerConfig and restartAdSdk build on it. useNoServer points the server
 * property at a closed port, and queries filters the requests the test server recorded.
 * restartAdSdk clears the SDK's static state by reflection, so a test that expects a fresh start
 * must call it first.
 */
package com.cydelor.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixnotix.standin.StandInServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Waiting for the answers that reach the main looper, and the ad SDK's start as a new process
 * makes it.
 */
public final class AdTestSupport {

    /** Points the app's server urls at a port where nothing listens: every call fails. */
    public static void useNoServer() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed on leaving the try block,
        // so nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("selfie.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 10 s in nanoseconds; nanoTime is used because it only moves forward.
        long end = System.nanoTime() + 10_000_000_000L;
        // One idle first, so a condition already met by queued work returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            // Checked only before each sleep, so the last wait may end a little past 10 s.
            assertTrue("timed out", System.nanoTime() < end);
            // Sleeps 10 ms to let background threads progress, then runs what they posted to the
            // main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the app's start has stored the ad config and the switches that the server sent. */
    public static void awaitServerConfig(Context app) throws InterruptedException {
        // Both entries must be present: the config json and the switch json are stored separately.
        waitFor(() -> app.getSharedPreferences("AdConfig", 0).contains("json")
                && app.getSharedPreferences("sp_name_switch_for_ad", 0).contains("sp_key_switch_json"));
    }

    /**
     * Starts the ad SDK as a new process would (the test runner keeps it from the last start) and
     * waits until it has read its config and the asset's.
     */
    public static void restartAdSdk(Context app) throws Exception {
        // Nulling both static fields makes getInstance build a new SDK and the switches be read
        // again; getDeclaredField throws if either field is renamed.
        for (Field field : new Field[] {AdSdk.class.getDeclaredField("instance"), AdSwitch.class.getDeclaredField("switches")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        AdSdk.getInstance().init(app);
        // Done when the config is read and slot 217 has a cached ad, so this waits correctly only
        // for configs that contain slot 217.
        waitFor(() -> AdSdk.getInstance().getConfig() != null && AdSdk.getInstance().getCacheAd(217) != null);
    }

    /** The queries of the requests to path that the server got. */
    public static List<String> queries(StandInServer server, String path) {
        List<String> queries = new ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            // The path must match exactly; the query is kept as sent, still url-encoded.
            if (request.path.equals(path)) {
                queries.add(request.query);
            }
        }
        return queries;
    }
}
