/*
 * Banner view that lays out its own children in code and fills them from an ad once it holds one.
 * Attaching to a window builds the children if needed and then binds. Detaching releases
 * everything and drops the ad. Ads arrive through the internal AdListener, which keeps the first
 * ad, tells the host listener and binds. Binding applies a BannerConfig (or a default one), loads
 * the icon asynchronously, creates an AdLoader once and registers this view with it; the loader's
 * click callbacks then show and hide a loading overlay. The viewsBuilt and rendered flags keep
 * building and binding from repeating.
 */
package com.bralavo.ad.banner.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.common.image.ImageLoader;
import com.bralavo.ad.common.image.ImageLoadListener;
import com.bralavo.ad.common.loader.AdLoader;
import com.bralavo.ad.common.ui.AppRatingView;
import com.bralavo.ad.common.ui.LoadingView;
import com.bralavo.ad.common.ui.RecycleImageView;
import com.bralavo.api.Ad;
import com.bralavo.api.AdError;
import com.bralavo.api.AdListener;
import com.bralavo.core.common.Constants;
import com.bralavo.core.util.LogUtil;
import com.bralavo.core.utils.CommonUtil;

import java.util.List;

/**
 * banner广告view
 */
public class BannerAdView extends RelativeLayout {
	/**
	 * True once buildViews has run; release clears it so the next attach rebuilds the children it
	 * removed.
	 */
	boolean viewsBuilt = false;
	/**
	 * Context from the constructor, used for every child view and every resource lookup in this
	 * class.
	 */
	Context context;
	/**
	 * The ad on display, which is the first of the list handed to onAdsLoaded. release sets it to
	 * null, and while it is null bindAd hides the view.
	 */
	Ad ad;
	BannerAdListener2 listener;
	/**
	 * True between onAttachedToWindow and onDetachedFromWindow; the click callbacks show the
	 * loading overlay only while it is set.
	 */
	boolean attached = false;
	/**
	 * bindAd sets this after a full render so repeated binds do nothing; onAdsLoaded clears it
	 * again after binding.
	 */
	boolean rendered = false;
	/**
	 * Cleared when a load finishes or fails.
	 */
	boolean loading = false;
	/**
	 * Read by bindAd only when it first creates the AdLoader, so it must be set before the first
	 * ad is bound to reach the loader.
	 */
	private String placementId;
	private RecycleImageView adChoiceView;
	private RecycleImageView closeView;
	RecycleImageView iconView;
	private TextView titleView;
	private AppRatingView ratingView;
	private TextView descView;
	private TextView ctaView;
	LoadingView loadingView;
	RelativeLayout loadingContainer;
	/**
	 * Colors, switches and background used when binding; if null, bindAd builds a default and
	 * stores it here on the first render.
	 */
	private BannerConfig config;
	private int adCategory;

	public BannerAdView(Context context) {
		super(context);
		this.context = context;
	}

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public String getPlacementId() {
		return placementId;
	}

	/**
	 * 设置banner广告的placement id
	 */
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	/**
	 * 设置广告类型
	 */
	public void setAdCategory(int adCategory) {
		this.adCategory = adCategory;
	}

	/**
	 * 广告view配置
	 */
	@SuppressWarnings("unused")
	public BannerConfig getConfig() {
		return config;
	}

	/**
	 * 设置config
	 */
	public void setConfig(BannerConfig config) {
		this.config = config;
	}

	/**
	 * bindAd creates this on the first render and reuses it afterwards; release frees its
	 * resources but keeps the reference.
	 */
	private AdLoader adLoader;

	/**
	 * 设置显示广告listener
	 */
	public void setAdListener(BannerAdListener2 listener) {
		// May be null; every callback checks it before calling.
		this.listener = listener;
	}

	/**
	 * Removes every child, releases the loader, drops the ad and marks the views unbuilt.
	 */
	public void release() {
		removeAllViews();
		if (adLoader != null) {
			adLoader.release();
		}
		ad = null;
		viewsBuilt = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Children are built at most once per attach cycle. Exceptions from building and binding
		// are swallowed, so attaching does not throw.
		if (!viewsBuilt) {
			try {
				buildViews();
			} catch (Exception e) {
			}
		}
		try {
			bindAd();
		} catch (Exception e) {
		}
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Release first, so a detached view holds no children, no ad and no loader resources.
		release();
		attached = false;
	}

