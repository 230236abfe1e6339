/*
 * Shows managed collage resources in a two-column grid. The adapter is built once and kept across
 * view recreation, and each thumbnail is the repository bitmap for its item, shown unchanged. Any
 * selection change is passed to the empty-state listener as "has a selection".
 */
package com.cydelor.shop.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.cydelor.shop.R;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;

public class CollageResourceManagerFragment extends ResourceManagerFragment {

	@Override
    protected void setupRecyclerView() {
        // The adapter outlives the view, so later calls only look up the new RecyclerView and
        // rebind it, handing over dataList if it has been set.
        if (adapter == null)
            adapter = new CollageResourceAdapter(getActivity().getApplicationContext(),
                    new ResourceManagerAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    if (listener != null)
                        listener.onSelectionStateChanged(true);
                }
            });

        recyclerView = (RecyclerView)getView().findViewById(R.id.rv_resource_manager);
        recyclerView.setLayoutManager(new NpaGridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
        if (dataList != null)
            adapter.setItems(dataList);
    }

    private static class CollageResourceAdapter extends ResourceManagerAdapter {

        public CollageResourceAdapter(Context context, SelectionListener listener) {
            super(context, listener);
        }

        @Override
        protected Bitmap loadThumb(int position) {
            return repository.loadBitmap(items.get(position));
        }

    }
}
