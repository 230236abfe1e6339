/*
 * Starts the ad SDK twice while every server call fails. The first start has nothing cached, and
 * slot 217 gets two entries. Then a one-entry config is cached in the AdConfig preferences and
 * wins on the next start, while getCacheAdInfos for the slot still returns two entries.
 */
package com.cydelor.ad;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cydelor.ad.server.AdItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad SDK's start while the ad server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkOfflineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void noServer() throws Exception {
        // Set once for the class, before any SDK start, so every request in these tests fails.
        AdTestSupport.useNoServer();
    }

    @AfterClass
    public static void clear() {
        // Cleared so that later test classes do not inherit the dead port.
        System.clearProperty("selfie.server");
    }

    @Test
    public void startUsesCachedConfigElseTheAsset() throws Exception {
        AdTestSupport.restartAdSdk(app);
        assertEquals(2, AdSdk.getInstance().getAdInfos(217).length);

        // commit writes synchronously, so the restart below reads this json.
        app.getSharedPreferences("AdConfig", 0).edit().putString("json",
                "{\"code\":200,\"data\":[{\"slotId\":217,\"enable\":true,\"adInfoList\":[{\"type\":34,\"advertiseKey\":\"1\"}]}]}").commit();
        AdTestSupport.restartAdSdk(app);

        AdItem.AdInfo[] launch = AdSdk.getInstance().getAdInfos(217);
        assertEquals(1, launch.length);
        assertEquals(34, launch[0].type);
        assertEquals(2, AdSdk.getInstance().getCacheAdInfos(217).length);
    }
}
