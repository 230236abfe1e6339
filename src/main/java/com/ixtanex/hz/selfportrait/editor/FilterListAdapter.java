/*
 * Supplies a RecyclerView with filter rows in a fixed order: favorite filters first, then the
 * filter factory's filters whose type is not 1, then one trailing store button. Which rows carry a
 * new badge is decided by a semicolon-joined key string, which newFilterKeys builds from persisted
 * region marks. Tapping a new row removes its key from that string and clears the persisted mark.
 * A filter tap forwards the position and filter to FilterClickListener and redraws every row. Rows
 * are drawn as selected from selectedPosition, which only setSelectedPosition changes.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.faceeditor.R;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterItem;
import com.melnetor.filter.ui.FilterListItemView;
import com.melnetor.util.AppConfig;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.RegionInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter{

	private Context context = null;
	/**
	 * Non-favorite filters in factory order; getFilter swaps the whole list for the factory's list
	 * when it is empty.
	 */
	public List<FilterItem> filters = new ArrayList<FilterItem>();
	private List<FilterItem> favoriteFilters = null;
	private int selectedPosition = 0;
	private FilterClickListener listener;
	private FilterItem selectedFilter;
	private AppConfig settings;
	private String newFilterKeys;

	public interface FilterClickListener {
		/**
		 * 滤镜被点击
		 * @param position 位置
		 * @param filter 滤镜
		 */
		void onFilterClick(int position, FilterItem filter);

		/**
		 * 展开商城面板
		 */
		void onStoreClick();
	}
	
	public FilterListAdapter(Context context, 
			 String newFilterKeys,
			 FilterClickListener listener) {
		this.context = context;
		settings = AppConfig.getInstance(context);
		loadFilters();

		this.listener = listener;
		
		favoriteFilters = FilterFactory.getFavoriteFilters();
		
		this.newFilterKeys = newFilterKeys;
        Log.e("FilterAdapter" ,"newFilterList:"+newFilterKeys);
	}
	
	/**
	 * The keys of the filters that were never tapped, and "Store" until the store was opened from
	 * the strip.
	 */
	public static String newFilterKeys(Context context) {
		// Example: with filters A and B where only new_A is marked, the result is "B;", plus
		// "Store;" unless new_Store is marked, giving "B;Store;". Filters with a null key are
		// skipped.
		RegionInfo region = RegionInfo.getInstance(context);
		StringBuilder keys = new StringBuilder();
		for (FilterItem filter : FilterFactory.getFilterList()) {
			if (filter.getKey() != null && !region.isMarked("new_" + filter.getKey())) {
				keys.append(filter.getKey()).append(';');
			}
		}
		if (!region.isMarked("new_Store")) {
			keys.append("Store;");
		}
		return keys.toString();
	}

	public List<FilterItem> getFavoriteFilters() {
		return favoriteFilters;
	}
	
	public List<FilterItem> getFilters() {
		return filters;
	}
	
	/**
	 * Appends each factory filter whose type is not 1 and that is not already present, so a repeat
	 * call adds only newcomers and never duplicates; it does not notify the view.
	 */
	public void loadFilters() {
		List<FilterItem> items = FilterFactory.getFilterList();

		for (int i = 0; i < items.size(); i++) {
			FilterItem filterItem = items.get(i);
			if (filterItem.getType() != 1 && !filters.contains(filterItem)) {
				filters.add(filterItem);
			}
		}
	}

	/**
	 * 与滤镜工厂重新同步列表，有变化时刷新
	 * @return 列表是否有变化
	 */
	public boolean refreshFilters() {
		List<FilterItem> items = FilterFactory.getFilterList();
		boolean changed = false;

		for (int i = 0; i < items.size(); i++) {
			FilterItem filterItem = items.get(i);
			if (filterItem.getType() != 1 && !filters.contains(filterItem)) {
				filters.add(filterItem);
				changed = true;
			}
		}
		// Second pass drops rows the factory no longer lists; i-- re-tests the element that
		// shifted into slot i after a removal.
		for (int i = 0; i < filters.size(); i++) {
			if (!items.contains(filters.get(i))) {
				filters.remove(i);
				i--;
				changed = true;
			}
		}
		
		if (changed) {
			notifyDataSetChanged();
		}
		
		return changed;
	}

	public FilterViewHolder createItemHolder(ViewGroup parent, int viewType) {
		View itemView =
				LayoutInflater.from(context).inflate(
						R.layout.filter_item, null);

		return new FilterViewHolder(itemView);
	}

	public void bindFilterItem(final FilterViewHolder holder, final int position) {

		// Position 0 gets 12dp on both sides, and every other row gets 12dp only on its trailing
		// side (left under RTL, right otherwise), so rows are evenly spaced with an outer margin
		// at the start.
		if (position == 0) {
			holder.item.setPadding(
					DensityUtil.dipToPx(context, 12),
					0,
					DensityUtil.dipToPx(context, 12),
					0);

		} else {
			if (CommonUtil.isRtlLayout()) {
				holder.item.setPadding(DensityUtil.dipToPx(context, 12), 0, 0, 0);
			} else {
				holder.item.setPadding(0, 0, DensityUtil.dipToPx(context, 12), 0);
			}
		}

		// With 2 favorites and 5 filters getItemCount is 8: rows 0–1 are favorites, rows 2–6 map
		// to filters 0–4, and row 7 is the store button.
		if (position == getItemCount() - 1) {
			bindStoreItem(holder); /** 绑定到商城按钮 */
		} else {
			final FilterItem filter = getFilter(position);
			holder.item.setFilterName(filter.getName());
			holder.item.setFilterThumb(filter.getThumbnail());
			holder.item.setTag(filter);
			holder.item.setId(position);
			holder.item.setFilter(filter);
			holder.item.setFavorite(favoriteFilters.contains(filter));
			if (selectedPosition == position) {
				holder.item.select();
			} else {
				holder.item.unselect();
			}
			// The divider follows the last favorite; with no favorites the index is -1 and no row
			// shows it.
			if (position == favoriteFilters.size() - 1) {
				holder.item.showDivider();
			} else {
				holder.item.hideDivider();
			}
			
			// A key counts as new when it occurs anywhere in the joined newFilterKeys string.
			if (newFilterKeys != null && filter.getKey() != null && newFilterKeys.contains(filter.getKey())) {
				holder.item.setAsNew();
			} else {
				holder.item.clearNewTag();
			}
			
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


                    settings.putBoolean("arrow", true);

					FilterListItemView view = (FilterListItemView) v;
					selectedFilter = (FilterItem) v.getTag();
					// Only type-0 filters lose their new badge on tap, and the key string and
					// stored flag are updated only when clearNewTag reports true.
					if (selectedFilter.getType() == 0) {
						if (view.clearNewTag()) {
							removeNewFilter(selectedFilter.getKey());
							// 去掉滤镜分区 new 标志
							RegionInfo.clearNewFlag(
										context,
										selectedFilter.getKey());

						}
					}
					
					if (null != listener) {
						listener.onFilterClick(position, selectedFilter);
					}

					// Redraws every row after the listener has run, so selection and badges
					// reflect any change it made.
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Rebuilds the string without key; e.g. "A;B;Store;" minus "B" gives "A;Store;", because each
	 * kept key gets its ';' back and split drops the trailing empty piece.
	 */
	private void removeNewFilter(String key) {
		String[] keys = newFilterKeys.split(";");
		String newFilterKeys = "";
		for (int i = 0; i < keys.length; i++) {
			if (!keys[i].equals(key)) {
				newFilterKeys += keys[i] + ";";
			}
		}
		this.newFilterKeys = newFilterKeys;
	}
	
	public FilterItem getFilter(int position) {
		// An empty filters list is replaced by the factory list itself, which is not filtered by
		// type.
		if (filters != null && filters.isEmpty()) {
			filters = FilterFactory.getFilterList();
		}
		// Clamps position to 0..total-1, so with 2 favorites and 5 filters a request for 9 returns
		// filters.get(4).
		if (position < 0) position = 0;
		if (position >= favoriteFilters.size() + filters.size()) {
			position = favoriteFilters.size() + filters.size() - 1;
		}
		int nRecordNum = favoriteFilters.size();
		if (position < nRecordNum) {
			return favoriteFilters.get(position);
		}
		
		return filters.get(position - favoriteFilters.size());
	}

	@Override
	public int getItemCount() {
		// The extra 1 is the store button, which getFilterCount leaves out.
		return favoriteFilters.size() + filters.size() + 1;
	}
	
	public int getFilterCount() {
		return (favoriteFilters.size() + filters.size());
	}

	/**
	 * selectedFilter goes through getFilter's clamping, while selectedPosition keeps the raw
	 * value.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		selectedFilter = getFilter(position);
		notifyDataSetChanged();
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Every field is reset because a recycled holder may still carry a filter row's selection,
	 * favorite mark or divider.
	 */
	private void bindStoreItem(FilterViewHolder holder) {
		holder.item.setId(getItemCount() - 1);
		holder.item.hideDivider();
		holder.item.setFavorite(false);
		holder.item.unselect();
		holder.item.setFilterName(context.getResources().getString(R.string.filter_shop_more));
		holder.item.applyStoreThumb();
		holder.item.applyStoreStyle();
		if (newFilterKeys != null && newFilterKeys.contains("Store")) {
			holder.item.setAsNew();
		} else {
			holder.item.clearNewTag();
		}

		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((FilterListItemView)v).clearNewTag()) {
					// 去掉商城的 new 标志
					removeNewFilter("Store");
					RegionInfo.clearNewFlag(context, "Store");
				}

				// Requires the listener passed to the constructor to be non-null.
				listener.onStoreClick();
			}
		});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindFilterItem((FilterViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	public class FilterViewHolder extends RecyclerView.ViewHolder {
        FilterListItemView item;

        public FilterViewHolder(View itemView) {
            super(itemView);
            item = (FilterListItemView)itemView.findViewById(R.id.item_filter_list);
        }
    }
}
