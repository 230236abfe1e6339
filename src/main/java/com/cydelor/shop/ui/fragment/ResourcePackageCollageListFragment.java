/*
 * Browses collage packages grouped by cell count. A horizontal strip of numbers sits above a
 * ViewPager with one two-column grid page per count. setupRecyclerView builds the strip and every
 * page view up front. Pages get a fresh adapter each time the pager instantiates them, holding
 * only the packages whose description parses to that page's count. Tapping a number and swiping a
 * page both go through selectPage, which keeps the pager, the strip highlight and the empty view
 * in step. Because getItemPosition returns POSITION_NONE, each pager data change rebuilds the
 * visible pages and filters them again.
 */
package com.cydelor.shop.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.util.LocaleJsonText;
import com.cydelor.collage2.CollageListLoader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ManagerAdapter;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.ArrayList;
import java.util.List;

public class ResourcePackageCollageListFragment extends ResourcePackageListFragment{
	private RecyclerView collageRecyclerView = null;
	private ViewPager pager = null;

	// 格子的不同
	private int[] pageNumbers = {2,3,4,5,6,7,8,9};
	/**
	 * Index into pageNumbers, not the cell count itself. Index 0 means the 2-cell page.
	 */
	private int selectedPage = 0;
	/**
	 * Side length in pixels of one number cell, computed in setupRecyclerView. It must be set
	 * before the number strip creates view holders.
	 */
	private int itemSize = 0;
	
	private List<RecyclerView> pageViews = new ArrayList<RecyclerView>();
	
	public ResourcePackageCollageListFragment() {
	}
	
