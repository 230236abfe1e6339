package com.melnetor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.SoftReference;

import javax.imageio.ImageIO;

/**
 * The still cover that a filter view shows over its surface until the surface is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterViewTest {

    @Test
    public void theCoverIsCroppedToTheAspectAndFillsTheView() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FilterView view = new FilterView(host);
        view.setAspect(0.5f);
        FilterView.coverBitmap = new SoftReference<>(null);
        // a picture that can't be read leaves no cover
        view.setCoverImage(Uri.fromFile(new File(host.getCacheDir(), "missing.jpg")));
        assertNull(FilterView.coverBitmap.get());

        // a 1:2 picture already has the aspect, so the crop is the whole picture
        File photo = new File(host.getCacheDir(), "cover.jpg");
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        view.setCoverImage(Uri.fromFile(photo));
        view.cropCoverImage();
        host.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(((BitmapDrawable) view.coverImageView.getDrawable()).getBitmap().isRecycled());
        assertTrue(view.coverImageView.getWidth() > 0);
        assertEquals(view.getWidth(), view.coverImageView.getWidth());
        assertEquals(view.getHeight(), view.coverImageView.getHeight());
    }
}
