/*
 * Opens three kinds of link through LinkOpener from the application context and reads the
 * resulting activity starts from Robolectric. A web link without a scheme gets https and starts as
 * a new task. An activity: link starts that class. A market link with no store app to handle it
 * starts nothing and shows a toast.
 */
package com.cydelor.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cydelor.ad.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The kinds of link that an ad opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkOpenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensWebActivityAndStoreLinks() {
        LinkOpener.open(app, "www.example.com/frames");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.example.com/frames", browser.getDataString());
        // The flags equal NEW_TASK alone, which Android needs to start an activity from a
        // non-activity context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, browser.getFlags());

        LinkOpener.open(app, "activity:com.ixnotix.selfie.MainActivity");
        assertEquals("com.ixnotix.selfie.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // no app store on this device
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric starts only intents that some activity resolves, so
        // the market intent is dropped.
        LinkOpener.open(app, "market://details?id=com.example");
        assertNull(shadowOf(app).getNextStartedActivity());
        // The toast text is the library's not-installed string resource.
        assertEquals(app.getString(R.string.text_not_installed_market_app), ShadowToast.getTextOfLatestToast());
    }
}
