/*
 * Shows filters in a RecyclerView, each row with a thumbnail, name, colour circle and check box,
 * and keeps one checked flag per row. setFilters must run before the list is shown: it stores the
 * list and seeds each flag from whether FilterFactory's current filter list contains that filter.
 * Clicking a row's box or its body flips that flag and rebinds the row, which plays a short fade
 * on the selection overlay and syncs the external select-all box. getCheckedStates exposes the
 * flags for the caller to apply.
 */
package com.ixnotix.shop.filtermanage;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterItem;
import com.melnetor.util.DensityUtil;
import com.ixnotix.selfie.R;

import java.util.List;

public class FilterCateAdapter extends RecyclerView.Adapter {

    private final String tag = "FilterCateAdapter";

    Activity activity;
    List<FilterItem> filters;
    /**
     * External box synced on every bind; it is checked only when every flag is true.
     */
    CheckBox selectAllBox;
    /**
     * Built in setFilters and indexed by adapter position, so it is as long as filters.
     */
    Boolean[] checkedStates;
    /**
     * Set to 200 ms by a click and reset to 0 by the next fade, so only the rebind that follows a
     * click animates; other binds apply the overlay state at once.
     */
    private int animDuration = 0;

    public FilterCateAdapter(Activity activity, CheckBox selectAllBox) {
        this.activity = activity;
        this.selectAllBox = selectAllBox;
    }

    public FilterViewHolder createItem(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.filter_manager_item, viewGroup, false);
        return new FilterViewHolder(view);
    }

    public void bindItem(FilterViewHolder holder, final int position) {
        final FilterItem filter = filters.get(position);
        holder.thumb.setWidth(DensityUtil.dip2px(activity, 45.0f));
        holder.thumb.setHeight(DensityUtil.dip2px(activity, 50.0f));
        holder.thumb.setBitmap(filter.getThumbnail());
        holder.nameView.setText(filter.getName());
        // Unchecked rows fade the overlay in and use the lighter grey text; checked rows fade it
        // out and use the darker text.
        holder.checkBox.setChecked(checkedStates[position]);
        if (!checkedStates[position]) {
            fadeIn(holder.selectView, animDuration);
            holder.nameView.setTextColor(Color.parseColor("#B3B3B3"));
        } else {
            fadeOut(holder.selectView, animDuration);
            holder.nameView.setTextColor(Color.parseColor("#464646"));
        }
        selectAllBox.setChecked(isAllChecked());
        // Listeners are set anew on each bind, replacing any left from the row's earlier position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself when this runs, so its new state is stored as
                // is.
                checkedStates[position] = holder.checkBox.isChecked();
                animDuration = 200;
                FilterCateAdapter.this.notifyItemChanged(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row body does not toggle the box, so the stored flag is the inverse
                // of its current state.
                checkedStates[position] = !holder.checkBox.isChecked();
                animDuration = 200;
                FilterCateAdapter.this.notifyItemChanged(position);
            }
        });

        // Returning false leaves the touch unconsumed, so the container's click listener above
        // still fires.
        holder.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        holder.circle.setRadius(DensityUtil.dip2px(activity, 12.0f));
        holder.circle.setColor(filter.getThumbColor());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItem(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((FilterViewHolder) viewHolder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public void setFilters(List<FilterItem> filters) {
        // The previous list is emptied before being replaced, so a caller still holding it sees it
        // cleared.
        if (this.filters != null) this.filters.clear();
        this.filters = filters;
        // States are built for each new list, one per filter.
        checkedStates = new Boolean[this.filters.size()];
        for (int i = 0;i < checkedStates.length; i++) {
            // Membership goes through List.contains and therefore FilterItem's equals.
            checkedStates[i] = FilterFactory.getFilterList().contains(this.filters.get(i));
        }
    }

    /**
     * Sets every flag and rebinds all rows, which also updates the select-all box; does nothing
     * before setFilters.
     */
    public void setAllChecked(Boolean allChecked) {
        if (checkedStates != null) {
            for (int i = 0; i< checkedStates.length; i++) {
                checkedStates[i] = allChecked;
            }
            notifyDataSetChanged();
        }
    }

    public Boolean[] getCheckedStates() {
        return checkedStates;
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        ManageThumbView thumb;
        TextView nameView;
        CheckBox checkBox;
        CircleView circle;
        View selectView;
        RelativeLayout container;

        public FilterViewHolder(View itemView) {
            super(itemView);
            thumb = (ManageThumbView) itemView.findViewById(R.id.filter_tmb);
            nameView = (TextView) itemView.findViewById(R.id.filter_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.filter_checkbox);
            circle = (CircleView) itemView.findViewById(R.id.filter_circle);
            selectView = itemView.findViewById(R.id.filter_select);
            container = (RelativeLayout) itemView.findViewById(R.id.filter_relativelayout);
        }
    }


    private void fadeOut(View view, int animDuration) {
        // A negative duration skips the animation; zero applies the end state at once because
        // fill-after keeps it.
        if (view == null || animDuration < 0) return;
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(animDuration);
        this.animDuration = 0;
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    private void fadeIn(View view, int animDuration) {
        if (view == null || animDuration < 0) return;
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(animDuration);
        this.animDuration = 0;
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Returns false at the first unchecked flag; an empty list counts as all checked.
     */
    private boolean isAllChecked() {
        boolean check = false;
        for (boolean checked : checkedStates) {
            if (!checked) return check;
        }
        check = true;
        return check;
    }

    public void clearFilters() {
        // Only empties the list; checkedStates keeps its old length until setFilters runs again.
        if (filters != null) {
            filters.clear();
        }
    }

    public List<FilterItem> getFilters() {
        return filters;
    }
}
