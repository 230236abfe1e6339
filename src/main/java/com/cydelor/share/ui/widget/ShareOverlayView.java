/*
 * Builds the share screen shown after an image is saved. It inflates a fixed layout and wires a
 * horizontal share-target list, three fixed share buttons, a rate button, a promo image and a
 * vertical invite list. Each share tap first checks network availability, then goes through the
 * ShareManager created by setShareInfo; until that call, taps do nothing. The rate button and the
 * promo image both use the handler given to setReturnHandler, and that call also sizes the promo
 * and ad views. showSaveSucceed runs a timed loading-then-fly-up animation and reports its end
 * through the same handler.
 */
package com.cydelor.share.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.analytics.StatManager;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.cydelor.share.R;
import com.cydelor.share.common.ShareManager;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.ui.adapter.InviteAdapter;
import com.cydelor.share.ui.adapter.ShareItemAdapter;
import com.cydelor.share.ui.adapter.ShareItemRecyclerAdapter;

import java.util.HashMap;

/**
 * Acts as the click listener of its own recycler adapter, so taps in the horizontal share list
 * arrive in onItemClick2.
 */
public class ShareOverlayView extends RelativeLayout implements
		ShareItemRecyclerAdapter.OnShareItemClickListener {
	Context context;
	Handler returnHandler;
	public ShareItemRecyclerAdapter shareAdapter;
	ShareItemAdapter itemAdapter;
	GridView gridView = null;

	RelativeLayout instagramButton;
	RelativeLayout facebookButton;
	RelativeLayout whatsappButton;
	RelativeLayout ratingButton = null;

	WindowManager windowManager;
	ShareManager shareManager;

	/**
	 * Forwarded to the invite adapter and to each new ShareManager; the value 3 also triggers
	 * extra stat events.
	 */
	private int fromActivity; // 分享的图片来自哪里
	private View splitArea = null;
	public RecyclerView shareRecyclerView = null;

	RecyclerView overlayRecyclerView;
	InviteAdapter overlayAdapter;
	ImageView propagandaImage;

	private ImageView successIcon;
	private TextView successText;
	private RelativeLayout successBackground;
	/**
	 * Display height in pixels, read once in init; showSaveSucceed uses it for the fly-up distance
	 * and the background slide.
	 */
	private int screenHeight;
	private View nativeContainer;

	public ShareOverlayView(Context context) {
		super(context);
		init(context);
	}

	public ShareOverlayView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		init(paramContext);
	}

	private void init(Context context) {
		this.context = context;
		windowManager = (WindowManager) this.context
				.getSystemService("window");
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		// Attaches the inflated children to this view, so every findViewById below depends on this
		// step running first.
		LayoutInflater.from(context).inflate(R.layout.share_overlay_view, this,
				true);

		shareRecyclerView = (RecyclerView) findViewById(R.id.shar_re);
		splitArea = findViewById(R.id.share_event_splite_area);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getContext());
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		shareRecyclerView.setLayoutManager(mLayoutManager);
		shareAdapter = new ShareItemRecyclerAdapter(context, this);
		shareRecyclerView.setAdapter(shareAdapter);

		instagramButton = (RelativeLayout) findViewById(R.id.share_overlay_button_instagram);
		facebookButton = (RelativeLayout) findViewById(R.id.share_overlay_button_facebook);
		whatsappButton = (RelativeLayout) findViewById(R.id.share_overlay_button_whatsapp);
		// Splits the display width evenly, e.g. a 1080 px display gives each button 360 px.
		int width = windowManager.getDefaultDisplay().getWidth() / 3;
		instagramButton.getLayoutParams().width = width;
		facebookButton.getLayoutParams().width = width;
		whatsappButton.getLayoutParams().width = width;

		ratingButton = (RelativeLayout) findViewById(R.id.share_overlay_ratingus);
		ratingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("star_event", "STAR");
					StatManager.logEventWithParams(context, "share_activity", map);

					// Shows a pressed colour, then restores it 50 ms later through returnHandler.
					ratingButton.setBackgroundColor(Color
							.parseColor("#fbd598"));
					returnHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ratingButton.setBackgroundColor(Color
									.parseColor("#fec76d"));
						}
					}, 50);
					// Opens this app's store listing; if no activity can handle the market URI, a
					// toast is shown instead of crashing.
					try {
						Uri uri = Uri.parse("market://details?id="
								+ context.getPackageName());
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								uri));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context,
								R.string.text_not_installed_market_app,
								Toast.LENGTH_SHORT).show();
					}
					if (ShareOverlayView.this.fromActivity == 3)
						StatManager.logEvent(context, "collage_sharepage_rate");

				}
			}
		});

		// Returning false leaves the touch unconsumed, so the click listener below still fires.
		instagramButton
				.setOnTouchListener(new RelativeLayout.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});

		instagramButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Offline taps only show a toast; with no ShareManager yet, the tap is dropped and
				// no stat is logged.
				if (CommonUtil.isNetworkAvailable(context)) {
					if (shareManager != null) {
						// The cast requires this view to be built with an Activity context,
						// otherwise it throws ClassCastException.
						shareManager.share(((Activity) context),
								65554);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("share_item", "INSTAGRAM");
						StatManager.logEventWithParams(context, "share_activity", map);
					}
				} else {
					ToastUtil.show(context, R.string.common_network_error);
				}
			}
		});

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.isNetworkAvailable(context)) {
					if (shareManager != null) {
						shareManager.share(((Activity) context),
								65544);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("share_item", "FACEBOOK");
						StatManager.logEventWithParams(context, "share_activity", map);
					}
				} else {
					ToastUtil.show(context, R.string.common_network_error);
				}
			}
		});

		whatsappButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.isNetworkAvailable(context)) {
					if (shareManager != null) {
						shareManager.share(((Activity) context),
								65557);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("share_item", "WHATAPP");
						StatManager.logEventWithParams(context, "share_activity", map);
					}
				} else {
					ToastUtil.show(context, R.string.common_network_error);
				}
			}
		});

		initOverlayRecycler();

		playFloatIconAnimation();
	}

	/**
	 * Grid variant of the share tap: reads the ShareItem at the tapped position from itemAdapter
	 * and shares with its id.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!CommonUtil.isNetworkAvailable(context)) {
				ToastUtil.show(context, R.string.common_network_error);
				return;
			}
			if (shareManager != null) {
				int requestId = 0;
				requestId = ((ShareItem) itemAdapter.getItem(position)).getId();
				shareManager.share((Activity) context, requestId);
			}
		}
	};

	/**
	 * Same as the grid listener but receives the ShareItem directly from the recycler adapter.
	 */
	@Override
	public void onItemClick2(View view, ShareItem item) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			ToastUtil.show(context, R.string.common_network_error);
		} else if (this.shareManager != null) {
			int requestId = item.getId();
			this.shareManager.share((Activity) context, requestId);
		}
	}

	public View getAdRootView() {
		return this.nativeContainer;
	}

	/**
	 * Worked example for the cover height: on a 1080 px screen at density 3, 10 dp is 30 px, so
	 * (1080 - 30) / 1.9 gives 552 px.
	 */
	private void initAdView() {
		if (this.propagandaImage == null)
			this.propagandaImage = ((ImageView) findViewById(R.id.share_propaganda_imageview));

		nativeContainer = findViewById(R.id.native_container);

		// 自动调整高度为宽度的1/1.9
		int targetWidth = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dp2px(context, 10.0F)) / 1.9);

		View promView = nativeContainer.findViewById(R.id.native_coverImage);
		ViewGroup.LayoutParams params = promView.getLayoutParams();
		params.height = targetWidth;
	}

	/**
	 * ShareManager copies this value only inside setShareInfo, so call this first for the manager
	 * to see it.
	 */
	public void setFromActivity(int fromActivity) {
		this.fromActivity = fromActivity;
		if (overlayAdapter != null) {
			overlayAdapter.setSourcePage(fromActivity);
		}
		switch (this.fromActivity) {

		default:
			break;
		}

	}

	/**
	 * Also sizes and wires the promo image and ad container, so the host calls this once after the
	 * view is built.
	 */
	public void setReturnHandler(Handler handler) {
		this.returnHandler = handler;
		initPropaganda();
		initAdView();
	}

	/**
	 * Each call replaces the previous ShareManager; the current fromActivity is copied into it at
	 * this point.
	 */
	public void setShareInfo(String path, Uri uri) {
		this.shareManager = new ShareManager(path, uri);
		this.shareManager.setFromActivity(this.fromActivity);
	}

	private void initOverlayRecycler() {
		overlayRecyclerView = ((RecyclerView) findViewById(R.id.overlay_recyview));
		LinearLayoutManager localLinearLayoutManager = new LinearLayoutManager(
				context);
		localLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		overlayRecyclerView.setLayoutManager(localLinearLayoutManager);
		// Spacing of 0 means the decoration currently adds no gap between items.
		RecyclerView.ItemDecoration localItemDecoration = new ShareOverlayView.ItemSpacingDecoration(
				0);
		overlayRecyclerView.addItemDecoration(localItemDecoration);
		this.overlayAdapter = new InviteAdapter(this.context,
				this.overlayRecyclerView);
		this.overlayRecyclerView.setAdapter(this.overlayAdapter);
	}

	/**
	 * Fades the float icon from full to half opacity while sliding it from the bottom edge up to
	 * 85% of the display height, each run taking 1 s. Each animation repeats 3 times, so there are
	 * 4 runs in all. Example on a 1080 x 1920 display: x stays at 540 - 27 = 513 and y moves from
	 * 1920 to 1632.
	 */
	public void playFloatIconAnimation() {
		ImageView localImageView = (ImageView) findViewById(R.id.floaticon);
		localImageView.bringToFront();
		AnimationSet localAnimationSet = new AnimationSet(false);
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.5F);
		localAlphaAnimation.setDuration(1000L);
		localAlphaAnimation.setRepeatCount(3);
		localAlphaAnimation.setFillAfter(true);
		localAnimationSet.addAnimation(localAlphaAnimation);
		int i = windowManager.getDefaultDisplay().getWidth() / 2 - 27;
		int j = windowManager.getDefaultDisplay().getHeight();
		Log.v("WindowManager", j + "#" + i);
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(i,
				i, j, (int) (0.85D * j));
		localTranslateAnimation.setDuration(1000L);
		localTranslateAnimation.setRepeatCount(3);
		localAnimationSet.addAnimation(localTranslateAnimation);
		localImageView.setAnimation(localAnimationSet);
	}

	/**
	 * Cancels whatever animation is attached to the float icon; does nothing if there is none.
	 */
	public void stopFloatIconAnimation() {
		Animation localAnimation = findViewById(R.id.floaticon).getAnimation();
		if (localAnimation != null)
			localAnimation.cancel();
	}

	private void initPropaganda() {
		if (this.propagandaImage == null)
			this.propagandaImage = ((ImageView) findViewById(R.id.share_propaganda_imageview));
		// Promo height is half the display width, e.g. 540 px on a 1080 px display.
		int width = this.windowManager.getDefaultDisplay().getWidth();
		this.propagandaImage.getLayoutParams().height = (width / 2);
		this.propagandaImage.setImageResource(R.drawable.share_collage);
		this.propagandaImage.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				if (returnHandler == null) {
					Log.e("ShareOverlayView",
							"Please set return handler.");
					return;
				}
				// Tells the host the promo was tapped via message code 4, then logs stats, with an
				// extra banner event when fromActivity is 3.
				Message message = new Message();
				message.what = 4;
				returnHandler.sendMessage(message);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("share_event", "collage");
				StatManager.logEventWithParams(context, "share_activity", map);
				if (fromActivity == 3) {
					HashMap<String, String> banneritem = new HashMap<String, String>();
					banneritem.put("banneritem", "Shop");
					StatManager.logEventWithParams(context, "collage_sharepage_banneritem", banneritem);
				}
			}
		});
	}

	/**
	 * With false, hides the result layout, icon and text at once. With true, it plays a loading
	 * animation; after 1200 ms the icon and text fly up while the background slides in, and after
	 * another 1000 ms the result layout is shown and message 9 goes to the host.
	 */
	public void showSaveSucceed(boolean bshow) {
		successIcon = (ImageView) findViewById(R.id.iv_success);
		successText = (TextView) findViewById(R.id.tv_success);
		if (!bshow) {
			findViewById(R.id.save_succeed_layout).setVisibility(View.GONE);
			successIcon.setVisibility(View.GONE);
			successText.setVisibility(View.GONE);
			return;
		}

		View mMaskImage = findViewById(R.id.save_succeed_layout);
		// Measuring with unspecified specs yields sizes before any layout pass, which also fills
		// the icon's measured width read below.
		mMaskImage.measure(0, 0);
		int containerWidth = mMaskImage.getMeasuredWidth();
		ImageView mimg = (ImageView) findViewById(R.id.iv_save_succeed);
		int size = mimg.getMeasuredWidth();

		mMaskImage.setVisibility(View.INVISIBLE);
		// Integer division runs before the float conversion, e.g. a 1000 px container and a 200 px
		// icon give 400, and halfSize gives 100.
		final float translateX = (containerWidth - size)/2;
		final float halfSize = size / 2;
		// Vertical travel is half the screen less 25 dp, e.g. 960 - 75 = 885 px on a 1920 px
		// screen at density 3.
		final int tranY = screenHeight / 2 - DensityUtil.dip2px(context, 25.0F);
		successBackground = (RelativeLayout) findViewById(R.id.rl_bg);
		successBackground.setVisibility(View.INVISIBLE);
		successIcon.setImageResource(R.drawable.loading_anim);
		AnimationDrawable drawable = (AnimationDrawable) successIcon
				.getDrawable();
		drawable.start();

		// Bound to the calling thread's looper, so this method must run on a thread that has one,
		// such as the UI thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				successIcon.setImageResource(R.drawable.share_save_anim_19);
				PropertyValuesHolder pvhTx = PropertyValuesHolder.ofFloat(
						"translationX", 0, CommonUtil.isRtl() ? translateX : -translateX);
				PropertyValuesHolder pvhTy = PropertyValuesHolder.ofFloat(
						"translationY", 0, -tranY);
				PropertyValuesHolder pvhSx = PropertyValuesHolder.ofFloat(
						"scaleX", 1f, 0.4f);
				PropertyValuesHolder pvhSy = PropertyValuesHolder.ofFloat(
						"scaleY", 1f, 0.4f);
				ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
						successIcon, pvhTx, pvhTy, pvhSx, pvhSy);
				anim.setDuration(1055).start();

				PropertyValuesHolder ptxTv = PropertyValuesHolder.ofFloat(
						"translationX", 0, CommonUtil.isRtl() ? -halfSize : halfSize);
				PropertyValuesHolder ptyTv = PropertyValuesHolder.ofFloat(
						"translationY", 0,
						-tranY - DensityUtil.dip2px(context, 62.0F));
				ObjectAnimator.ofPropertyValuesHolder(successText, ptxTv, ptyTv)
						.setDuration(1055).start();

				successBackground.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(successBackground, "translationY",
						screenHeight, 0).setDuration(1000).start();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						successIcon.setVisibility(View.GONE);
						successText.setVisibility(View.GONE);
						findViewById(R.id.save_succeed_layout).setVisibility(
								View.VISIBLE);

						if (returnHandler != null)
							returnHandler.sendEmptyMessage(9);
					}
				}, 1000);
			}
		}, 1200);
	}

	/**
	 * Puts the given top spacing above every item except the one at adapter position 0.
	 */
	public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public ItemSpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect rect, View view,
				RecyclerView parent, RecyclerView.State state) {
			if (parent.getChildPosition(view) != 0) // don't pad the first element
				rect.top = this.spacing;
		}
	}

}
