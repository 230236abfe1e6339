/*
 * Turns a campaign list into list rows that mix campaign rows with two section headers and an
 * optional banner. When the first campaign has an image URL, it becomes a banner at position 0 and
 * the headers sit at positions 1 and 5. Otherwise the headers sit at positions 0 and 4.
 * getItemViewType, getCount, getItem and getView each apply this layout separately, so moving a
 * header means changing all four.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.api.AdListener;
import com.bralavo.core.entity.Campaign;
import com.bralavo.core.utils.CommonUtil;
import com.bralavo.core.utils.RtlUtil;

import java.util.List;

/**
 * appwall界面下载列表的adapter
 */
public class AppwallAdapter extends BaseAdapter{
	
	List<Campaign> ads = null;
	private Context context;
	private String placementId;
	private AdListener listener;
	/**
	 * Set from the first campaign's image URL; it chooses between the two position layouts.
	 */
	private boolean hasBanner = false;
	private AppwallConfig config;
	private int adType;
	
	public AppwallAdapter(Context context, int type) {
		this.context = context;
		this.adType = type;
	}
	
	public void setAds(List<Campaign> ads, String placementId, AdListener listener, AppwallConfig config) {
		this.ads = ads;
		if(this.ads != null && this.ads.size() > 0){
			if(!TextUtils.isEmpty(this.ads.get(0).getImageUrl())){
				this.hasBanner = true;
			}
		}
		this.placementId = placementId;
		this.listener = listener;
		this.config = config;
	}

	// 3种Item的类型
	/*
	 * getViewTypeCount()--> 返回一共有几种布局的xml文件
	 * getItemViewType(int position) 返回当前项的类型
	 */
	@Override
	public int getViewTypeCount() {
		// Banner, section header and campaign row.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 is the banner, 1 a header and 2 a campaign row. Without a banner, for example,
		// position 4 is a header and position 5 a campaign.
		int result = 0;
		if(hasBanner){
			if(position == 0){
				result = 0;
			} else if(position == 1 || position == 5){
				result = 1;
			} else {
				result = 2;
			}
		} else {
			if(position == 0 || position == 4){
				result = 1;
			} else {
				result = 2;
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		// Adds one header, or two once campaigns reach the second section. With a banner, 5
		// campaigns give 7 rows: banner, header, campaigns 1 to 3, header, campaign 4; 4 campaigns
		// give 5. Without a banner, 4 campaigns give 6.
		if(ads!=null&&ads.size()!=0)
		return hasBanner ? (ads.size()>4?ads.size()+2:ads.size()+1) : (ads.size()>3?ads.size()+2:ads.size()+1);
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Header positions return null. With a banner, position 2 maps to campaign 1 because
		// campaign 0 is the banner.
		Object object = null;
		if(hasBanner){
			if(position == 0){
				object = ads.get(position);
			} else if(position == 1){
			} else if(position < 5){
				object = ads.get(position - 1);
			} else if(position == 5){
			} else {
				object = ads.get(position - 2);
			}
		} else {
			if(position == 0){
			} else if(position < 4){
				object = ads.get(position - 1);
			} else if(position == 4){
			} else {
				object = ads.get(position - 2);
			}
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(context==null){
			return null;
		}
		
		int type = getItemViewType(position);
		View result = null;
		switch (type) {
		case 0:
			AppBannerView bannerView;
			// A recycled view is reused only if it has the matching class; otherwise a new one is
			// created.
			if(convertView == null || !(convertView instanceof AppBannerView)){
				bannerView = new AppBannerView(context);
			} else {
				bannerView = (AppBannerView)convertView;
			}
			result = bannerView;
			bannerView.setAd(ads.get(0), placementId, listener, config, 0, adType);
			break;
		case 1:
			// Headers are rebuilt on every call and ignore convertView. Each one is a title text
			// with a 5 dp shadow strip in the same layout.
			RelativeLayout layout = new RelativeLayout(context);
			TextView titleView = new TextView(context);
			titleView.setHeight((int)context.getResources().getDimension(CommonUtil.getResId(context, "bralavo_appwall_list_title_height", "dimen")));
			// The 15 dp padding goes on the right in right-to-left layouts and on the left
			// otherwise, so the title starts at the reading side.
			if (RtlUtil.isRtl()) {
				titleView.setPadding(0, 0, CommonUtil.dip2px(context, 15.0F), 0);
			} else {
				titleView.setPadding(CommonUtil.dip2px(context, 15.0F), 0, 0, 0);
			}
			
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			titleView.setTextColor(context.getResources().getColor(CommonUtil.getResId(context, "bralavo_appwall_title_color", "color")));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(CommonUtil.getResId(context, "bralavo_appwall_list_title_size", "dimen")));
			// The first header uses bralavo_appwall_other_downloading and the second uses
			// bralavo_appwall_guess_you_like.
			if(hasBanner){
				if(position == 1){
					titleView.setText(context.getText(CommonUtil.getResId(context, "bralavo_appwall_other_downloading","string")));
				} else {
					titleView.setText(context.getText(CommonUtil.getResId(context, "bralavo_appwall_guess_you_like","string")));
				}
			} else {
				if(position == 0) {
					titleView.setText(context.getText(CommonUtil.getResId(context, "bralavo_appwall_other_downloading","string")));
				} else {
					titleView.setText(context.getText(CommonUtil.getResId(context, "bralavo_appwall_guess_you_like","string")));
				}
			}
			layout.addView(titleView);
			View shadowView = new View(context);
			shadowView.setBackgroundResource(CommonUtil.getResId(context, "bralavo_appwall_shadow", "drawable"));
			RelativeLayout.LayoutParams shadowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 5.0F));
			shadowView.setLayoutParams(shadowLayoutParams);
			layout.addView(shadowView);
			result = layout;
			break;
		case 2:	
			// Same mapping as getItem: remove the header and banner rows before this position.
			// Without a banner, position 6 gives index 4.
			int index ;
			if(hasBanner){
				if(position < 5){
					index = position - 1;
				} else {
					index = position - 2;
				}
			} else {
				if(position < 4){
					index = position - 1;
				} else {
					index = position - 2;
				}
			}
			Campaign ad = ads.get(index);
			AppItemView itemView;
			if(convertView == null || !(convertView instanceof AppItemView)){
				itemView = new AppItemView(context);
			} else {
				itemView = (AppItemView)convertView;
			}
			result = itemView;
			// The row stores and later reports index, not the list position.
			itemView.setAd(ad, placementId, listener, config, index, adType);
			break;

		default:
			break;
		}
		return result;
	}
	
}
