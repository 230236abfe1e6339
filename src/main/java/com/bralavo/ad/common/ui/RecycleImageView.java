/*
 * Adds nothing to ImageView but its own type; AppBannerView builds its banner image with it.
 */
package com.bralavo.ad.common.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view of the ad views.
 */
public class RecycleImageView extends ImageView {
	public RecycleImageView(Context context) {
		super(context);
	}
}