	public ResourcePackageCollageListFragment(ShopCategoryLayout.CategoryTab category, int layoutType) {
		super(category, layoutType);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_resourse_collage_list, container, false);
	} 	
	
	@Override
	public void setupRecyclerView() {
		// 计算item的位置
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		collageRecyclerView = (RecyclerView)getView().findViewById(R.id.recyclerview_collage);
		// Scales a 50 px cell on a 720 px-wide screen. A 1080 px screen gives 75 px.
		itemSize = (int) (screenWidth * 50f / 720f);

		// Splits the width left over after all eight cells into 18 equal gaps. At 1080 px: (1080 -
		// 8·75) / 18 = 480 / 18 = 26 px, used as both the strip padding and each cell's left and
		// right offset.
		final int sidePadding = (screenWidth - pageNumbers.length * itemSize) / (2 * (pageNumbers.length + 1));
		collageRecyclerView.setPadding(sidePadding, itemSize / 2, sidePadding, itemSize / 2);
		// Two cells high, with half a cell of padding above and below, so one row of cells sits
		// vertically centred.
		collageRecyclerView.getLayoutParams().height = itemSize * 2;
		collageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
		collageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view,
					RecyclerView parent, RecyclerView.State state) {
				outRect.left = outRect.right = sidePadding;
			}
		});
		collageRecyclerView.setAdapter(numberAdapter);
        
        pager = (ViewPager) getView().findViewById(R.id.viewpager_list);
        pageViews.clear();
        
        final int space = (int) getContext().getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);
        // Builds one page view per cell count, in the same order as pageNumbers. Page index i
        // therefore shows count pageNumbers[i].
        for (int i = 0; i < pageNumbers.length; i++) {
        	GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        	RecyclerView.ItemDecoration decoration = null;
			// For layout 257, the left column (even positions) gets a full space outside and half
			// a space inside, and the right column the reverse. The gap between columns thus adds
			// up to one space. Positions 0 and 1, the first row, get no top offset.
			if (layoutType == 257)
				decoration = new RecyclerView.ItemDecoration() {
					@Override
					public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
						final int p = parent.getChildLayoutPosition(view);
						outRect.left = (p % 2 == 0) ? space : space/2;
						outRect.right = (p % 2 == 0) ? space/2 : space;
						if (layoutType != 257 || p > 1) {
							outRect.top = space;
						}
					}
				};
			else
				decoration = new RecyclerView.ItemDecoration() {
					@Override
					public void getItemOffsets(Rect outRect, View view,
							RecyclerView parent, RecyclerView.State state) {
						super.getItemOffsets(outRect, view, parent, state);
					}
				};
			
			RecyclerView recyclerView = new RecyclerView(getContext());
			// Layout 258 adds one space of left padding to each page.
			recyclerView.setPadding(layoutType == 258 ? space : 0, 0, 0, 0);
			recyclerView.addItemDecoration(decoration);
			recyclerView.setLayoutManager(manager);
			pageViews.add(recyclerView);
		}
        pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Reuses the prebuilt view for this position and attaches a new adapter, so a page
				// always reflects the current packages when it is created.
				RecyclerView recyclerView = createPageView(position);
				container.addView(recyclerView);
				return recyclerView;
			}
			@Override
			public void destroyItem(ViewGroup container, int position,Object object) {
				container.removeView((View)object);
			}
			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager destroy and re-instantiate every page on
				// notifyDataSetChanged. That re-runs the filter through createPageView.
				return POSITION_NONE;
			}
		});
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				selectPage(pos);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
        
        // Packages set before the view existed are bound here now that the pager is ready.
        setPackages(packages);
        
        emptyLayout = (LinearLayout) getView().findViewById(R.id.root_none_alter);
        emptyText = (TextView) getView().findViewById(R.id.tv_none_alter);
        // A failure to set the empty tip is printed and ignored, so the rest of setup still runs.
        if (category != null) {
            try {
                emptyText.setText(category.emptyTipResId);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        
        updateEmptyState(packages);
	}

	/**
	 * When the fragment is detached, the view is returned without a new adapter and keeps whatever
	 * adapter it had.
	 */
	private RecyclerView createPageView(int position) {
		RecyclerView recyclerView = pageViews.get(position);
		if (getActivity() != null) {
			List<ShopResourcePackageV2> pkgs = filterPackagesByCategory(pageNumbers[position]);
			recyclerView.setAdapter(layoutType == 257
					? new ResourceAdapter(getActivity(), pkgs)
					: new ManagerAdapter(getActivity(), pkgs, ResourcePackageCollageListFragment.this));
		}
		return recyclerView;
	}
	
	/**
	 * Out-of-range pages and calls made before setup are ignored. Rebinding the number strip moves
	 * the highlight to the new selection.
	 */
	private void selectPage(int page) {
		if (pager == null || page < 0 || page >= pageNumbers.length) {
			return;
		}
		selectedPage= page;
		pager.setCurrentItem(page);
		numberAdapter.notifyDataSetChanged();
		
		updateEmptyState(filterPackagesByCategory(pageNumbers[page]));
	}
	
	@Override
	public void setPackages(List<ShopResourcePackageV2> packages) {
		this.packages = packages;
		if (packages != null && pager != null) {
			selectPage(selectedPage);
			pager.getAdapter().notifyDataSetChanged();
			createPageView(selectedPage);
			updateEmptyState(filterPackagesByCategory(pageNumbers[selectedPage % pageNumbers.length]));
		} else if (emptyLayout != null) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns null when no packages are set. For layout 257, when the first package is of the
	 * default type, the whole list is returned unfiltered. Otherwise the package's localized
	 * description is parsed for a cell count, and only exact matches are kept: number 4 keeps
	 * packages whose description parses to 4.
	 */
	private List<ShopResourcePackageV2> filterPackagesByCategory(int number) {
		List<ShopResourcePackageV2> packageList = null;
		if (packages == null) {
			packageList = null;
		} else if (layoutType == 257 && !packages.isEmpty()
				&& packages.get(0) != null && packages.get(0).isDefaultType()) {
			packageList = packages;
		} else {
			packageList = new ArrayList<ShopResourcePackageV2>();
			for (final ShopResourcePackageV2 pkg : packages) {
				LocaleJsonText desc = new LocaleJsonText(pkg.getDescription());
				int cellCount = CollageListLoader.parseCellCount(desc.getText());
				if (cellCount == number) {
					packageList.add(pkg);
				}
			}
		}
		return packageList;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the screen rebuilds the pages, because of POSITION_NONE, so deletions or
		// downloads made elsewhere show up.
		refreshPager();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void refreshPager() {
		if (pager != null && pager.getAdapter() != null) {
			pager.getAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	public ViewGroup getRecyclerView() {
		// pageViews is filled only after pager is assigned, so pager is non-null whenever a page
		// is returned.
		return pageViews.isEmpty() ? null : pageViews.get(pager.getCurrentItem());
	}
	
	@Override
	public void onPackageDeleted(ShopResourcePackageV2 item) {
		if (item != null && packages != null) {
			packages.remove(item);
		}
		// Called by ManagerAdapter through the listener passed in createPageView. The empty state
		// is recomputed for the page currently selected.
		updateEmptyState(filterPackagesByCategory(pageNumbers[selectedPage % pageNumbers.length]));
	}
	
	// -------------------- Adapters
	private RecyclerView.Adapter<NumberViewHolder> numberAdapter = new RecyclerView.Adapter<NumberViewHolder>() {

		@Override
		public ResourcePackageCollageListFragment.NumberViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
	    	return new ResourcePackageCollageListFragment.NumberViewHolder(
	    			LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_fragment_collageex_numberadapter_item, null));
		}

		@Override
		public void onBindViewHolder(final ResourcePackageCollageListFragment.NumberViewHolder holder,
				final int position) {
			// Each cell shows its count, is marked selected when its index matches selectedPage,
			// and selects that index when clicked.
			holder.label.setText(String.valueOf(pageNumbers[position]));
			holder.label.setSelected(position == selectedPage);
			holder.label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPage(position);
				}
			});
		}

		@Override
		public int getItemCount() {
			return pageNumbers.length;
		}
	};
    
    // -------------------- ViewHolders
    class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView label = null;

        /**
         * Forces the label to an itemSize square, so the strip layout computed in
         * setupRecyclerView holds for every cell.
         */
        public NumberViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.textview);
            ViewGroup.LayoutParams lp = label.getLayoutParams();
            lp.width = itemSize;
            lp.height = itemSize;
            label.setLayoutParams(lp);
        }
    }
}