	/**
	 * Gets load and click events from the AdLoader created in bindAd and passes them on to the
	 * host listener.
	 */
	private AdListener adListener = new AdListener() {

		@Override
		public void onLoadError(AdError error) {
			if (listener != null) {
				// The AdError is not inspected; this path always reports code 1.
				listener.onAdLoadFailed(1);
			}
			loading = false;
		}

		@Override
		public void onAdsLoaded(List<Ad> ads) {
			try {
				// Only the first ad of the list is used. A null or empty list changes nothing
				// except the flags below.
				if (ads != null && ads.size() > 0) {
					ad = ads.get(0);

					if (listener != null) {
						listener.onAdLoaded();
					}

					// The ad can arrive before the view has been attached, so build the children
					// here; otherwise bindAd would return early.
					if (!viewsBuilt) {
						buildViews();
					}
					bindAd();
				}
			} catch (Exception e) {
			}
			// Cleared after bindAd has set it, so the next bindAd call renders again in full.
			rendered = false;
			loading = false;
		}

		@Override
		public void onAdClick(Ad ad) {
			if (listener != null) {
				listener.onAdClicked();
			}
		}

		@Override
		public void onClickStart(Ad ad) {
			// loadingView stays null until buildViews runs, and the attached check skips the
			// overlay while the view is detached.
			if (null != loadingView && attached) {
				loadingContainer.setVisibility(VISIBLE);
				loadingView.setVisibility(VISIBLE);
				loadingView.startLoading();
			}
		}

		@Override
		public void onClickEnd(Ad ad) {
			if (null != loadingView && attached) {
				loadingContainer.setVisibility(GONE);
				// Clear any view animation on the spinner before hiding it.
				loadingView.clearAnimation();
				loadingView.setVisibility(GONE);
			}
		}
	};

