/*
 * Base for collage assets found by a folder path that is either absolute on disk or relative to
 * the app's assets. openStream resolves a path, and the loaders build on it. loadBitmap and
 * loadText prefix the folder path, while loadSampledBitmap takes a full path. Thumbnails and the
 * state drawable are decoded from fixed file names in the folder, and two resources are equal when
 * their paths match.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class CollageResource {
    public String path = null;
    protected Context context = null;
    /**
     * Weak cache for the shop thumbnail, so the collector can drop it and getThumbnail reloads it
     * on demand.
     */
    protected WeakReference<Bitmap> thumbnail = null;

    public CollageResource(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * The pressed and selected states share the pressed image. The empty state set is added last
     * because StateListDrawable uses the first matching entry, and an empty set matches every
     * state.
     */
    public StateListDrawable getStateDrawable() {
        Bitmap thumb = loadBitmap("thumb.png");
        Bitmap thumb_pressed = loadBitmap("thumb_pressed.png");
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(context.getResources(), thumb_pressed));
        states.addState(new int[]{android.R.attr.state_selected},
                new BitmapDrawable(context.getResources(), thumb_pressed));
        states.addState(new int[]{}, new BitmapDrawable(context.getResources(), thumb));
        return states;
    }

    public int getSampleSize() {
        // Subsample factor for loadSampledBitmap; 1 keeps full size, and a subclass returning 2
        // would halve each side.
        return 1;
    }

    protected InputStream openStream(String filepath) {
        // Absolute paths are tried on disk first. If the file is absent, the same string is tried
        // as an asset name before returning null.
        if (filepath.startsWith("/")) {
            try {
                return new FileInputStream(filepath);

            } catch (FileNotFoundException e) {
                LogUtil.log("Template", "Warning: Can not find file: " + filepath);
            }
        }

        InputStream stream = null;
        try {
            stream = context.getAssets().open(filepath);
        } catch (IOException e) {
            LogUtil.log("Template", "Warning: Can not find file: " + filepath);
        }

        return stream;
    }

    public Bitmap loadBitmap(String bitmapPath) {
        Bitmap bitmap = null;
        InputStream stream = null;
        String filepath = path + "/" + bitmapPath;
        try {
            stream = openStream(filepath);
            if (stream != null) {
                BitmapFactory.Options resizedOptions = new BitmapFactory.Options();
                // Images are treated as 320 dpi and scaled to the screen density, e.g. a
                // 100px-wide image decodes 150px wide on a 480 dpi screen.
                resizedOptions.inScaled = true;
                resizedOptions.inDensity = 320;
                resizedOptions.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                bitmap = BitmapFactory.decodeStream(stream, null, resizedOptions);
            }
        } catch (Exception e) {
            bitmap = null;
        } finally {
            CommonUtil.closeQuietly(stream);
        }

        return bitmap;
    }

    public Bitmap loadSampledBitmap(String bitmapPath) {
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            // Unlike loadBitmap, the path is used as given with no folder prefix, and no density
            // scaling is applied.
            stream = openStream(bitmapPath);
            if (stream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = getSampleSize();
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }
        } catch (Exception e) {
            bitmap = null;
        } finally {
            CommonUtil.closeQuietly(stream);
        }

        return bitmap;
    }

    protected String loadText(String textPath) {
        String filepath = path + "/" + textPath;
        String text = null;
        InputStream stream = null;
        InputStreamReader reader = null;
        try {
            stream = openStream(filepath);
            reader = new InputStreamReader(stream);
            char[] buffer = new char[512];
            StringBuilder builder = new StringBuilder();
            int readSize = 0;
            // Reads in 512-char chunks until end of stream. A missing file ends up in the catch
            // below, so the method returns null.
            while ((readSize = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, readSize);
            }
            text = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(reader);
            CommonUtil.closeQuietly(stream);
        }

        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (o instanceof CollageResource) {
            CollageResource resource = (CollageResource) o;
            return path.equals(resource.path);
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns the last path segment with its leading slash, e.g. "collage/abc" gives "/abc"; a
        // path without a slash is returned whole.
        return path.substring(Math.max(0, path.lastIndexOf('/')));
    }

    public String getPath() {
        return path;
    }

    public boolean isMissing() {
        // Asset-relative paths always count as present. An absolute path counts as missing only
        // when neither it nor its thumb.png exists.
        return path == null
                || (path.startsWith("/")
                && !new File(path).exists() && !new File(path + "/thumb.png").exists());
    }

    public Bitmap getThumbnail() {
        LogUtil.startTrace("getThumbnail");
        // Reloads shop_thumb.jpg when nothing is cached or the bitmap was collected. A failed load
        // keeps the old cleared reference and returns null.
        if (thumbnail == null || thumbnail.get() == null) {
            Bitmap bitmap = loadBitmap("shop_thumb.jpg");
            if (bitmap != null) {
                thumbnail = new WeakReference<Bitmap>(bitmap);
            }
        }
        LogUtil.endTrace("getThumbnail");
        return thumbnail != null && thumbnail.get() != null ? thumbnail.get() : null;
    }
}
