/*
 * Displays one image url in two ImageViews through ImageLoader while the test server answers. The
 * second display must be served from the disk cache: it has a drawable at once, and the server saw
 * only one request for the path. A url without a scheme makes downloadBitmap return null and sends
 * no request.
 */
package com.cydelor.ad.util;

import static com.cydelor.ad.AdTestSupport.queries;
import static com.cydelor.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelor.ad.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Ad images fetched from the stand-in ad server through the disk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends ServerTestBase {

    @Test
    public void downloadsOnceThenShowsFromDiskCache() throws Exception {
        // as on a device, a file that isn't there decodes to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        final ImageView first = new ImageView(activity);
        ImageView second = new ImageView(activity);
        layout.addView(first);
        layout.addView(second);
        activity.setContentView(layout);
        // Only the path is matched in the server's request log below.
        String url = "https://adserver.example/ad/house_icon.png";

        ImageLoader.display(first, url);
        // The first display loads in the background and sets the drawable on the main looper, so
        // the test waits for it.
        waitFor(() -> first.getDrawable() != null);
        ImageLoader.display(second, url);

        // No wait here: the second view gets its image at once, from the cache.
        assertNotNull(second.getDrawable());
        // The cached file decodes to an image of the same width as the one the server served.
        assertEquals(24, second.getDrawable().getIntrinsicWidth());
        // A single request in total shows that the second display did not download again.
        assertEquals(1, queries(server, "/ad/house_icon.png").size());
        // a url without a scheme is none of the app's servers': nothing throws, nothing is fetched
        assertNull(ImageLoader.downloadBitmap(activity, "www.adserver.example/ad/house_icon.png"));
        assertEquals(1, queries(server, "/ad/house_icon.png").size());
    }
}
