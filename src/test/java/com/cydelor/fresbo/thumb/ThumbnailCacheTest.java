/*
 * Loads PNG files written to the app's files folder, through ImageLoader and ThumbnailCache. setUp
 * makes Robolectric's decoder reject bytes that aren't a real image. It also runs AsyncTask work
 * at once on the calling thread, so a load is finished once the main looper is idled. The tests
 * check that ImageLoader fills the same memory cache that ThumbnailCache reads, that a sized URL
 * falls back to the plain one, and that a failed load is not remembered.
 */
package com.cydelor.fresbo.thumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.melnetor.util.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

/**
 * Thumbnails as the shop's ImageLoader loads them: decoded once, then served from memory.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With invalid data refused, a missing file decodes to null instead of a placeholder
        // bitmap, so the null case can be observed.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Inline executor: background work runs on the calling thread before execute returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @Test
    public void loadsOnceThenServesFromMemory() throws Exception {
        File image = image("banner.png");
        ImageView view = new ImageView(app);
        new ImageLoader().loadImage(app, image.getPath(), view);
        // Idling delivers the posted result to the view.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();

        // The file is deleted, so the second load can only succeed from memory. No idle follows,
        // so the cached bitmap reaches the callback at once, and assertSame shows that it is the
        // same object.
        assertTrue(image.delete());
        final Bitmap[] again = new Bitmap[1];
        ThumbnailCache.getInstance().load(app, image.getPath(), new ThumbnailCache.LoadCallback() {
            @Override
            public void onResult(Bitmap b) {
                again[0] = b;
            }
        });
        assertSame(shown, again[0]);
    }

    @Test
    public void failedSizedUrlFallsBackToOriginal() throws Exception {
        File image = image("sticker.png");
        final Bitmap[] loaded = new Bitmap[1];
        // The "_s50.webp" variant doesn't exist, so a non-null result must come from the plain
        // path.
        ThumbnailCache.getInstance().load(app, image.getPath() + "_s50.webp", new ThumbnailCache.LoadCallback() {
            @Override
            public void onResult(Bitmap b) {
                loaded[0] = b;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loaded[0]);
    }

    @Test
    public void aMissingImageAnswersNullAndLoadsOnceItIsThere() throws Exception {
        File image = new File(app.getFilesDir(), "late.png");
        final List<Bitmap> loaded = new ArrayList<>();
        // The file doesn't exist yet, and this load answers null.
        ThumbnailCache.getInstance().load(app, image.getPath(), loaded::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Created after the failure; the second load must decode it rather than repeat the null.
        image("late.png");
        ThumbnailCache.getInstance().load(app, image.getPath(), loaded::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loaded.size());
        assertNull(loaded.get(0));
        assertNotNull(loaded.get(1));
    }

    private File image(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // An 8x8 black RGB image, so the decoder gets real PNG bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
