/*
 * Shows the general share screen after saving an image. onCreate reads the image and origin
 * extras. initViews then relabels, moves or hides the continue buttons depending on whether the
 * caller was the gallery (2), the browse view (5) or a collage (3), with the camera as the
 * default. Each button exit goes through finishWithTarget, which stores a numeric from_type in
 * ShareStore and returns the destination class name in "toback". The overlay reports through
 * returnHandler, where types 0–6 and 8 finish with a shareActivityReturnType result and type 9
 * schedules the one-time scroll hint. Shop results (request 4931) come back through
 * onActivityResult and are turned into message 5.
 */
package com.ixnotix.share;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdCache;
import com.melnetor.ads.loader.AdLoader;
import com.melnetor.analytics.StatManager;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixnotix.selfie.AppPrefs;
import com.melnetor.faceeditor.BaseActivity;
import com.ixnotix.selfie.R;
import com.ixnotix.shop.ShopActivity;
import com.cydelor.share.ui.widget.ShareOverlayView;

import java.util.Collections;
import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The minimum free width, in dp, that isContinueRowFitting compares against after converting
	 * it to pixels.
	 */
	static float paddingDp = 8.0F;
	CallbackManager callbackManager;

	ImageView cameraImage, backImage;
	ShareOverlayView overlayView;
	private Uri imageUri;
	private String imagePath;
	/**
	 * Read from "shareActivityCallFromCollage". The value 3 means a collage both in initViews and
	 * in onClick.
	 */
	private int fromActivity;
	private LinearLayout buttonLayout;

	private LinearLayout beautyContestLayout = null;
	private LinearLayout makeupLayout = null;
	private LinearLayout leftLayout = null;
	private LinearLayout rightLayout = null;
	private ImageView leftIcon = null;
	private ImageView rightIcon = null;
	private TextView leftText = null;
	private TextView rightText = null;
	private int alwaysFinishFlag = 0;
	private View adSplitArea = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.ixnotix.share.ShareActivity");
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		
		setContentView(R.layout.activity_share);
		
		imageUri = getIntent().getData();
		imagePath = getIntent().getStringExtra("shareImagePath");
		ShareStore.putString("path",imagePath);
		fromActivity = getIntent().getIntExtra("shareActivityCallFromCollage", 1);
			
		initViews();
	
		loadAd();
	}
	
	private void initViews()
	{
		backImage 	= (ImageView) findViewById(R.id.share_back_image);
		cameraImage = (ImageView) findViewById(R.id.share_camera_image);
		
		overlayView = (ShareOverlayView) findViewById(R.id.share_overlay_view);		
		overlayView.setFromActivity(fromActivity);
		overlayView.setReturnHandler(returnHandler);
		overlayView.setShareInfo(imagePath, imageUri);
		
		buttonLayout = (LinearLayout)overlayView.findViewById(R.id.button_layout);
		// Inflates into buttonLayout without clearing it, so the two-button layout is appended
		// after any existing children.
		View.inflate(ShareActivity.this, R.layout.have_two_button, buttonLayout);
			
			//Continue layout
			View middleLine = buttonLayout.findViewById(R.id.view_center);
			View middleLine2 = buttonLayout.findViewById(R.id.view_center2);
			RelativeLayout continueParentLayout = (RelativeLayout)buttonLayout.findViewById(R.id.rl_centerbtns_layout);
			// pos is the index of the last child after inflation, clamped to 0. makeupLayout is
			// later inserted there, ahead of that child. For example, with 3 children pos is 2 and
			// the former third child moves to index 3.
			int pos = buttonLayout.getChildCount() -1;
			if(pos < 0 ) pos = 0;
			leftLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_left);
			rightLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_right);
			beautyContestLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_beautycontest);
			makeupLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_makeup);
			leftIcon = (ImageView)buttonLayout.findViewById(R.id.iv_left);
			rightIcon = (ImageView)buttonLayout.findViewById(R.id.iv_right);
			leftText = (TextView)buttonLayout.findViewById(R.id.tv_left);
			rightText = (TextView)buttonLayout.findViewById(R.id.tv_right);
		
			if(android.os.Build.VERSION.SDK_INT >= 21) {
				backImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
				cameraImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			}
			
		// -1 marks "keep the layout's default" for each icon and text below.
		int leftIconId = -1;
		int leftTextId = -1;
		int rightIconId = -1;
		int rightTextId = -1;
		boolean beautyContest = ShareStore.isBeautyContestEnabled(ShareActivity.this);
		boolean makeup = ShareStore.isMakeupEnabled();
		//From gallery
		int fromGallery = getIntent().getIntExtra("shareActivityCallFromGallery", 1);
		// The gallery origin hides the right button and the centre line and turns the left button
		// into continue-edit.
		if(fromGallery == 2)
		{
			rightLayout.setVisibility(View.GONE);
			middleLine.setVisibility(View.GONE);
			leftIconId = R.drawable.ic_continue_edit_selector;
			leftTextId = R.string.from_share_toto_galler;
			
			fromSource = "from_gallery";
		}
		//Continue editor
		int formBrowseimage = getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1);
		// The browse origin has the same layout plus shouldScroll = false. That makes
		// showSaveSucceed receive false and makes onStart schedule the scroll hint instead.
		if(formBrowseimage == 5)
		{
			rightLayout.setVisibility(View.GONE);
			middleLine.setVisibility(View.GONE);
			leftIconId = R.drawable.ic_continue_edit_selector;
			leftTextId = R.string.from_share_to_galler;
			shouldScroll = false;
			
			fromSource = "from_browse";
		}
		
		// This check runs last, so a collage origin overrides any labels and fromSource set above.
		// It also turns makeup off and fills both sides.
		if(getIntent().getIntExtra("shareActivityCallFromCollage", 1) == 3)
		{//from collage
			makeup = false;
			leftIconId = R.drawable.ic_continue_collage_selector;
			leftTextId = R.string.from_share_toto_collage;
			rightIconId = R.drawable.ic_continue_edit_selector;
			rightTextId = R.string.from_share_to_galler;
			
			fromSource = "from_gallerycollage";
		}
		
		if(leftIconId!=-1)
		{
			leftIcon.setImageResource(leftIconId);
		}
		if(leftTextId!=-1)
		{
			leftText.setText(leftTextId);
		}
		if(rightIconId!=-1)
		{
			rightIcon.setImageResource(rightIconId);
		}
		if(rightTextId!=-1)
		{
			rightText.setText(rightTextId);
		}
		
		// Without the beauty contest, both its button and the "others" view are hidden.
		if(!beautyContest)
		{
			beautyContestLayout.setVisibility(View.GONE);
			View others = buttonLayout.findViewById(R.id.ll_others);
			others.setVisibility(View.GONE);
		}
		boolean centerRightviews = true;
		if(makeup)
		{
			// A true result means less than paddingDp of slack remains for all three buttons plus
			// margins. The makeup button and its divider then leave the centre row and go on their
			// own line in buttonLayout at pos, with a start margin (right margin in RTL) and a top
			// margin. A false result keeps makeup in the row and clears centerRightviews.
			boolean islayout = isContinueRowFitting();
			if(islayout){
				continueParentLayout.removeView(middleLine2);
				continueParentLayout.removeView(makeupLayout);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(CommonUtil.isRtl())lp.rightMargin = (int)getResources().getDimension(R.dimen.share_continue_btn_alginparentleft_marginleft);
				else lp.leftMargin = (int)getResources().getDimension(R.dimen.share_continue_btn_alginparentleft_marginleft);
				lp.topMargin = (int)getResources().getDimension(R.dimen.share_continue_line_margin);
				buttonLayout.addView(makeupLayout, pos ,lp);
			}else{
				centerRightviews = false;
			}
			
		}else
		{
			// Makeup off hides its button and its divider but keeps both in the layout tree.
			middleLine2.setVisibility(View.GONE);
			makeupLayout.setVisibility(View.GONE);
		}
		/*
		 * 由于left和right在中心位置，beauty和makup在右边，当右边的没有处理时，右边和中心位置之间的距离过小
		 * 为填充过小的距离，将第一个距离中心的item的margin增大以适应空间分配的比例
		 */
		if(centerRightviews || rightLayout.getVisibility() == View.GONE)
		{
			// Every centre-row child after index 0 gets its start-side margin tripled, for example
			// a 10 px leftMargin becoming 30 px. Because this runs once per initViews, the margins
			// change only once.
			int size = continueParentLayout.getChildCount();
			for(int i = 1; i < size; i++){
				View view = continueParentLayout.getChildAt(i);
				if(view!=null)
				{
					// The cast holds because these views are children of a RelativeLayout.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
					if(CommonUtil.isRtl())params.rightMargin *= 3;
					else params.leftMargin *= 3;
					view.setLayoutParams(params);
				}
				
			}
		}	
			
			// All six clickable views share onClick(View), which dispatches on the view id.
			leftLayout.setOnClickListener(this);
			rightLayout.setOnClickListener(this);
			beautyContestLayout.setOnClickListener(this);
			makeupLayout.setOnClickListener(this);
			cameraImage.setOnClickListener(this);
			backImage.setOnClickListener(this);
			
			setupTryNewFilter();
			
			// Passes shouldScroll through, so only the browse origin shows the save state with
			// false.
			overlayView.showSaveSucceed(shouldScroll);
	}
	
	/**
	 * A rightLayout that is GONE returns false without measuring. measure(0, 0) is an unspecified
	 * spec, so each button reports its natural width. Example: a 1080 px screen, three 300 px
	 * buttons, a 40 px start margin and 4 × 30 px gaps need 1060 px. That leaves 20 px, which is
	 * below 8 dp at density 3 (24 px), so the result is true.
	 */
	private boolean isContinueRowFitting(){
		if(rightLayout.getVisibility()==View.GONE 
				) return false;
		else{
			leftLayout.measure(0, 0);
			rightLayout.measure(0, 0);
			makeupLayout.measure(0, 0);
			int width = DensityUtil.getScreenWidth();
			int requiredWidth =
					(int)(leftLayout.getMeasuredWidth() + rightLayout.getMeasuredWidth() + makeupLayout.getMeasuredWidth()
					+ getResources().getDimension(R.dimen.share_continue_btn_alginparentleft_marginleft)
					+ 4*getResources().getDimension(R.dimen.share_continue_torightofcenter_linearlayout_maginleft));
			if(width - requiredWidth < DensityUtil.dp2px(ShareActivity.this,paddingDp))return true;
			return false;
	}
	}
	
	private RelativeLayout tryNewLayout;
	
	/**
	 * This is true unless the browse origin cleared it in initViews.
	 */
	boolean shouldScroll = true;
	/**
	 * Sent as the share_channel parameter on the beauty-contest and makeup click events. Each
	 * origin block in initViews can replace it.
	 */
	private String fromSource = "from_camera";
	private Handler returnHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				// The overlay's message type becomes the result extra, and this screen closes with
				// RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("shareActivityReturnType", msg.what);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case 9:
				// Still subject to the "share_scroll" flag, so the hint plays at most once.
				scheduleScrollHint();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	};
	
	private int primarySize = 300;
	private int secondarySize = 100;
	private int tertiarySize = 150;
	private int minorSize = 50;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_back_image:
				
				// The extra back event is logged only for the collage origin. Every origin then
				// finishes.
				if(fromActivity == 3)
				{//from collage activity
					StatManager.logEvent(getApplicationContext(), "collage_sharepage_back_click");
				}
				
				finish();
				break;
			case R.id.share_camera_image:
				
				finishWithTarget(15, "com.ixnotix.selfie.MainActivity");
				break;
			case R.id.ll_beautycontest:
				StatManager.logEventWithParams(getApplicationContext(), "share_challenge_click", 
							Collections.singletonMap("share_channel", fromSource));
				finishWithTarget(18, "com.ixnotix.selfie.MainActivity");
				break;
			// The left button's action is chosen in the order gallery, then collage, then browse,
			// then camera. The first matching test decides the from_type: 13, 14, 12, or -1 for
			// the camera.
			case R.id.ll_left:
				if(getIntent().getIntExtra("shareActivityCallFromGallery", 1) == 2)
				{//from gallery
					finishWithTarget(13, "com.ixnotix.selfie.MainActivity");
					StatManager.logEvent(getApplicationContext(), "sharePage_continue_edit_click");
				}else{
					if(fromActivity == 3){
						//form collage activity
						finishWithTarget(14, "com.ixnotix.selfie.MainActivity");
						StatManager.logEvent(getApplicationContext(), "sharePage_continue_collage_click");
					}
					else if(getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1) == 5)
					{
						StatManager.logEvent(getApplicationContext(), "sharePage_edit_click");
						finishWithTarget(12, "com.ixnotix.selfie.MainActivity");
					}
					else{
						//form camera activity
						StatManager.logEvent(getApplicationContext(), "sharePage_selfie_click");
						// -1 skips the ShareStore write, so any earlier from_type stays stored.
						finishWithTarget(-1,"com.ixnotix.selfie.camera.CameraActivity");
						
					}
				}
				break;
				
			case R.id.ll_right:
				StatManager.logEvent(getApplicationContext(), "sharePage_edit_click");
				finishWithTarget(12,"com.ixnotix.selfie.MainActivity");
				break;
			case R.id.ll_makeup:
				StatManager.logEventWithParams(getApplicationContext(), "share_photobooth_click", 
							Collections.singletonMap("share_channel", fromSource));
				finishWithTarget(17, "com.ixnotix.selfie.MainActivity");
				break;			
			default:
				break;	
		}
	}
	
	/**
	 * Stores the type as "from_type" unless it is -1, then returns the target class in "toback"
	 * with RESULT_OK and finishes.
	 */
	protected void finishWithTarget(int type, String target){
		// -1 means no return type is recorded
		if(type != -1)
		ShareStore.putInt("from_type", type);
		Intent intent = new Intent();
		intent.putExtra("toback", target);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.ixnotix.share.ShareActivity");
		super.onStart();
		// For the browse origin the hint is scheduled on every start, but the preference flag
		// limits it to one play.
		if(!shouldScroll)scheduleScrollHint();
	}

	private void scheduleScrollHint(){
		// The hint plays only while isScroll is 0. Writing 1 right after means it plays on the
		// first call and is skipped after that.
		SharedPreferences preferences = getSharedPreferences("share_scroll",0);
		int isScroll = preferences.getInt("isScroll", 0);
		if(isScroll == 0)autoScrollHint();
		preferences.edit().putInt("isScroll", 1).apply();
	}
	
	private void autoScrollHint(){
		// At 800 ms the list scrolls toward the end (the item count), and at 1500 ms it scrolls
		// back to position 0. Both delays are measured from this call.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				overlayView.shareRecyclerView.smoothScrollToPosition(overlayView.shareAdapter.getItemCount());
			}
		}, 800);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				overlayView.shareRecyclerView.smoothScrollToPosition(0);
			}
		}, 1500);
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.ixnotix.share.ShareActivity");
		super.onResume();
		
		try{
			// Settings.Global exists from API 17. The catch keeps onResume running where that
			// class cannot be loaded.
			if(Build.VERSION.SDK_INT >= 17){
				alwaysFinishFlag = android.provider.Settings.Global.getInt(
						getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0); 
			}
		}catch(NoClassDefFoundError e){e.printStackTrace();}
		
		StatManager.logEvent(getApplicationContext(),"share_onresume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		overlayView.stopFloatIconAnimation();	
		AdLoader.destroy();
	}
	
	private void setupTryNewFilter(){
		// Unlike MakeupShareActivity, this screen leaves the try-new banner in place and wires it
		// to the shop.
		final ImageView filter = (ImageView) findViewById(R.id.try_something_new);
		filter.setImageResource(R.drawable.new_filter_func);
		tryNewLayout = (RelativeLayout) findViewById(R.id.try_something_new_relativelayout);
		tryNewLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ShareActivity.this,ShopActivity.class);
				intent.putExtra("shopNewFilterEn", true); 
				// The request code 4931 is matched in onActivityResult, where a non-null result
				// becomes return type 5.
				startActivityForResult(intent, 4931);
				HashMap<String, String> banner_event = new HashMap<String, String>();
				banner_event.put("banner_event", "FILTER");
				StatManager.logEventWithParams(ShareActivity.this, "share_activity", banner_event);
				if(fromActivity == 3)
				{//from collage activity
					HashMap<String, String> banneritem = new HashMap<String, String>();
					banneritem.put("banneritem", "Shop");
					StatManager.logEventWithParams(getApplicationContext(), "collage_sharepage_banneritem",banneritem);
				}
			}
		});
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 23:
			// A result naming a different class is forwarded unchanged and this screen finishes. A
			// result naming ShareActivity itself is ignored, so the user stays here.
			if(data != null && data.hasExtra("toback") 
					&& !this.getClass().getCanonicalName().equals(data.getStringExtra("toback")) ){
				Intent intent = new Intent();
				intent.putExtra("toback", data.getStringExtra("toback"));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
		
		// When the Facebook callback manager consumes the result, it is only logged and the shop
		// branch below is skipped.
		if(callbackManager.onActivityResult(requestCode, resultCode, data)) {
			Log.v("ShareActivity","onActivityResult:"+requestCode+"@"+resultCode+"@");
		}else{

			switch (requestCode) {
				case 4931:
					if(data != null)
					{
						
						Message msg = new Message();
						msg.what = 5;
						// sendMessage queues the message. returnHandler handles it after this
						// method returns, sets return type 5 and finishes.
						returnHandler.sendMessage(msg);						
					}
					
					break;
				default:
					break;
			
			}
			
		}
	
	}
	
	
	
	//Ad
	private void loadAd()
	{
		adSplitArea = findViewById(R.id.ad_splite_area);
		// Ad-free users get no ad request, so the ad area keeps its layout visibility.
		if(!AppPrefs.getInstance().isAdFree()){
			AdLoader.load(ShareActivity.this, overlayView.getAdRootView(), new AdCache.AdReadyListener() {
				
				@Override
				public void onReady() {			
					
					overlayView.getAdRootView().setVisibility(View.VISIBLE);
					adSplitArea.setVisibility(View.VISIBLE);
					
					// INVISIBLE hides the divider while keeping its space in the layout.
					findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);				
					
				}
				
				@Override
				public void onClick() {
				}
			
			});
		}
		
	}
	

}
