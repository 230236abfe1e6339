/*
 * Loads a resource set's images and text from a base path that is either an absolute file path or
 * a folder under the app's assets. Every loader joins basePath, a slash and the relative name, and
 * then goes through openStream, which subclasses may override. That method tries the file system
 * first for paths starting with a slash and falls back to the assets. Bitmaps are decoded either
 * scaled from xhdpi to the screen density or subsampled by getSampleSize. The thumbnail is held
 * only weakly, so it is decoded again once it has been collected.
 */
package com.melnetor.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * 从assets或文件系统目录下读取资源。
 */
public abstract class AssetImageLoader {
    /**
     * 资源的基础路径，文件或assets下路径
     */
    public String basePath = null;

    /**
     * 用于openStream读取assets数据
     */
    protected Context context = null;

    /**
     * 缓存的缩略图
     */
    protected WeakReference<Bitmap> thumbnailRef = null;

    /**
     * The context must stay non-null, since openStream uses it for the assets and loadBitmap uses
     * it for the display metrics.
     */
    public AssetImageLoader(Context context, String basePath) {
        this.context = context;
        this.basePath = basePath;
    }

    /**
     * Decodes thumb.webp under the base path only when no thumbnail is cached or the cached one
     * was collected. A failed decode leaves the old reference in place, and the method then
     * returns null.
     */
    public Bitmap getThumbnail() {
        LogUtil.startTrace("getThumbnail");
        if (thumbnailRef == null || thumbnailRef.get() == null) {
            Bitmap bmp = loadBitmap("thumb.webp");
            if (bmp != null)
                thumbnailRef = new WeakReference<Bitmap>(bmp);
        }
        LogUtil.endTrace("getThumbnail");
        return thumbnailRef != null && thumbnailRef.get() != null ? thumbnailRef.get() : null;
    }

    public int getThumbColor() {
        Bitmap img = getThumbnail();
        LogUtil.startTrace("getThumbColor");
        // Reads the pixel at the bottom-left corner: x 0 and the last row.
        final int h = img.getHeight();
        // The mask keeps the RGB bytes and ANDs the alpha byte with 0xcd, so an opaque pixel
        // 0xff336699 becomes 0xcd336699.
        int pixelColor = img.getPixel(0, h - 1) & 0xcdffffff;
        LogUtil.endTrace("getThumbColor");
        return pixelColor;
    }

    /**
     * loadSampledBitmap passes this as BitmapFactory inSampleSize. A subclass returning 2 would
     * decode at half the width and height.
     */
    public int getSampleSize() {
        /** 1：原始大小 **/
        return 1;
    }

    /**
     * 读取文件或assets下的文件流，绝对路径的文件读不到时再从assets读取。
     * 如果读不到文件将返回null，不抛异常。
     */
    protected InputStream openStream(String path) {
        if (path.startsWith("/")) {
            try {
                return new FileInputStream(path);
            } catch (FileNotFoundException e) {
                LogUtil.warn("Template", "Warning: Can not find file: " + path);
            }
        }
        // Relative paths come straight here. A failed asset open is only logged and leaves null
        // for the caller.
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
        } catch (IOException e) {
            LogUtil.warn("Template", "Warning: Can not find file: " + path);
        }

        return is;
    }

    /**
     * 按xhdpi密度读取图片，并缩放到当前设备密度
     */
    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        // With basePath "/res/pack" and path "a.png" this opens "/res/pack/a.png" on the file
        // system, while a relative base path is looked up in the assets.
        String f = basePath + "/" + path;
        InputStream inputStream = null;
        try {
            inputStream = openStream(f);
            if (inputStream != null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // inDensity xhdpi (320) with the screen density as the target makes the decoder
                // scale by target/320, so an image 100 pixels wide becomes 150 pixels on a 480 dpi
                // screen.
                opt.inScaled = true;
                opt.inDensity = DisplayMetrics.DENSITY_XHIGH;
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                opt.inTargetDensity = dm.densityDpi;
                bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
            }
        } catch (Exception e) {
            // Any failure returns the bitmap as it stands, which is still null, and the finally
            // block closes the stream first.
            return bitmap;
        }finally {
            CommonUtil.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * 按采样大小读取图片
     */
    public Bitmap loadSampledBitmap(String path) {
        Bitmap bitmap = null;
        String f = basePath + "/" + path;
        InputStream inputStream = null;
        try {
            inputStream = openStream(f);
            if (inputStream != null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // With the default sample size of 1 the image is decoded at full size and, unlike
                // loadBitmap, without density scaling.
                opt.inSampleSize = getSampleSize();
                bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
            }
        } catch (Exception e) {
            return bitmap;
        }finally {
            CommonUtil.closeQuietly(inputStream);
        }

        return bitmap;
    }

    /**
     * Reads the whole resource as a string in the platform default charset. It returns null when
     * the file cannot be opened or reading fails, and any text read before a failure is dropped.
     */
    protected String readText(String path) {
        String text = null;
        String f = basePath + "/" + path;
        InputStreamReader inputStreamReader = null;
        InputStream inputStream = null;
        try {
            inputStream = openStream(f);
            if (inputStream != null) {
                inputStreamReader = new InputStreamReader(inputStream);

                StringBuilder sb = new StringBuilder();   // 临时变量需要频繁更改
                char[] chs = new char[512];
                int bytesRead = -1;
                // read returns -1 at the end of the stream. Only the chars actually read are
                // appended, because the last chunk is usually shorter than 512.
                while ((bytesRead = inputStreamReader.read(chs)) > 0) {
                    sb.append(chs, 0, bytesRead);
                }
                text = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closing the reader also closes the stream it wraps. The second close covers the case
            // where the stream opened but the reader was never made.
            CommonUtil.closeQuietly(inputStreamReader);
            CommonUtil.closeQuietly(inputStream);
        }

        return text;
    }


    /**
     * Only basePath decides equality, regardless of subclass, and a loader whose basePath is null
     * equals only itself. This matches hashCode, which hashes the same field.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (null == object) {
            return false;
        }

        if (!(object instanceof AssetImageLoader)) {
            return false;
        }

        if (this.basePath == null || !this.basePath.equals(((AssetImageLoader) object).basePath)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Returns the last path segment with its leading slash, so "/res/pack" gives "/pack".
        return basePath.substring(basePath.lastIndexOf('/'));
    }

    public String getBasePath() {
        return basePath;
    }

    @Override
    public int hashCode() {
        return basePath == null ? 0 : basePath.hashCode();
    }

    public Context getContext() {
        return context;
    }
}
