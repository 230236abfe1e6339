/*
 * Shows a list of events in a RecyclerView, taken first from the JSON list kept by EventListPrefs
 * and, when that cache is absent or empty, from an EventListThread whose callbacks reread the same
 * cache. A 15-second timeoutRunnable posted on handler swaps in the network error view unless the
 * list display cancels it first, and the retry button reruns the whole check. onActivityResult
 * passes results from activities started here back to this activity's caller and finishes.
 */
package com.ixnotix.event;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.analytics.StatManager;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnotix.event.eventlist.EventItem;
import com.ixnotix.event.eventlist.EventListPrefs;
import com.ixnotix.event.eventlist.EventListThread;
import com.melnetor.faceeditor.BaseActivity;
import com.ixnotix.selfie.R;
import com.melnetor.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventActivity extends BaseActivity {

	private ImageView backButton;
	private RecyclerView recyclerView;
	private EventAdapter adapter;
	private EventListThread eventLoader;
	
	private LinearLayout networkErrorLayout;
	private TextView retryButton;
	
	private EventListPrefs eventCache;
	private List<EventItem> eventItems = new ArrayList<EventItem>();
	
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.ixnotix.event.EventActivity");
		// Set before super.onCreate so the flag already holds while the base class's onCreate
		// runs.
		isEventPage = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		initViews();
		refreshLoadingState();
	}

	private void initViews() {
		StatManager.logEvent(getApplicationContext() , "default_activity_display");
		eventCache = new EventListPrefs(getApplicationContext());

		backButton = (ImageView) findViewById(R.id.top_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview_event_activity);
		// The adapter is attached to the RecyclerView only once items are loaded, so until then
		// the list stays empty behind the loading view.
		adapter = new EventAdapter(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		
		networkErrorLayout = (LinearLayout) findViewById(R.id.event_network_error);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_rl);
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		((AnimationDrawable) loadingImage.getDrawable()).start();
		retryButton = (TextView) findViewById(R.id.event_network_error_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pressed overlay shows for 100 ms as tap feedback while the load check runs
				// again.
				findViewById(R.id.event_network_error_retry_press).setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						findViewById(R.id.event_network_error_retry_press).setVisibility(View.INVISIBLE);
					}
				}, 100);
				refreshLoadingState();
			}
		});
	}
	
	private void refreshLoadingState() {
		// With no network the error view shows at once and neither the cache nor the loader is
		// tried.
		if(CommonUtil.isNetworkAvailable(getApplicationContext())) {
			networkErrorLayout.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			// Armed before any loading starts, and only the list display posted by
			// loadCachedEvents removes it, so a slow or failed load shows the error view after
			// 15000 ms.
			handler.postDelayed(timeoutRunnable, 15000);
			// The cache wins: the network fetch starts only when the cache is missing, unparsable
			// or holds an empty list.
			if(!tryLoadCachedEvents()) {
				fetchEvents();
			}
		} else {
			networkErrorLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	private boolean tryLoadCachedEvents() {
		if(eventCache.hasEventCache()) {
			if(loadCachedEvents()) {
				return true;
			}
		}
		return false;
	}
	
	private void fetchEvents() {
		// A successful fetch is read back through loadCachedEvents; if that still yields nothing,
		// or the fetch fails, resetTimeout fires the error view immediately instead of waiting out
		// the 15 seconds, removing the delayed copy first so it cannot run a second time.
		eventLoader  = new EventListThread(getApplicationContext()) {

			@Override
			public void onEventListReady() {
				if(!loadCachedEvents()) {
					resetTimeout();
				}
			}

			@Override
			public void onEventListFailed() {
				resetTimeout();
			}
			
			private void resetTimeout() {
				handler.removeCallbacks(timeoutRunnable);
				handler.post(timeoutRunnable);
			}
		};
		eventLoader.start();
	}
	
	/**
	 * Parses the cached string twice: first as a JSONArray to reject malformed or empty data, then
	 * with Gson into EventItem objects. True means the display was posted to handler, not that it
	 * has run; false covers an empty array, an empty list and a JSONException.
	 */
	private boolean loadCachedEvents() {
		try {
			JSONArray eventGson = new JSONArray(eventCache.getString(eventCache.gsonKey));
			Log.v("EventActivity" , eventGson.toString());
			if(eventGson.length() == 0){
				return false;
			}
			
			eventItems = new Gson().fromJson(eventGson.toString(),  new TypeToken<List<EventItem>>(){}.getType());
			if(eventItems.size() == 0) {
				return false;
			}
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Re-checked when the post runs, since by then onDestroy may have nulled the
					// adapter or the activity may be finishing.
					if(adapter == null || eventItems == null || eventItems.size() == 0  || isFinishing()) {
						return ;
					}
					adapter.setEventList(eventItems);
					recyclerView.setAdapter(adapter);
					
					// Showing the list cancels the pending timeout so the error view cannot cover
					// it later.
					handler.removeCallbacks(timeoutRunnable);
					loadingLayout.setVisibility(View.GONE);
					networkErrorLayout.setVisibility(View.GONE);
				}
			});
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// Shows the network error view when loading the event list fails or takes too long.
	private Runnable timeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			networkErrorLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("EventActivity", "returnType" + requestCode + "#" + resultCode);
		if (resultCode != RESULT_OK) {  
            super.onActivityResult(requestCode, resultCode, data);  
            return ;  
        } 

        // A "toback" extra naming another class makes this activity pass the same name to its
        // caller and finish, so each activity in the chain closes until the named one is reached.
        if(requestCode == 1) {
        	if(data != null && data.hasExtra("toback")
        			&& !this.getClass().getCanonicalName()
        			.equals(data.getStringExtra("toback"))) {
        		Intent intent = new Intent();
        		intent.putExtra("toback", data.getStringExtra("toback"));
        		setResult(RESULT_OK, intent);
        		finish();
        	}
        }	
        
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		// EventWebViewActivity's camera button returns this extra set to 1, and the whole result
		// is then passed on to this activity's caller.
		int returnType = data.getIntExtra("EventActivity" , 0);
		Log.v("EventActivity", "returnType" + returnType);
		switch(returnType) {
			case 1 : {
				setResult(RESULT_OK, data);
				finish();
			}
		}
		
		// Values 4 and 5 are re-sent in a fresh intent holding only that extra, and this activity
		// finishes.
		returnType = data.getIntExtra("shareActivityReturnType" , 0);
		if(returnType == 4) {
			Log.v("EventActivity", "RETURN_TYPE_OPEN_COLLAGE");
			Intent startIntent = new Intent();
    		startIntent.putExtra("shareActivityReturnType", 4);
    		setResult(RESULT_OK, startIntent);
    		finish();
		} else if(returnType == 5) {
			Log.v("EventActivity", "RETURN_TYPE_NEW_FILTER_SHOP");
			Intent startIntent = new Intent();
			startIntent.putExtra("shareActivityReturnType", 5);
    		setResult(RESULT_OK, startIntent);
    		finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.ixnotix.event.EventActivity");
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		loadingImage.clearAnimation();
		// The adapter is nulled so a display still queued from loadCachedEvents returns early
		// instead of touching it.
		adapter.release();
		adapter = null;
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.ixnotix.event.EventActivity");
		super.onStart();
	}

}
