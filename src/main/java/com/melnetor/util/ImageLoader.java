/*
 * Adapts the ThumbnailCache singleton to two call styles. The callback form forwards each non-null
 * result together with its url. The ImageView form is built on top of it and just sets the bitmap.
 */
package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cydelor.fresbo.thumb.ThumbnailCache;

/**
 * Loads remote images through ThumbnailCache, with its memory and disk caches. Must be called on
 * the main thread; results arrive there too.
 */
public class ImageLoader {

	public interface ImageLoadCallback {
		void onLoaded(Bitmap bitmap, String url);
	}

	/**
	 * Hands the loaded bitmap to the callback together with its url. Nothing is handed on when
	 * the load fails.
	 */
	public void loadImage(Context context, final String url, final ImageLoadCallback callback) {
		ThumbnailCache.getInstance().load(context, url, new ThumbnailCache.LoadCallback() {
			@Override
			public void onResult(Bitmap bitmap) {
				// A null result is dropped here, so the caller's callback never hears of that
				// load.
				if (bitmap != null) {
					callback.onLoaded(bitmap, url);
				}
			}
		});
	}

	/**
	 * Shows the loaded image in the view, which keeps what it shows until then.
	 */
	public void loadImage(Context context, String url, final ImageView view) {
		loadImage(context, url, new ImageLoadCallback() {
			@Override
			public void onLoaded(Bitmap bitmap, String url) {
				view.setImageBitmap(bitmap);
			}
		});
	}
}
