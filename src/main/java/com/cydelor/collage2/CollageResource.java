/*
 * Base for collage assets addressed by a folder path. openStream resolves absolute paths from the
 * file system and any other path from the app's assets, and the loaders build their file paths on
 * top of it. loadThumbnail scales a thumbnail to the screen density, decodeSampled decodes using
 * the subclass's sample size, and readText returns a file's text. createThumbDrawable combines the
 * thumbnail and a bordered copy into a drawable for pressed and selected states. Equality and
 * hashing use only the path.
 */
package com.cydelor.collage2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class CollageResource {

    /**
     * Folder path, either absolute or relative to the assets; equals, hashCode and toString all
     * depend on it.
     */
    public String path = null;

    protected Context context = null;

    protected WeakReference<Bitmap> thumbRef = null;

    public CollageResource(final Context context,final String path) {
        this.context = context;
        this.path = path;
    }

    public StateListDrawable createThumbDrawable() {
        Bitmap thumb = loadThumbnail("thumb.png");
        // PNG is tried first and JPEG second; if both fail, addBorder passes the null through and
        // every state gets a drawable without a bitmap.
        if (thumb == null) thumb = loadThumbnail("thumb.jpg");

        Bitmap highlight = addBorder(thumb);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed and selected show the bordered copy; the empty state set matches any state, so
        // it has to be added after the others.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), highlight));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(context.getResources(), highlight));
        stateListDrawable.addState(new int[]{}, new BitmapDrawable(context.getResources(), thumb));

        return stateListDrawable;
    }

    public Bitmap addBorder(Bitmap src) {
        if(src == null || src.isRecycled()) return src;
        int w = src.getWidth();
        int h = src.getHeight();

        Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(src, 0, 0, null);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#ff3c5e"));

        int size = DensityUtil.dip2px(context, 3.0f);
        paint.setStrokeWidth(size);

        // Inset by half the stroke because the stroke is centred on the rectangle's edge; with a
        // 6-pixel stroke on a 100-pixel-wide image the rectangle runs from 3 to 97, keeping the
        // whole border inside the bitmap.
        canvas.drawRect(size / 2, size / 2, w - size / 2, h - size / 2, paint);
        // The source bitmap is not recycled; the caller ends up with both the original and the
        // bordered copy.
        src = ret;
        return src;
    }

    /**
     * 设置加载缩略图的解码参数
     */
    public int getSampleSize() {
        // The default of 1 decodes at full size; subclasses can override it to shrink what
        // decodeSampled produces.
        return 1;
    }

    protected InputStream openStream(String path) {
        InputStream is = null;
        // If the absolute file cannot be opened, the same path is then tried as an asset name, and
        // null comes back when both fail.
        if (path.startsWith("/")) {
            try {
                is = new FileInputStream(path);
                return is;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            is = this.context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    public Bitmap loadThumbnail(String name) {
        String filepath = this.path + "/" + name;

        InputStream is = null;
        Bitmap thumb = null;
        try {
            is = openStream(filepath);
            if (is != null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Images are treated as 320 dpi and scaled to the device density, so on a 480 dpi
                // screen a 100-pixel-wide thumbnail decodes 150 pixels wide.
                options.inScaled = true;
                options.inDensity = 320;
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                thumb = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (Exception e) {
        } finally {
            CommonUtil.closeQuietly(is);
        }
        return thumb;
    }

    public Bitmap decodeSampled(String filepath) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = openStream(filepath);
            if (is != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = getSampleSize();
                bitmap = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (Exception e) {
        } finally {
            CommonUtil.closeQuietly(is);
        }
        return bitmap;
    }

    protected String readText(String name) {
        InputStream is = null;
        InputStreamReader reader = null;

        String text = null;
        String filepath = this.path + "/" + name;
        try {
            is = openStream(filepath);
            // A null stream makes the InputStreamReader constructor throw NullPointerException,
            // which is caught, so the method returns null for a missing file.
            reader = new InputStreamReader(is);

            StringBuilder sb = new StringBuilder();
            final char[] buffer = new char[512];
            int len = 0;
            // Reads 512 characters at a time until the end of the stream.
            while ((len = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }
            text = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(reader);
            CommonUtil.closeQuietly(is);
        }
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (!(o instanceof CollageResource)) {
            return false;
        }
        // Two distinct resources whose paths are both null are not equal.
        return this.path != null
                && this.path.equals(((CollageResource) o).path);
    }

    @Override
    public String toString() {
        // Keeps the leading slash, e.g. "collage/f_2_2" gives "/f_2_2".
        int pos = this.path.lastIndexOf('/');
        return this.path.substring(pos);
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public int hashCode() {
        return this.path == null ? 0 : this.path.hashCode();
    }
}
