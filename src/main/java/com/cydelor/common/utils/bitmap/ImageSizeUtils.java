/*
 * getResizedUrl picks an extension from the SDK level and a size bucket from the density, then
 * appends a suffix only to URLs that contain a listed host and carry no suffix yet. getSizeSuffix
 * recognises every suffix these tables allow; hasSizeSuffix and stripSizeSuffix rely on it to
 * detect and undo a resize.
 */
package com.cydelor.common.utils.bitmap;

import android.os.Build;
import android.text.TextUtils;

/**
 * Builds CDN resized-image URLs by appending "_s<size>.<ext>".
 */
public class ImageSizeUtils {

    /**
     * Every bucket getSizeBucket can return; getSizeSuffix matches suffixes against this table.
     */
    private static final int[] sizes = {
            10, 20, 25, 50, 75, 100
    };

    /**
     * jpg is recognised in a suffix even though getImageExtension never appends it.
     */
    private static final String[] imageExtensions = {
            "jpg", "png", "webp"
    };

    private static final String[] cdnHosts = {
            "res.images.example",
            "statics.images.example",
            "horoscope-res.images.example"
    };

    /**
     * Returns null for an empty URL; returns the input unchanged when no extension applies, when
     * it already has a size suffix, or when its host is not in the list.
     */
    public static String getResizedUrl(String imgUrl, int density) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }

        // On SDK 17 and lower, a URL ending in neither jpg nor png gets no extension and comes
        // back unchanged.
        String ext = getImageExtension(imgUrl);
        // Example: density 300 gives bucket 50, so "a.jpg" becomes "a.jpg_s50.webp" on SDK levels
        // above 17.
        int size = getSizeBucket(density);

        // A URL whose text contains none of cdnHosts, or that already ends in a size suffix, is
        // returned as given.
        if (TextUtils.isEmpty(ext) || !isValidSize(size) || !isTrustedUrl(imgUrl)) {
            return imgUrl;
        }

        // Full size, don't need suffix;
        if (size == 100 && imgUrl.endsWith(ext)) {
            // Example: at density 600 above SDK 17, a listed-host URL ending in .webp comes back
            // unchanged, while one ending in .jpg still gets "_s100.webp".
            return imgUrl;
        }

        // Example: density 400 maps to bucket 75, so above SDK 17 a listed-host URL ending in
        // "photo.png" becomes "photo.png_s75.webp".
        return imgUrl + "_s" + size + "." + ext;
    }

    /**
     * Maps a density to one of the CDN's image size buckets.
     */
    private static int getSizeBucket(int density) {
        // Thresholds are inclusive: 72 gives 10, 73 gives 20, and anything above 540 gives 100.
        if (density <= 72) {
            return 10;
        } else if (density <= 144) {
            return 20;
        } else if (density <= 180) {
            return 25;
        } else if (density <= 360) {
            return 50;
        } else if (density <= 540) {
            return 75;
        }
        return 100;
    }

    private static String getImageExtension(String imgUrl) {
        // Above SDK level 17 every image is requested as webp, whatever its own extension.
        if (Build.VERSION.SDK_INT > 17) {
            return "webp";
        }

        // Older levels map jpg to webp, keep png, and skip anything else by returning null.
        if (imgUrl.endsWith("jpg")) {
            return "webp";
        } else if (imgUrl.endsWith("png")) {
            return "png";
        }

        return null;
    }

    /**
     * Accepts exactly the values listed in sizes.
     */
    private static boolean isValidSize(int size) {
        return (size == 10 || size == 20 || size == 25 || size == 50 || size == 75 || size == 100);
    }

    private static boolean isTrustedUrl(String imgUrl) {
        // A URL that already carries a size suffix is rejected so suffixes are never stacked.
        if (hasSizeSuffix(imgUrl)) {
            return false;
        }

        for (String host : cdnHosts) {
            if (imgUrl.contains(host)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The "_s<size>.<ext>" suffix that getResizedUrl appends, or null when the URL has none.
     */
    private static String getSizeSuffix(String imgUrl) {
        // At most one size and extension pair can match, since every suffix has "_s" directly
        // before the size.
        for (int size : sizes) {
            for (String ext : imageExtensions) {
                if (imgUrl.endsWith("_s" + size + "." + ext)) {
                    return "_s" + size + "." + ext;
                }
            }
        }
        return null;
    }

    public static boolean hasSizeSuffix(String imgUrl) {
        return getSizeSuffix(imgUrl) != null;
    }

    /**
     * The original URL behind a resized one: "a.jpg_s50.webp" gives "a.jpg". Other URLs are
     * returned unchanged.
     */
    public static String stripSizeSuffix(String imgUrl) {
        String suffix = getSizeSuffix(imgUrl);
        // Cuts only the suffix's length off the end: "x.png_s75.webp" loses 9 characters and gives
        // "x.png".
        return suffix == null ? imgUrl : imgUrl.substring(0, imgUrl.length() - suffix.length());
    }
}
