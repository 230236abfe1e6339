/*
 * Shows the share screen after a makeup photo is saved. onCreate reads the image URI and path from
 * the intent and records the path in ShareStore. It then configures the shared ShareOverlayView so
 * that most of its sections are hidden and the continue row is cut down to a single
 * continue-makeup button, and last it requests an ad. Each exit that names a destination goes
 * through finishWithTarget, which returns RESULT_OK with a "toback" extra holding a class name for
 * the caller to act on. onStart plays a scroll hint over the share list once, tracked in the
 * "share_scroll" preferences.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdCache;
import com.melnetor.ads.loader.AdLoader;
import com.melnetor.analytics.StatManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixnotix.selfie.AppPrefs;
import com.melnetor.faceeditor.BaseActivity;
import com.ixnotix.selfie.R;
import com.cydelor.share.ui.widget.ShareOverlayView;

public class MakeupShareActivity extends BaseActivity{
	CallbackManager callbackManager;

	ImageView cameraImage, backImage;
	ShareOverlayView overlayView;
	private Uri imageUri;
	private String imagePath;
	/**
	 * Read from "share_Image_Path"'s sibling extra "share_from_activity" and set to 1 when the
	 * extra is absent; it is only handed to the overlay.
	 */
	private int fromActivity;
	private LinearLayout buttonLayout;

	private LinearLayout beautyContestLayout = null;
	private LinearLayout makeupLayout = null;
	private LinearLayout leftLayout = null;
	private LinearLayout rightLayout = null;
	private ImageView leftIcon = null;
	private TextView leftText = null;
	/**
	 * Set in onResume from the global always-finish-activities setting, and stays 0 below API 17
	 * or when that class is missing.
	 */
	private int alwaysFinishFlag = 0;
	private View adSplitArea = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.ixnotix.share.MakeupShareActivity");
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialised before the callback manager is created from it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		
		setContentView(R.layout.activity_share);
		
		imageUri = getIntent().getData();
		// The path is stored in ShareStore as read, so a missing extra stores null.
		imagePath = getIntent().getStringExtra("share_Image_Path");
		ShareStore.putString("path",imagePath);
		fromActivity = getIntent().getIntExtra("share_from_activity", 1);
			
		// initViews must run before loadAd, because loadAd takes the ad root from overlayView.
		initViews();
	
		loadAd();
	}
	
	private void initViews()
	{
		backImage 	= (ImageView) findViewById(R.id.share_back_image);
		cameraImage = (ImageView) findViewById(R.id.share_camera_image);
		
		overlayView = (ShareOverlayView) findViewById(R.id.share_overlay_view);		
		overlayView.setFromActivity(fromActivity);
		// The returnHandler given here handles no message types of its own, so overlay messages
		// change nothing on this screen.
		overlayView.setReturnHandler(returnHandler);
		overlayView.setShareInfo(imagePath, imageUri);
		// This line and the ones below hide the float icon, rating, try-new, propaganda, grid,
		// both share buttons, the button row, invite ads and the divider. What remains is the
		// save-succeed panel, the share list and the continue row.
		overlayView.findViewById(R.id.linearlayout_floaticon).setVisibility(View.GONE);
		overlayView.findViewById(R.id.share_overlay_ratingus).setVisibility(View.GONE);
		overlayView.findViewById(R.id.try_something_new_relativelayout).setVisibility(View.GONE);
		//Disable propanganda card.
		overlayView.findViewById(R.id.share_propaganda_imageview).setVisibility(View.GONE);
		// Disable GridView people
        overlayView.findViewById(R.id.share_overlay_grid_layout).setVisibility(View.GONE);
        overlayView.findViewById(R.id.share_overlay_button_facebook).setVisibility(View.GONE);
        overlayView.findViewById(R.id.share_overlay_button_whatsapp).setVisibility(View.GONE);
        
        overlayView.findViewById(R.id.share_overlay_button_layout).setVisibility(View.GONE);
        overlayView.findViewById(R.id.linearlayout_invite_ads).setVisibility(View.GONE);
        overlayView.findViewById(R.id.view_divider).setVisibility(View.GONE);
		buttonLayout = (LinearLayout)overlayView.findViewById(R.id.button_layout);
		// Clearing the container first makes the inflated have_two_button layout its only content.
		buttonLayout.removeAllViews();
		View.inflate(MakeupShareActivity.this, R.layout.have_two_button, buttonLayout);
			
			//Continue layout
			View middleLine = buttonLayout.findViewById(R.id.view_center);
			View middleLine2 = buttonLayout.findViewById(R.id.view_center2);
			RelativeLayout continueParentLayout = (RelativeLayout)buttonLayout.findViewById(R.id.rl_centerbtns_layout);
			leftLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_left);
			rightLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_right);
			beautyContestLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_beautycontest);
			makeupLayout = (LinearLayout)buttonLayout.findViewById(R.id.ll_makeup);
			leftIcon = (ImageView)buttonLayout.findViewById(R.id.iv_left);
			leftText = (TextView)buttonLayout.findViewById(R.id.tv_left);
		
		// The ripple backgrounds are applied only on API 21 and above.
		if(android.os.Build.VERSION.SDK_INT >= 21) {
			backImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			cameraImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
		}	
			overlayView.findViewById(R.id.save_succeed_layout).setVisibility(View.VISIBLE);
			// Removes the right button, both divider lines and the makeup button from the centre
			// row. This leaves the left button alone, and the next two lines relabel it as
			// continue-makeup.
			continueParentLayout.removeView(rightLayout);
			continueParentLayout.removeView(middleLine);
			continueParentLayout.removeView(middleLine2);
			continueParentLayout.removeView(makeupLayout);
			leftIcon.setImageResource(R.drawable.ic_continue_makeup_selector);
			leftText.setText(getString(R.string.makeup_name));
			// The beauty-contest and "others" views are removed from buttonLayout itself rather
			// than from the centre row, which is where they sit.
			buttonLayout.removeView(beautyContestLayout);
			View others = buttonLayout.findViewById(R.id.ll_others);
			buttonLayout.removeView(others);
			
			leftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatManager.logEvent(getApplicationContext(),"share_makeup_continue_click");
					// Returns the makeup camera's class name as the target, and finishWithTarget
					// then closes this screen.
					MakeupShareActivity.this.finishWithTarget("com.ixnotix.selfie.makeup.MKCameraActivity");
				}
			});
			
			cameraImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithTarget("com.ixnotix.selfie.MainActivity");
					finish();
				}
			});
			
			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishing without setResult leaves the caller with the default
					// RESULT_CANCELED and no "toback" extra.
					MakeupShareActivity.this.finish();
				}
			});
			
			overlayView.showSaveSucceed(true);
	}
	
	/**
	 * Puts the target class name in "toback", returns RESULT_OK and finishes, so the caller
	 * receives the destination only through the result intent.
	 */
	protected void finishWithTarget( String target){
		Intent intent = new Intent();
		intent.putExtra("toback", target);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.ixnotix.share.MakeupShareActivity");
		super.onStart();
		
		SharedPreferences preferences = getSharedPreferences("share_scroll",0);
		int isScroll = preferences.getInt("isScroll", 0);
		// The hint plays only while isScroll is 0. Writing 1 right after means it plays on the
		// first start and is skipped on every later one.
		if(isScroll == 0)autoScrollHint();
		preferences.edit().putInt("isScroll", 1).apply();
	}
	
	/**
	 * Both delays are measured from this call on the inherited handler. At 800 ms the list scrolls
	 * toward the end (the item count), and at 1500 ms, 700 ms later, it scrolls back to position
	 * 0.
	 */
	private void autoScrollHint(){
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
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.ixnotix.share.MakeupShareActivity");
		super.onResume();
		
		try{
			// Settings.Global exists from API 17. Catching NoClassDefFoundError keeps onResume
			// running on devices where it cannot be loaded.
			if(Build.VERSION.SDK_INT >= 17){
				alwaysFinishFlag = android.provider.Settings.Global.getInt(
						getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0); 
			}
		}catch(NoClassDefFoundError e){e.printStackTrace();}
		
		// Logged on every resume, not just the first.
		StatManager.logEvent(getApplicationContext(),"share_onresume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the overlay's float-icon animation and releases the shared AdLoader when the
		// screen is destroyed.
		overlayView.stopFloatIconAnimation();	
		AdLoader.destroy();
	}
	
	private void loadAd()
	{
		adSplitArea = findViewById(R.id.ad_splite_area);
		// Ad-free users get no request, so the ad root and the split area keep their layout
		// visibility.
		if(!AppPrefs.getInstance().isAdFree()){
			AdLoader.load(MakeupShareActivity.this, overlayView.getAdRootView(), new AdCache.AdReadyListener() {
				
				@Override
				public void onReady() {			
					
					overlayView.getAdRootView().setVisibility(View.VISIBLE);
					adSplitArea.setVisibility(View.VISIBLE);
					
					// INVISIBLE hides the divider but keeps its space, unlike the GONE used in
					// initViews.
					findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);				
					
				}
				
				@Override
				public void onClick() {
				}
			
			});
		}
		
	}
	
	/**
	 * With no cases, every message falls through to the default Handler processing.
	 */
	private Handler returnHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				super.handleMessage(msg);
				break;
			}
		}

	};

}
