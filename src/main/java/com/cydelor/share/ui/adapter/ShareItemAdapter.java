/*
 * Supplies share-target icons from ShareItem.sortedValues() to an AdapterView. It inflates a fresh
 * item view on every getView call and sizes each icon as a square derived from the screen width.
 */
package com.cydelor.share.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnetor.util.DensityUtil;
import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;

public class ShareItemAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Fixed at construction, so the order of sortedValues decides the icon order.
	 */
	private ShareItem[] items = null;
	private boolean enabled = true;

    public ShareItemAdapter(Context c) {
    	context = c;
    	items = ShareItem.sortedValues();
    	Log.d("ShareItemAdapter", items.length + "");
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		
        // convertView is not reused, so each call inflates a new view.
        final View itemView = inflater.inflate(R.layout.share_item, null);
        
        // 显示
        final ImageView image = (ImageView) itemView.findViewById(R.id.icon_image);
        image.setImageResource(items[position].getIcon());

        //获取屏幕宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams imageParams = image.getLayoutParams();
        // The side is the screen width minus 70 dp, split into seven equal parts with integer
        // division. For example, a 1080 px screen where 70 dp is 210 px gives (1080 - 210) / 7 =
        // 124 px for both height and width.
        imageParams.height = (screenWidth-DensityUtil.dp2px(context , 70))/7;
        imageParams.width = (screenWidth-DensityUtil.dp2px(context , 70))/7;
        Log.v("ShareItemAdapter", screenWidth + "@" + imageParams.height + "@" + imageParams.width);


        return itemView;
	}

}
