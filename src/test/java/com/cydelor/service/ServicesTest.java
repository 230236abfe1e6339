/*
 * Runs the app's network clients against the server from ServerTestBase. Tests wait on RegionInfo
 * and shared preferences for the asynchronous results, then read the queries and requests the
 * server logged. Before each test the RegionInfo singleton is dropped by reflection, and region
 * opens the "region_info" preferences that the results land in. The last test parses slot and
 * banner models with no server.
 */
package com.cydelor.service;

import static com.cydelor.ad.AdTestSupport.queries;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.cydelor.ad.ServerTestBase;
import com.cydelor.service.banner.BannerInfo;
import com.cydelor.service.feedback.FeedbackApiClient;
import com.cydelor.service.feedback.FeedbackFormBuilder;
import com.cydelor.service.launch.LaunchConfigHelper;
import com.cydelor.service.slot.Slot;
import com.cydelor.service.user.PushRegServer;
import com.google.gson.Gson;
import com.ixnotix.standin.StandInServer;
import com.melnetor.util.RegionInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * The app's remote services against the stand-in server: country code and blocked countries, the
 * launch flag, feedback upload, and the slot and banner models as the app reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences region;

    @Before
    public void newRegionInfo() throws Exception {
        // the test runner keeps the last test's instance
        Field instance = RegionInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the private static field to null drops the kept instance.
        instance.set(null, null);
        region = app.getSharedPreferences("region_info", 0);
    }

    @Test
    public void countryCodeAskedWithTheAppVersionAndBlockedCountriesAreSaved() throws Exception {
        // as the application's start does
        PushRegServer regServer = new PushRegServer(app);
        regServer.getCountryCode();
        regServer.getBlackCountrySet();
        // Both requests are asynchronous; waitFor polls until the country and the blocked set are
        // both stored.
        waitFor(() -> "DE".equals(RegionInfo.getInstance(app).getCountry()) && region.contains("country_code_set"));
        // The country query carries the app version and the current country code.
        assertTrue(queries(server, "/inetApi/getCountryCode").contains("ver=446&code=US"));
        assertEquals(new HashSet<>(Arrays.asList("KP", "SY")), region.getStringSet("country_code_set", null));
    }

    @Test
    public void launchConfigSetsTheLaunchFlagOnce() throws Exception {
        LaunchConfigHelper.checkLaunchConfig(app);
        waitFor(() -> RegionInfo.getInstance(app).isMarked("launch_config"));
        assertTrue(region.getBoolean("launch_flag", false));
        // The first skin-config query includes id=994.
        assertTrue(queries(server, "/config/getSkinConfig").get(0).contains("&id=994"));

        LaunchConfigHelper.checkLaunchConfig(app);
        Thread.sleep(200);
        // The second check sends nothing: after a 200 ms pause the server has still logged only
        // one query.
        assertEquals(1, queries(server, "/config/getSkinConfig").size());
    }

    @Test
    public void feedbackPostsItsFieldsAndImageAsMultipart() throws Exception {
        File shot = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // Three bytes of text, not a real PNG; the upload sends the file as it is.
            out.write("PNG".getBytes());
        }
        // execute runs the call synchronously and returns its response.
        assertTrue(FeedbackApiClient.getApi().uploadFeedback(FeedbackFormBuilder.getInstance()
                .addFormField("content", "Too dark").addFormField("email", "")
                .addFileParts("image", Collections.singletonList(shot.getPath())).build()).execute().isSuccessful());

        // The last request that the server received.
        StandInServer.Request post = server.requests().get(server.requests().size() - 1);
        assertEquals("POST /feedback", post.method + " " + post.path);
        // The content part carries its own Content-Length of 8, the byte length of "Too dark".
        assertTrue(post.body.contains("name=\"content\"\r\nContent-Length: 8\r\n\r\nToo dark"));
        assertTrue(post.body.contains("name=\"image\"; filename=\"shot.png\""));
        // The empty email field is left out of the body entirely.
        assertFalse(post.body.contains("email"));
    }

    @Test
    public void slotAndBannerReadAsTheAppGetsThem() throws Exception {
        Slot slot = new Gson().fromJson("{\"title\":\"%7B%22en%22%3A%22Hearts%22%7D\","
                + "\"imgurl\":\"http%3A%2F%2Fstatics.example%2Fslot%2Fhearts.png\"}", Slot.class);
        // The slot's fields arrive URL-encoded. The model gives the plain title and, for the
        // image, only the last path part of its URL.
        assertEquals("Hearts", slot.getTitle());
        assertEquals("hearts.png", slot.getImageFileName());

        BannerInfo banner = new BannerInfo(new JSONObject("{\"icon\":\"i.png\",\"url\":\"http://u\",\"status\":1}"));
        // icon becomes thumbUrl, url becomes destUrl, and status is kept as it is.
        assertEquals("i.png|http://u|1", banner.thumbUrl + "|" + banner.destUrl + "|" + banner.status);
    }
}
