/*
 * Opens the share screen through ShareActivityTest's helpers, clicks the overlay's views and reads
 * the started activities from Robolectric's shadow. It also feeds MotionEvents to
 * ShareScrollView's onInterceptTouchEvent to see which drags it claims.
 */
package com.cydelor.share.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ixnotix.selfie.R;
import com.ixnotix.share.ShareActivity;
import com.ixnotix.share.ShareActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The share sheet on the share screen: its invite cards, the rating button and the scroll view
 * that keeps vertical drags.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareOverlayViewTest {

    @Test
    public void inviteCardsOpenTheAppPagesAndRatingOpensTheStore() {
        // The first card's app is marked installed, so its intent names that package. The second
        // card's app isn't installed, and its intent carries no package.
        ShareActivityTest.install("com.facebook.katana");
        ShareActivity share = ShareActivityTest.openFromGallery();
        RecyclerView invites = (RecyclerView) share.findViewById(R.id.overlay_recyview);

        invites.getChildAt(0).findViewById(R.id.overlay_invite).performClick();
        Intent facebook = shadowOf(share).getNextStartedActivity();
        assertEquals("https://www.facebook.com/i.love.examplecam/", facebook.getDataString());
        assertEquals("com.facebook.katana", facebook.getPackage());
        invites.getChildAt(1).findViewById(R.id.overlay_invite).performClick();
        Intent instagram = shadowOf(share).getNextStartedActivity();
        assertEquals("https://www.instagram.com/_u/examplecam_official/", instagram.getDataString());
        assertNull(instagram.getPackage());

        // The rating button starts ACTION_VIEW on a market URI built from the app's own package
        // id.
        share.findViewById(R.id.share_overlay_ratingus).performClick();
        Intent store = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixnotix.selfie", store.getDataString());
    }

    @Test
    public void scrollViewTakesVerticalDragsAndLeavesSidewaysOnes() {
        Activity share = ShareActivityTest.openFromGallery();
        // ShareScrollView is the overlay's first child.
        ShareScrollView scroll = (ShareScrollView) ((ViewGroup) share.findViewById(R.id.share_overlay_view)).getChildAt(0);

        // From a down at (100,100), a move to (200,102) is 100 sideways and 2 down and is left to
        // the children. A move to (100,160) is 60 down with no sideways part and is taken.
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 102)));
        assertTrue(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 160)));
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
