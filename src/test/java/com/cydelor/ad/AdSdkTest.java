/*
 * Runs the ad SDK's start against the local test server from ServerTestBase. One test waits for
 * the server's config and switches to be stored, then reads slot 217 and the channel switches from
 * them. One restarts the SDK and finds an error report in the server's request log. One sends a
 * boot broadcast and checks which services start.
 */
package com.cydelor.ad;

import static com.cydelor.ad.AdTestSupport.awaitServerConfig;
import static com.cydelor.ad.AdTestSupport.queries;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cydelor.ad.server.AdItem;
import com.mobi.sdk.HelperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad SDK as the app's start runs it against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startLoadsSlotsAndSwitchesFromServer() throws Exception {
        awaitServerConfig(app);

        AdItem.AdInfo[] launch = AdSdk.getInstance().getAdInfos(217);
        // These values depend on the server's answer: six entries for slot 217, the first of type
        // 19 and the last with key 2172.
        assertEquals(6, launch.length);
        assertEquals(19, launch[0].type);
        assertEquals("2172", launch[5].advertiseKey);
        // isOpen tells that a channel is off: so the server says, and so is a channel it leaves out
        assertTrue(AdSwitch.isOpen(20));
        assertFalse(AdSwitch.isOpen(19));
        assertTrue(AdSwitch.isOpen(33));
        // an SDK stays on while one of its channels is on
        assertTrue(AdSwitch.getSwitch(app, 17, false));
        assertFalse(AdSwitch.getSwitch(app, 10, true));
    }

    @Test
    public void sdkStartedWithoutItsKeyReportsErrorWithDeviceInfo() throws Exception {
        // The restart runs init again, and that start is what sends the error report checked
        // below.
        AdTestSupport.restartAdSdk(app);

        // The report goes out over the network, so the looper is run until the server has logged a
        // /log/error request.
        waitFor(() -> !queries(server, "/log/error").isEmpty());
        String query = queries(server, "/log/error").get(0);
        // The query is url-encoded, so the space in the message appears as %20.
        assertTrue(query, query.contains("message=Assert%20Failed"));
        assertTrue(query, query.contains("sdkVersion=1.9.141"));
        assertTrue(query, query.contains("appPackage=com.ixnotix.selfie"));
    }

    @Test
    public void bootStartsTheServicesOfSwitchedOnSdksOnly() throws Exception {
        awaitServerConfig(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // An always-true condition makes waitFor idle the main looper once, letting the
        // broadcast's receiver run.
        waitFor(() -> true);

        // Exactly one service is started, HelperService; the next poll returns null.
        assertEquals(HelperService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
