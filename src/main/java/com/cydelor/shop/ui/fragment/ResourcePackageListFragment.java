/*
 * Shows a category's resource packages in a two-column grid. The layout type chooses between a
 * plain list adapter (257) and a manager adapter that reports deletions back to this fragment. The
 * category and layout type are read back from the arguments before the view is set up. The
 * packages can arrive before or after setup: setPackages stores them and feeds an existing
 * adapter, and setupRecyclerView binds whatever is stored. The empty view is shown whenever the
 * list is null or empty, including after a delete.
 */
package com.cydelor.shop.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ManagerAdapter;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.List;

public class ResourcePackageListFragment extends Fragment implements ManagerAdapter.OnPackageDeleteListener{

	protected RecyclerView recyclerView = null;

	protected ShopCategoryLayout.CategoryTab category = null;
	protected ResourceAdapter adapter = null;
	protected List<ShopResourcePackageV2> packages = null;
	
	/**
	 * 257 selects ResourceAdapter. Any other value selects ManagerAdapter, and 258 also adds left
	 * padding equal to the adapter's spacing.
	 */
	protected int layoutType = 257;
	protected LinearLayout emptyLayout = null;//查无商店资源布局
	protected TextView emptyText = null;//查无商店资源提示文字
	
	public ResourcePackageListFragment() {
	}
	
	/**
	 * Category and layout type are set through this constructor and kept in the arguments, which
	 * the no-argument one is given back when the fragment is recreated.
	 */
	public ResourcePackageListFragment(ShopCategoryLayout.CategoryTab category, int layoutType) {
		this.category = category;
		this.layoutType = layoutType;
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		args.putInt("layoutType", layoutType);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_resourse_list, container, false);
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reloads values from the arguments, so a fragment recreated through the no-argument
		// constructor gets its category and layout type back.
		if (getArguments() != null) {
			category = (ShopCategoryLayout.CategoryTab) getArguments().getSerializable("category");
			layoutType = getArguments().getInt("layoutType");
		}

		setupRecyclerView();
	}
	
	public void setupRecyclerView() {
		recyclerView = (RecyclerView)getView().findViewById(R.id.recyclerview_list);
		
		GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
		recyclerView.setLayoutManager(manager);
		// ManagerAdapter is stored in the ResourceAdapter field, so the spacing and item
		// decoration below come from whichever adapter was chosen.
		adapter = layoutType == 257
				? new ResourceAdapter(getActivity(), packages)
				: new ManagerAdapter(getActivity(), packages, this);
		recyclerView.setPadding(layoutType == 258 ? adapter.getSpacing() : 0, 0, 0, 0);
		recyclerView.addItemDecoration(adapter.getItemDecoration());
		recyclerView.setAdapter(adapter);

		emptyLayout = (LinearLayout) getView().findViewById(R.id.root_none_alter);
        emptyText = (TextView) getView().findViewById(R.id.tv_none_alter);
        // A failure to set the empty tip is printed and ignored, so the empty state is still
        // updated.
        if (category != null) {
            try {
                emptyText.setText(category.emptyTipResId);
            }catch (NullPointerException npe){
                npe.printStackTrace();
            }
        }

        updateEmptyState(packages);
	}

	public void setPackages(List<ShopResourcePackageV2> packages) {
		// A null list keeps the packages already stored and only forces the empty view on.
		if (packages == null) {
			if (emptyLayout != null)
				emptyLayout.setVisibility(View.VISIBLE);
		} else {
			this.packages = packages;
			// Before setup the adapter is null. The list is still stored, and setupRecyclerView
			// binds it later.
			if (adapter != null)
				adapter.updateData(this.packages);
            
			updateEmptyState(this.packages);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	protected void updateEmptyState(List<ShopResourcePackageV2> mPackages){
		// The empty view is hidden only for a non-null, non-empty list. For null or empty lists it
		// is shown.
		if (mPackages != null && (mPackages == null || !mPackages.isEmpty())) {
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.GONE);
        } else {
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.VISIBLE);
        }
	}
	
	public ViewGroup getRecyclerView() {
		return recyclerView;
	}
	
	@Override
	public void onPackageDeleted(ShopResourcePackageV2 item) {
		// The list is changed in place, and that same object is what was handed to the adapter.
		if (item != null && packages != null) {
			packages.remove(item);
		}
		updateEmptyState(packages);
	}
}
