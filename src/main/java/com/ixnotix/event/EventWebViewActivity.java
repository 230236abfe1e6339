/*
 * Shows one event's web page in a WebView and acts on what the page asks for. Page scripts reach a
 * WebAppInterface registered as "Android", which sends Messages to messageHandler; that handler
 * opens the gallery for a sticker, shows the photo overlay, opens or closes the share menu, or
 * taps the camera button. A loading dialog covers the page until progress reaches 100, while
 * TimeoutWebViewClient's 30-second timer or a load error shows a toast and closes the activity.
 * Link taps are routed by host, and results from started activities are passed back to the caller.
 */
package com.ixnotix.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydelor.common.network.ApiClient;
import com.melnetor.analytics.StatManager;
import com.melnetor.util.SocialShareUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.selfie.R;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;

public class EventWebViewActivity extends Activity {
	private String url  = null;
	private WebView webView = null;
	private String eventName;
	/**
	 * True from onCreate until onDestroy, so showLoadError does nothing after destruction.
	 */
	private boolean activityAlive = false;
	/**
	 * Keeps the detail-display event to at most one per activity.
	 */
	private boolean eventLogged = false;
	
	private RelativeLayout photoContainer;
	private WebView photoWebView;
	private ImageView photoCloseButton;
	private ImageView goToCameraButton;
	
	private WebAppInterface jsBridge;
	private Dialog loadingDialog;
	private Dialog shareMenu;
	/**
	 * Order matters: the share menu maps its clicked row to an index here, skipping
	 * instagramPackage at index 1 when there is no picture.
	 */
	private final String[] shareTargets = {ShareHelper.facebookPackage, ShareHelper.instagramPackage,
			ShareHelper.whatsappPackage, ShareHelper.messengerPackage, ShareHelper.moreTarget};
	
