package com.melnetor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import com.melnetor.gles.GlTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the frame filter renders: the picture alone until a frame is put on or after it is taken
 * off, and a turn of the front frame once per pick.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameFilterTest {

    @Test
    public void aTurnIsMadeOncePerPickAndNoFrameRendersThePicture() {
        Application app = RuntimeEnvironment.getApplication();
        FrameFilter filter = new FrameFilter(app);
        filter.setImage(Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888));
        GlTexture picture = filter.render();
        assertNotNull(picture);

        filter.applyFrame(FrameLibrary.getFrontFrames(app).get(1));
        filter.render();
        filter.render();
        assertEquals(1, filter.getRotation());
        // a rotation that is set stays over later renders
        filter.setRotation(0x10);
        filter.render();
        assertEquals(0x10, filter.getRotation());

        filter.applyFrame(null);
        assertSame(picture, filter.render());
    }
}
