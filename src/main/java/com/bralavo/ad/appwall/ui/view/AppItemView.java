/*
 * Renders one campaign as a list row with icon, title, description, star rating and action button,
 * and routes clicks to an AdController. The constructors inflate the row layout and find the child
 * views by resource name. setAd then fills the views, loads the icon asynchronously and wires the
 * click handling. The AdController is kept across setAd calls for the same placement id, so a
 * recycled row reuses it. pause and destroy pass through to that controller.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.ad.common.image.ImageLoadListener;
import com.bralavo.ad.common.image.ImageLoader;
import com.bralavo.ad.common.ui.AppRatingView;
import com.bralavo.api.AdListener;
import com.bralavo.core.ad.AdController;
import com.bralavo.core.common.SdkContext;
import com.bralavo.core.entity.Campaign;
import com.bralavo.core.utils.CommonUtil;
import com.bralavo.core.utils.report.EventReporter;

/**
 * 下载列表内item的widget
 *
 */
public class AppItemView extends RelativeLayout {
	
	Context context;
	ImageView iconView;
	private Button downloadButton;
	private TextView titleView;
	private TextView descriptionView;
	
	private AppRatingView ratingView;
	/**
	 * The placement the current adController was built for; setAd compares against it to decide
	 * whether to build a new controller.
	 */
	private String placementId;
	AdController adController;
    /**
     * Zero-based index and ad type from the latest setAd; click reports send each of them plus
     * one.
     */
    int position;
    int adType;
	
	public AppItemView(Context context) {
        super(context);
        this.context = context;
        initViews(); 
    }
    public AppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    public AppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Resources are resolved by name at runtime. Any exception is only printed, which leaves the
     * remaining child fields null.
     */
    private void initViews() {
    	try{
    		int id =CommonUtil.getResId(context, "bralavo_appwall_app_item", "layout");
	        LayoutInflater.from(getContext()).inflate(id, this);    
	        iconView = (ImageView)this.findViewById(CommonUtil.getResId(context, "bralavo_appwall_ivIcon", "id"));
	        downloadButton =  (Button)findViewById(CommonUtil.getResId(context, "bralavo_appwall_btnDownload", "id"));
	        titleView =  (TextView)findViewById(CommonUtil.getResId(context, "bralavo_appwall_tvAppName", "id"));
	        descriptionView =  (TextView)findViewById(CommonUtil.getResId(context, "bralavo_appwall_tvAppDesc", "id"));
	        ratingView =  (AppRatingView)findViewById(CommonUtil.getResId(context, "bralavo_appwall_ratingView", "id"));
	        ratingView.setStarNum(5);
	        this.setBackgroundResource( CommonUtil.getResId(context, "bralavo_appwall_item_selector", "drawable")); 
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Does nothing unless both the campaign and the placement id are present. Every exception
     * inside is swallowed, so a failure partway leaves the row partly filled.
     */
    public void setAd(final Campaign ad, final String placementId, final AdListener l, AppwallConfig config,
    		int position, int type){
    	if(ad!=null&&!TextUtils.isEmpty(placementId)){
    		try{
    			// A new controller is built only when none exists or the placement changed.
    			// Rebinding a recycled row for the same placement keeps the existing controller,
    			// and a different listener l is not applied.
    			if(adController==null||!placementId.equals(this.placementId)){//剔重
    				Context context = SdkContext.getInstance().getContext().getApplicationContext();
    				adController = new AdController(context, placementId);
    				adController.setAdListener(l);
    			}
    			this.placementId = placementId;
		        
			    titleView.setText(ad.getTitle());
			    descriptionView.setText(ad.getBody());
			    ratingView.setRating((int)ad.getRating());
			    //设置样式
			    if(config != null) {
			     	
			     	// Only a positive value is used as a color resource id, turned into a rounded
			     	// background with a 12 dp radius. Otherwise the button keeps its layout
			     	// background.
			     	if(config.getButtonColor() > 0) {
			     	    
			         	int r = CommonUtil.dip2px(context, 12.0F);
				        GradientDrawable drawable = new GradientDrawable();
				        drawable.setColor(context.getResources().getColor(config.getButtonColor())); 
				        drawable.setCornerRadius(r);  
				        downloadButton.setBackgroundDrawable(drawable);  
				    
			     	}
			    }
			    
			    downloadButton.setText(ad.getCta());
			    // The URL tag lets the async callback check that the row still shows this
			    // campaign, because a recycled row may be rebound before the image arrives.
			    iconView.setTag(ad.getIconUrl());
			    iconView.setImageDrawable(null);
			    iconView.setBackgroundColor(context.getResources().getColor( CommonUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
			    ImageLoadListener o = new ImageLoadListener() {
	    			@Override
					public void onLoaded(Bitmap bitmap, String iconUrl) {
						try {
		    				// The bitmap is applied only while the tag still matches. A null tag
		    				// throws here and the catch absorbs it.
		    				if(((String)iconView.getTag()).equals(iconUrl)){
		    					//加载icon
		    					if(bitmap!=null && !bitmap.isRecycled()) {
		    						iconView.setImageBitmap(bitmap);
		    					} else {
		    					    iconView.setBackgroundColor(context.getResources().getColor( CommonUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
		    					}
		    				}
		    				iconView.setBackgroundColor(context.getResources().getColor( CommonUtil.getResId(context, "bralavo_appwall_transparent", "color")));
							
						}catch(Exception e) {

    					}
					}

					@Override
					public void onFailed(String arg0, String arg1) {}
		        };
		        ImageLoader.getInstance(context).loadImage(ad.getIconUrl(),o);
		     
			    if(adController!=null) {
				    // The row and the button both run the same click handling and report. position
				    // and adType are read from the fields at click time, so clicks report the
				    // latest setAd values: index 2 sends extra=3.
				    this.setOnClickListener(new OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	adController.handleClick(ad);
				        	//发送点击上报
				        	EventReporter.report(1004605, "pkg="+ad.getPackageName()+"&campaign_id="+ad.getId()+"&type="+String.valueOf(adType+1)+"&extra="+String.valueOf(AppItemView.this.position+1));
				        }
				     });
				    downloadButton.setOnClickListener(new OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	adController.handleClick(ad);
				        	//发送点击上报
				        	EventReporter.report(1004605, "pkg="+ad.getPackageName()+"&campaign_id="+ad.getId()+"&type="+String.valueOf(adType+1)+"&extra="+String.valueOf(AppItemView.this.position+1));
				        }
				     });
			    }
			    
			    this.position = position;
			    this.adType = type;
    		}catch(Exception e){
    			
    		}
    	}
    }
    
    @Override
    public void setClickable(boolean clickable) {
        if(adController!=null)
            adController.setClickable(clickable);
        downloadButton.setClickable(clickable);
        super.setClickable(clickable);
    }
    
    public void pause() {
    	if(adController!=null)
    		adController.pause();
    }
    
    /**
     * Nulling adController makes a later setAd build a fresh one.
     */
    public void destroy() {
    	if(adController!=null) {
    		adController.destroy();
    		adController = null;
    	}
    	this.context = null;
    }
}
