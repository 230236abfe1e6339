/*
 * Checks the makeup share screen as the makeup camera opens it after a save: the rating, shop
 * banner, Facebook and WhatsApp buttons and invite ads are gone, and one continue button labelled
 * with the makeup name remains. Each button sets a toback extra naming where the caller should go,
 * the makeup camera for continue and home for the camera button, while back finishes with
 * RESULT_CANCELED.
 */
package com.ixnotix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotix.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The makeup share screen as the makeup camera opens it after a save: one continue button back to
 * the makeup camera, the camera button home.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeupShareActivityTest {

    @Test
    public void makeupShareKeepsOneContinueButtonAndReturnsToMakeupCameraOrHome() {
        MakeupShareActivity share = open();

        // Each of these views must be GONE, not merely invisible.
        for (int id : new int[] {R.id.share_overlay_ratingus, R.id.try_something_new_relativelayout,
                R.id.share_overlay_button_facebook, R.id.share_overlay_button_whatsapp, R.id.linearlayout_invite_ads}) {
            assertEquals(View.GONE, share.findViewById(id).getVisibility());
        }
        LinearLayout buttons = (LinearLayout) share.findViewById(R.id.button_layout);
        // Only one child remains in the button row.
        assertEquals(1, buttons.getChildCount());
        // Null rather than hidden: the right button is not in the row at all.
        assertNull(buttons.findViewById(R.id.ll_right));
        assertEquals(share.getString(R.string.makeup_name), ((TextView) share.findViewById(R.id.tv_left)).getText().toString());
        share.findViewById(R.id.ll_left).performClick();
        // The class name is written out as a string, as the extra carries it.
        assertEquals("com.ixnotix.selfie.makeup.MKCameraActivity", shadowOf(share).getResultIntent().getStringExtra("toback"));

        // A new screen for each button, since each click ends the one it was made on.
        share = open();
        share.findViewById(R.id.share_camera_image).performClick();
        assertEquals("com.ixnotix.selfie.MainActivity", shadowOf(share).getResultIntent().getStringExtra("toback"));

        share = open();
        share.findViewById(R.id.share_back_image).performClick();
        // Back finishes without setting RESULT_OK, so the caller gets RESULT_CANCELED.
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
    }

    /**
     * Builds the screen with a media content uri and the share_Image_Path extra the makeup camera
     * sets; also used by ShareActivityTest.
     */
    static MakeupShareActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeupShareActivity.class)
                .setData(Uri.parse("content://media/external/images/media/7"))
                .putExtra("share_Image_Path", "/sdcard/Pictures/Makeup/photo.png");
        return Robolectric.buildActivity(MakeupShareActivity.class, intent).setup().get();
    }
}
