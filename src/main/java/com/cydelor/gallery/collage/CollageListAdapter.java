/*
 * Binds a list of CollageTemplate items to CollageListItemView cells and keeps one selected
 * position. Clicking an unlocked cell moves the selection, and notifyDataSetChanged then rebinds
 * every visible cell. Binding the selected cell marks its thumbnail selected and calls the item
 * click listener with that template. As a result, the listener runs on the first bind and on every
 * later rebind of the selected cell, not only on clicks.
 */
package com.cydelor.gallery.collage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage2.CollageTemplate;

import java.util.ArrayList;
import java.util.List;

public class CollageListAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<CollageTemplate> items = new ArrayList<CollageTemplate>();
    private final CollageListItemView.ItemClickListener listener;
    private final LayoutInflater inflater;

    /**
     * -1 means no selection. A value outside the list never matches any position during bind.
     */
    private int selectedPosition = -1;

    public CollageListAdapter(Context context, List<CollageTemplate> items, int selectedPosition,CollageListItemView.ItemClickListener itemClickListener){
        // The caller's list is kept by reference, so later changes to it show up after the next
        // notify.
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = itemClickListener;
        this.selectedPosition = selectedPosition;
    }

    public static class CollageViewHolder extends RecyclerView.ViewHolder {

        CollageListItemView cliv;

        CollageViewHolder(View view) {
            super(view);

            cliv = (CollageListItemView) view;
        }
    }

    public void bindItem(final CollageViewHolder holder, final int position) {

        holder.cliv.setTemplateCollage(items.get(position), listener);
        holder.cliv.setTag(items.get(position));
        if (position == selectedPosition){
            holder.cliv.getThumbView().setSelected(true);
            if (listener != null){
                // This runs from bind rather than from a click, so each rebind of the selected
                // cell repeats the callback.
                listener.onItemClick(items.get(selectedPosition), holder.cliv, selectedPosition);
            }
        }else {
            holder.cliv.getThumbView().setSelected(false);
        }

        holder.cliv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked cell leaves the selection unchanged but still triggers a full rebind.
                if(!((CollageListItemView)v).isLocked()){
                    // Uses the position captured when this cell was bound.
                    selectedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public CollageListAdapter.CollageViewHolder createHolder(ViewGroup parent, int viewType) {
        CollageListItemView view = new CollageListItemView(this.context);
        try {
            // Forces left-to-right layout. setLayoutDirection exists from API 17, and any
            // exception is swallowed so the view is still created.
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }catch (Exception ignored){
        }
        return new CollageListAdapter.CollageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes every holder came from createHolder.
        bindItem((CollageViewHolder) holder, position);
    }
}