	/**
	 * build 广告view
	 */
	final void buildViews() {
		// Set first, so callers that catch an exception from a later step still treat the views as
		// built.
		viewsBuilt = true;

		//---- adchoice -----
		adChoiceView = new RecycleImageView(context);
		adChoiceView.setImageResource(CommonUtil.getResId(context, "bralavo_ad_icon_ad", "drawable"));
		LayoutParams adChoiceLp = new LayoutParams(
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_adchoice_size", "dimen")),
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_adchoice_size", "dimen")));
		adChoiceLp.addRule(ALIGN_PARENT_TOP);
		adChoiceLp.addRule(ALIGN_PARENT_LEFT);
		addView(adChoiceView, adChoiceLp);

		//----- close ------
		closeView = new RecycleImageView(context);
		closeView.setImageResource(CommonUtil.getResId(context, "bralavo_banner_icon_close", "drawable"));
		LayoutParams closeViewLp = new LayoutParams(
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_close_size", "dimen")),
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_close_size", "dimen")));
		closeViewLp.addRule(ALIGN_PARENT_TOP);
		closeViewLp.addRule(ALIGN_PARENT_RIGHT);
		addView(closeView, closeViewLp);
		// The close button only notifies the host; the view does not hide itself.
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});

		//---- icon ----
		iconView = new RecycleImageView(context);
		LayoutParams iconViewLp = new LayoutParams(
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_icon_width_height", "dimen")),
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_icon_width_height", "dimen")));
		iconViewLp.topMargin = context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_margin_top_bottom", "dimen"));
		iconViewLp.bottomMargin = context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_margin_top_bottom", "dimen"));
		iconViewLp.rightMargin = context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"));
		iconViewLp.leftMargin = context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"));
		addView(iconView, iconViewLp);
		iconView.setBackgroundColor(context.getResources().getColor(CommonUtil.getResId(context, "bralavo_banner_icon_bg", "color")));

		//---- cta ----
		ctaView = new TextView(context);
		ctaView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_download_text_size", "dimen")));
		LayoutParams ctaLp = new LayoutParams(
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_download_width", "dimen")),
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_download_height", "dimen")));
		ctaLp.addRule(ALIGN_PARENT_RIGHT);
		ctaLp.addRule(CENTER_VERTICAL);
		ctaLp.rightMargin = context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"));
		ctaLp.leftMargin = context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen"));
		addView(ctaView, ctaLp);

		//---- container ----
		LinearLayout midLinearLayout = new LinearLayout(context);
		midLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		LayoutParams midLp = new LayoutParams(-1, -2);
		midLp.addRule(CENTER_VERTICAL);
		// The margins keep room for the icon and the button plus their side margins on both sides.
		// For example, a 48px icon with 8px margins gives a leftMargin of 48 + 8 * 2 = 64.
		midLp.leftMargin = context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_icon_width_height", "dimen")) +
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen")) * 2;
		midLp.rightMargin = context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_download_width", "dimen")) +
				context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_margin_left_right", "dimen")) * 2;
		addView(midLinearLayout, midLp);

		//---- title ----
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_title_size", "dimen")));
		// Title and description each stay on one line and end with an ellipsis when they are too
		// long.
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-1, -2);
		titleLp.bottomMargin = CommonUtil.dip2px(context, 3.0F);
		midLinearLayout.addView(titleView, titleLp);

		//---- rating ----
		ratingView = new AppRatingView(context);
		ratingView.setStarNum(5, 7);
		LinearLayout.LayoutParams ratingLp = new LinearLayout.LayoutParams(-2, -2);
		ratingLp.bottomMargin = CommonUtil.dip2px(context, 3.0F);
		midLinearLayout.addView(ratingView, ratingLp);

		//---- desc ----
		descView = new TextView(context);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_desc_size", "dimen")));
		descView.setSingleLine();
		descView.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(-2, -2);
		midLinearLayout.addView(descView, descLp);

		//---- loading ----
		loadingContainer = new RelativeLayout(context);
		LayoutParams loadingLp = new LayoutParams(-1, context.getResources().getDimensionPixelSize(CommonUtil.getResId(context, "bralavo_banner_icon_width_height", "dimen")) + CommonUtil.dip2px(context, 10.0F));
		loadingLp.addRule(CENTER_VERTICAL);
		addView(loadingContainer, loadingLp);
		loadingView = new LoadingView(context);
		LayoutParams loadingViewLp = new LayoutParams(CommonUtil.dip2px(context, 30.0F), CommonUtil.dip2px(context, 30.0F));
		loadingViewLp.addRule(CENTER_IN_PARENT);
		loadingContainer.addView(loadingView, loadingViewLp);
	}

	/**
	 * 绑定广告view
	 */
	final void bindAd() {
		// There is nothing to bind into until buildViews has run.
		if (!viewsBuilt) {
			return;
		}

		// With no ad the whole banner is hidden.
		if (null == ad) {
			setVisibility(GONE);
		} else {
			// Render once per ad; later calls do nothing until onAdsLoaded clears rendered.
			if (!rendered) {
				setVisibility(VISIBLE);

				// The default config holds resource ids, not color values; getColor resolves them
				// further down.
				if (config == null) {
					config = new BannerConfig();
					config.setAdChoiceSwitch(0);
					config.setTitleColor(CommonUtil.getResId(context, "bralavo_banner_title_color", "color"));
					config.setDescColor(CommonUtil.getResId(context, "bralavo_banner_desc_color", "color"));
					config.setButtonBgColor(CommonUtil.getResId(context, "bralavo_banner_button_bg_color", "color"));
					config.setButtonTextColor(CommonUtil.getResId(context, "bralavo_banner_button_text_color", "color"));
					config.setCloseSwitch(1);
					config.setBackgroundRes(CommonUtil.getResId(context, "bralavo_banner_main_bg_selector", "drawable"));
				}

				setBackgroundResource(config.getBackgroundRes());

				// The switches here only ever hide views; freshly built children start out
				// visible.
				if (config.getAdChoiceSwitch() == Constants.SWITCH_OFF) {
					LogUtil.log("banner", "choice switch off");
					adChoiceView.setVisibility(GONE);
				}

				if (config.getCloseSwitch() == Constants.SWITCH_OFF) {
					LogUtil.log("banner", "close switch off");
					closeView.setVisibility(GONE);
				}

				// Tag the icon with its URL and clear the old image, so a late callback for an
				// earlier URL can be told apart.
				iconView.setTag(ad.getIconUrl());
				iconView.setImageDrawable(null);

				ImageLoadListener iconCallback = new ImageLoadListener() {
					@Override
					public void onLoaded(Bitmap bitmap, String url) {
						try {
							// The bitmap is applied only if the icon is still tagged with this
							// URL; a null or recycled bitmap falls back to the placeholder color.
							// Exceptions, such as from a null tag, are swallowed.
							if(((String)iconView.getTag()).equals(url)) {
								if(bitmap != null && !bitmap.isRecycled()) {
									iconView.setImageBitmap(bitmap);
								} else {
									iconView.setBackgroundColor(context.getResources().getColor(CommonUtil.getResId(context,
											"bralavo_banner_icon_bg", "color")));
								}
							}

							iconView.setBackgroundColor(context.getResources().getColor(CommonUtil.getResId(context,
									"bralavo_component_transparent", "color")));
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailed(String errorMsg, String url) {

					}
				};
				ImageLoader.getInstance(context).loadImage(ad.getIconUrl(), iconCallback);

				// The button background is a rounded rectangle with 12dp corners, filled with the
				// configured button color.
				int ctaRadius = CommonUtil.dip2px(context, 12.0F);
				GradientDrawable gb = new GradientDrawable();
				gb.setColor(context.getResources().getColor(config.getButtonBgColor()));
				gb.setCornerRadius(ctaRadius);
				ctaView.setBackgroundDrawable(gb);
				ctaView.setTextColor(context.getResources().getColor(config.getButtonTextColor()));
				ctaView.setText(ad.getCta());
				ctaView.setGravity(Gravity.CENTER);

				titleView.setTextColor(context.getResources().getColor(config.getTitleColor()));
				titleView.setText(ad.getTitle());

				// The cast drops any fraction, so a rating of 4.7 shows 4 stars.
				ratingView.setRating((int) ad.getRating());

				descView.setTextColor(context.getResources().getColor(config.getDescColor()));
				descView.setText(ad.getBody());

				// The overlay starts hidden. Its empty click listener makes it clickable, so while
				// it is visible it takes the taps instead of letting them reach the banner
				// beneath.
				loadingContainer.setVisibility(GONE);
				loadingContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				loadingView.clearAnimation();
				loadingView.setVisibility(GONE);

				// The loader is created once, with the current placementId and this class's
				// AdListener.
				if (adLoader == null) {
					adLoader = new AdLoader(placementId,
							context);
					adLoader.setAdListener(adListener);
				}
				// Register this banner view for the current ad on every full render.
				adLoader.registerView(ad, this, null);

				// onAdShown fires on every full render, including another render of the same ad
				// after onAdsLoaded clears rendered.
				if (listener != null) {
					listener.onAdShown();
				}

				rendered = true;
			}
		}
	}
}
