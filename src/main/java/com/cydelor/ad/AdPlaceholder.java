/*
 * Keeps two static drawable ids and sets them on ImageViews as placeholder artwork. setImageRes
 * stores into iconRes, which applyImage shows; setIconRes stores into imageRes, which applyIcon
 * shows.
 */
package com.cydelor.ad;

import android.widget.ImageView;

public class AdPlaceholder {
        public static void setImageRes(int imageRes) {
            AdPlaceholder.iconRes = imageRes;
        }

        public static void setIconRes(int iconRes) {
            AdPlaceholder.imageRes = iconRes;
        }

        private static int imageRes = com.cydelor.ad.common.R.drawable.icon;
        private static int iconRes = com.cydelor.ad.common.R.drawable.image;

        public static void applyImage(ImageView imageView) {
            imageView.setImageResource(iconRes);
        }

        public static void applyIcon(ImageView imageView) {
            imageView.setImageResource(imageRes);
        }
    }
