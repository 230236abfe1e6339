/*
 * Checks that WeChat's callback screen closes whenever a request or answer arrives, whether in the
 * starting intent or through onNewIntent on the running screen. A bare intent with neither extra
 * leaves it open, which is what lets the second case show that a later intent closes it.
 */
package com.ixnotix.selfie.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * WeChat's callback screen: it closes on each request or answer that WeChat delivers, at start or
 * to the running screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void closesOnWeChatsRequestOrAnswer() {
        // A transaction extra in the starting intent is enough to finish during setup.
        Intent request = intent().putExtra("wx_transaction", "img1");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, request).setup().get().isFinishing());

        // No extras: the screen stays open, ready for a later intent.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, intent()).setup();
        assertFalse(entry.get().isFinishing());
        // An error code with a transaction, delivered through newIntent, closes the running
        // screen.
        entry.newIntent(intent().putExtra("wx_errcode", -2).putExtra("wx_transaction", "img2"));
        assertTrue(entry.get().isFinishing());
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
    }
}
