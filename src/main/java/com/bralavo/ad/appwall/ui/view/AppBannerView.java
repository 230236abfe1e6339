/*
 * Binds a campaign to a reusable banner view: each setAd call reloads the image and replaces the
 * click handler. The AdController is kept for as long as the placement stays the same.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.ad.common.image.ImageLoadListener;
import com.bralavo.ad.common.image.ImageLoader;
import com.bralavo.ad.common.ui.RecycleImageView;
import com.bralavo.api.AdListener;
import com.bralavo.core.ad.AdController;
import com.bralavo.core.entity.Campaign;
import com.bralavo.core.utils.CommonUtil;

/**
 * The app wall's first row: the first campaign's image, a tap on it handed to the controller.
 */
public class AppBannerView extends RelativeLayout {
	private final ImageView imageView;
	private AdController adController;
	private String placementId;

	public AppBannerView(Context context) {
		super(context);
		imageView = new RecycleImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// This colour shows until the image arrives, and it stays if loading fails.
		imageView.setBackgroundColor(context.getResources().getColor(CommonUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 150.0F)));
	}

	/**
	 * A listener passed with the same placement as before is not installed, because the controller
	 * and its listener are replaced only when the placement changes.
	 */
	public void setAd(final Campaign ad, String placementId, AdListener l, AppwallConfig config, int position, int type) {
		if (adController == null || !placementId.equals(this.placementId)) {
			adController = new AdController(getContext().getApplicationContext(), placementId);
			adController.setAdListener(l);
		}
		this.placementId = placementId;
		// The tag records which URL the view now waits for. Clearing the drawable stops a reused
		// view from showing the previous ad's image in the meantime.
		imageView.setTag(ad.getImageUrl());
		imageView.setImageDrawable(null);
		ImageLoader.getInstance(getContext()).loadImage(ad.getImageUrl(), new ImageLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap, String url) {
				// Drops a late bitmap: after setAd for ad A and then ad B, A's result arrives with
				// a URL that no longer matches the tag.
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailed(String errorMsg, String url) {
			}
		});
		// The handler reads the adController field at tap time, so it uses the controller from the
		// latest setAd.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adController.handleClick(ad);
			}
		});
	}
}
