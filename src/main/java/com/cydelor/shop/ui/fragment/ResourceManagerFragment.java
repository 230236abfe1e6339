/*
 * Base fragment for resource-manager screens. It inflates a shared layout and, once the activity
 * exists, calls the setupRecyclerView hook for subclasses. It then shows or hides the empty view
 * from the adapter's item count and reports the result to an optional EmptyStateListener.
 * Subclasses supply the adapter and grid, and report selection changes through the same listener.
 */
package com.cydelor.shop.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydelor.shop.R;
import com.cydelor.shop.model.ResourceItem;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;

import java.util.List;

public class ResourceManagerFragment extends Fragment {
	/**
	 * Set by subclasses inside setupRecyclerView. onActivityCreated reads its items right after
	 * that hook returns, so it must not be null by then.
	 */
	public ResourceManagerAdapter adapter;
	
	protected List<ResourceItem> dataList;
	
	protected RecyclerView recyclerView;
	protected RelativeLayout emptyView;
	protected EmptyStateListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_resource_manager, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        emptyView = (RelativeLayout)getView().findViewById(R.id.null_data_rl);

		// Runs after emptyView is found and before the item count is read. The count therefore
		// reflects whatever dataList the hook handed to the adapter.
		setupRecyclerView();

        boolean has = adapter.items.size() > 0;
        if (has)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);

        if (listener != null)
            listener.onEmptyStateChanged(has);
	}

    /**
     * Does nothing here. Subclasses override it to create the adapter, pick the grid and bind the
     * RecyclerView.
     */
    protected void setupRecyclerView() {
    }

    /**
     * Receives whether the list has any resources after setup, and selection changes from the
     * subclasses' adapters.
     */
    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean hasResource);

        void onSelectionStateChanged(boolean hasSelection);
    }
	
	protected static class NpaGridLayoutManager extends GridLayoutManager {
		public NpaGridLayoutManager(Context context, AttributeSet attrs,
				int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		public NpaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
			super(context, spanCount, orientation, reverseLayout);
		}

		public NpaGridLayoutManager(Context context, int spanCount) {
			super(context, spanCount);
		}

		/**
		 * Returning false turns off predictive item animations for this grid, so RecyclerView runs
		 * no predictive pre-layout for it.
		 */
		@Override 
		public boolean supportsPredictiveItemAnimations() { 
			return false; 
		}
	}
}