	private Handler messageHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			switch(msg.what) {
				// The message's obj gives the sticker type, and request code 4098 is matched again
				// in onActivityResult.
				case 100: {
					Intent intent = new Intent(EventWebViewActivity.this , GalleryActivity.class);
					intent.putExtra("go_to_sticker", true);
					intent.putExtra("sticker_type", msg.obj.toString());
					startActivityForResult(intent, 4098);
					break;
				}
				case 2:
					photoContainer.setVisibility(View.VISIBLE);
					break;
				case 3: {
					// the menu's icons skip Instagram when the share has no picture
					final ShareContent content = (ShareContent) msg.obj;
					final int withPhoto = jsBridge.getThumbFlag();
					shareMenu = new AlertDialog.Builder(EventWebViewActivity.this)
							.setAdapter(new ShareItemAdapter(EventWebViewActivity.this, withPhoto), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ShareHelper.getInstance().shareTo(EventWebViewActivity.this, content,
											shareTargets[which == 0 || withPhoto == 1 ? which : which + 1]);
								}
							}).show();
					break;
				}
				case 4:
					if (shareMenu != null) shareMenu.dismiss();
					break;
				case 5:
					// Same as a user tap: returns the "EventActivity" extra and finishes.
					goToCameraButton.performClick();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.ixnotix.event.EventWebViewActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_webview);
		url = getIntent().getStringExtra("EXTRA_KEY_WEB_URL");
		eventName = getIntent().getStringExtra("EXTRA_KEY_EVENT_NAME");
		activityAlive = true;
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.setting_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.model_search_web_view);
		jsBridge = new WebAppInterface(this, webView, messageHandler);
		// Page scripts call the bridge under the name "Android"; JavaScript is enabled below,
		// before the first loadUrl, so these calls work from the first page.
		webView.addJavascriptInterface(jsBridge, "Android");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only while the dialog still shows does reaching 100 close it and log the detail
				// event, and the event is logged only when eventName is present.
				if(newProgress==100 && loadingDialog != null 
						&& loadingDialog.isShowing()
						&& !isFinishing()){
					loadingDialog.dismiss();
					if(!eventLogged && eventName!=null){
						StatManager.logEventWithParams(getApplicationContext(), "default_activity_detail_display", Collections.singletonMap("activity_name", eventName));
						eventLogged=true;
					}
				}
			}
		});
		// The 30000 ms timer restarts on each page start, and both the timeout and any reported
		// load error go through showLoadError.
		webView.setWebViewClient(new TimeoutWebViewClient(30000, getApplicationContext()) {
			@Override
			public void onTimeout() {
				showLoadError();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showLoadError();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Always returns true, so the WebView never follows a link by itself and each
					// branch decides where the URL goes: Instagram, Facebook and Twitter hosts
					// open through SocialShareUtil and log a click event named after the event,
					// hosts on the event domain reload here through ApiClient.serverUrl, and the
					// rest go to an external ACTION_VIEW handler.
					try {
						URL u = new URL(url);
						String host = u.getHost();
						HashMap<String, String> hashMap = null;
						if(host.equals("www.instagram.com")){
							SocialShareUtil.openInstagram(EventWebViewActivity.this, url);
							hashMap = new HashMap<String, String>();
							hashMap.put("event_name",eventName +" "+ "click_instagram");
							StatManager.logEventWithParams(getApplicationContext(), "webview_click_event", hashMap);
						} else if (host.equals("www.facebook.com")){
							SocialShareUtil.openFacebook(EventWebViewActivity.this, url);
							hashMap = new HashMap<String, String>();
							hashMap.put("event_name", eventName +" "+ "click_facebook");
							StatManager.logEventWithParams(getApplicationContext(), "webview_click_event", hashMap);
						} else if(host.equals("twitter.com")){
							SocialShareUtil.openTwitter(EventWebViewActivity.this, url);
							hashMap = new HashMap<String, String>();
							hashMap.put("event_name", eventName +" "+ "click_twitter");
							StatManager.logEventWithParams(getApplicationContext(), "webview_click_event", hashMap);
						} else if(host.equals("eventhost.example") || host.endsWith(".eventhost.example")) {
							view.loadUrl(ApiClient.serverUrl(url));
						} else {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));  
							startActivity(intent);  
						}
						
					} catch (Exception e) {
						// A malformed URL, or any exception thrown while opening the target, falls
						// back to loading the raw URL in this WebView.
						e.printStackTrace();
						view.loadUrl(url);
					}
	            return true;
	        }

		});
		// Shown before the first loadUrl so it covers the initial load; it is dismissed by
		// onProgressChanged, the back button or showLoadError.
		loadingDialog = new Dialog(EventWebViewActivity.this , R.style.Theme_dialog);
		loadingDialog.setContentView(R.layout.camera_panel_progress);
		loadingDialog.show();
		webView.loadUrl(ApiClient.serverUrl(url));
		
		goToCameraButton = (ImageView) findViewById(R.id.go_to_camera);
		goToCameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// EventActivity reads this extra as 1 in onActivityResult and passes the result on
				// to its own caller.
				intent.putExtra("EventActivity", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		photoWebView = (WebView) findViewById(R.id.event_photo_webview);
		photoContainer = (RelativeLayout) findViewById(R.id.event_show_photo);
		photoCloseButton = (ImageView) findViewById(R.id.event_photo_close);
		photoCloseButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					photoContainer.setVisibility(View.INVISIBLE);
				}
		});
	}

	/**
	 * Closes the loading dialog, then, only while the activity is alive, posts the toast to
	 * messageHandler and finishes.
	 */
	private void showLoadError() {
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		if(activityAlive){
			messageHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
					
				}
			});
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityAlive = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 4098 is the sticker request from message 100; a "toback" naming another class is passed
		// up and this activity finishes, as in EventActivity.
		if(requestCode == 4098 && data != null && data.hasExtra("toback")
				&& !this.getClass().getCanonicalName()
				.equals(data.getStringExtra("toback"))) {
			Intent intent = new Intent();
			intent.putExtra("toback", data.getStringExtra("toback"));
			setResult(RESULT_OK, intent);
			finish();
		}
		
		// Return types 4 and 5 are re-sent alone in a fresh intent before finishing, and other
		// values leave the result unchanged.
		if(data != null) {
			int returnType = data
				.getIntExtra("shareActivityReturnType",
						0);
			if (returnType == 4) {
				Log.v("EventWebViewActivity", "RETURN_TYPE_OPEN_COLLAGE");
				Intent startIntent = new Intent();
				startIntent
						.putExtra(
								"shareActivityReturnType",
								4);
				setResult(RESULT_OK, startIntent);
				finish();
			} else if (returnType == 5) {
				Log.v("EventWebViewActivity", "RETURN_TYPE_NEW_FILTER_SHOP");
				Intent startIntent = new Intent();
				startIntent.putExtra("shareActivityReturnType",
						5);
				setResult(RESULT_OK, startIntent);
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.ixnotix.event.EventWebViewActivity");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.ixnotix.event.EventWebViewActivity");
		super.onStart();
	}
	
	// Calls onTimeout() if the page has not finished loading within the given time.
	static class TimeoutWebViewClient extends LocalResourceWebViewClient {
	    int timeoutMillis = 1000;
	    /**
	     * Starts true, and the first onPageFinished sets it false, after which pending timers stay
	     * silent.
	     */
	    boolean pageLoading = true;

	    public TimeoutWebViewClient(int timeoutMillis, Context context) {
	    	super(context);
	        this.timeoutMillis = timeoutMillis;
	    }

	    @Override
	    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
	        // Each page start launches its own thread that sleeps timeoutMillis, then calls
	        // onTimeout if no page has finished; an interrupt cuts the sleep short, but the check
	        // still runs.
	        new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(timeoutMillis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				   	if (pageLoading) {
				   		onTimeout();
				   	}
				}
			}).start();
	    }

	    @Override
	    public void onPageFinished(final WebView view, String url) {
	        pageLoading = false;
	    }
	    
	    /**
	     * Empty hook called from the timer thread; the activity's anonymous subclass overrides it
	     * to call showLoadError.
	     */
	    public void onTimeout() {
	    	
	    }
	}
}
