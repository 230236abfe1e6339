/*
 * Shows the share targets as a row of icons in a RecyclerView, with apps installed on the device
 * moved to the front. The constructor fixes the item order once. bindItemHolder then sets each
 * icon, gives the first and last icons wider outer margins, and forwards taps to the
 * OnShareItemClickListener supplied at construction.
 */
package com.cydelor.share.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class ShareItemRecyclerAdapter extends RecyclerView.Adapter {
    private Context context = null;
    private ShareItem[] items = null;
    private OnShareItemClickListener listener;

    public ShareItemRecyclerAdapter(Context c, OnShareItemClickListener l) {
        this.listener = l;
        context = c;
        // Starts from sortedValues; the loop below keeps that order within each group.
        items = ShareItem.sortedValues();
		//icon排序，安装的在前，没安装的在后面
		ShareItem[] arraySort = new ShareItem[items.length];
		List<ShareItem> uninstalled = new ArrayList<>();
		int count = 0;
		// An item counts as installed only if it has a non-empty package name and CommonUtil
		// reports that package as installed. All others, including items with no package name, go
		// to the uninstalled list. For sorted items A (installed), B (no package) and C
		// (installed), the result is A, C, B.
		for(int i=0;i<items.length;i++)
		{
			if(!TextUtils.isEmpty(items[i].getPackageName()) && CommonUtil.isAppInstalled(c, items[i].getPackageName()))
			{
				if(count < arraySort.length){
					arraySort[count++] = items[i];
				}
			}else{
				uninstalled.add(items[i]);
			}
		}
		for(ShareItem t:uninstalled){
			if(count < arraySort.length){
				arraySort[count++] = t;
			}
		}
		// Every item lands in exactly one group, so count reaches the array length and the
		// reordered array replaces the original.
		if(count == arraySort.length){
			items = arraySort;
		}
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShareItemViewHolder itemHolder = (ShareItemViewHolder) holder;
        bindItemHolder(itemHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ShareItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.share_item, null);

        ShareItemViewHolder holder = new ShareItemViewHolder(itemView);
        return holder;
    }

    public void bindItemHolder(ShareItemViewHolder holder, final int position){
        // The listener reads items[position] at click time, using the position captured when the
        // holder was bound.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                listener.onItemClick2(v, items[position]);
			}
		});
        holder.iconView.setImageResource(items[position].getIcon());
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.iconView.getLayoutParams();
        // The first icon gets 22 dp on its outer edge and 6 dp on its inner edge, the last icon
        // gets the mirror of that, and middle icons get 6 dp on both sides. In right-to-left
        // layouts the outer edge is the right side for the first icon and the left side for the
        // last. With a single item, only the first-item rule applies.
        if (position == 0) {
            if (CommonUtil.isRtlLayout()) {
                imageParams.leftMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 6);
                imageParams.rightMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 22);
            } else {
                imageParams.leftMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 22);
                imageParams.rightMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 6);
            }
        } else if (position == (items.length - 1)) {
            if (CommonUtil.isRtlLayout()) {
                imageParams.rightMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 6);
                imageParams.leftMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 22);
            } else {
                imageParams.rightMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 22);
                imageParams.leftMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 6);
            }
        } else {
            imageParams.leftMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 6);
            imageParams.rightMargin = DensityUtil.dp2px(ShareItemRecyclerAdapter.this.context, 6);
        }
        // Setting the params back makes the view lay out again with the new margins.
        holder.iconView.setLayoutParams(imageParams);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public class ShareItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon_image);
        }
    }

    /**
     * Receives the tapped icon view and the ShareItem at that position.
     */
    public interface OnShareItemClickListener{
        void onItemClick2(View v, ShareItem shareItem);
    }
}
