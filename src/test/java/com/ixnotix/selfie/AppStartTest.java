/*
 * Checks that the application the manifest names initialises the editor state before any Activity
 * runs. It then resolves the launch intent to its Activity, starts it, and waits for the ad SDK's
 * slots and for the country lookup recorded by the server from ServerTestBase.
 */
package com.ixnotix.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdTestSupport;
import com.cydelor.ad.ServerTestBase;
import com.melnetor.faceeditor.EditorState;
import com.melnetor.faceeditor.SelfieApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the application and the launcher Activity that the manifest names, with the stand-in
 * server for the app's own backends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTestBase {

    @Test
    public void startsApplicationAndLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SelfieApplication);
        // Both values are checked before any Activity exists, so they must be set while the
        // application itself starts.
        assertTrue(EditorState.getInstance().engine);
        assertEquals(app, EditorState.getInstance().appContext);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent rather than being named, so the test follows
        // whatever the manifest declares as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(home instanceof MainActivity);
        // screenWidth is expected to be positive once the home screen has been set up.
        assertTrue(EditorState.getInstance().screenWidth > 0);
        // the ad SDK has its slots from the app's ad server
        AdTestSupport.awaitServerConfig(app);
        assertEquals(6, AdSdk.getInstance().getAdInfos(217).length);
        // and the country that its requests name, from the app's server
        AdTestSupport.waitFor(() -> AdTestSupport.queries(server, "/inetApi/getCountryCode").size() == 1);
    }
}
