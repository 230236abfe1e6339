package com.cydelor.shop.data;

/**
 * The image load that an AsyncImageView waits for.
 */
public class BitmapLoadTask {
}
