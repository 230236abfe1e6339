/*
 * Shows sticker resources in a three-column grid. setupRecyclerView builds a
 * StickerResourceAdapter once and routes its selection callback to the inherited listener. It then
 * attaches the adapter to the RecyclerView and loads any dataList already held. The nested adapter
 * supplies each thumbnail by loading that item's bitmap through the inherited repository.
 */
package com.cydelor.shop.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.cydelor.shop.R;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;

public class StickerResourceManagerFragment extends ResourceManagerFragment {

    @Override
    protected void setupRecyclerView() {
        // The adapter is created only once, so a later call reattaches the same adapter and its
        // selection state to a freshly looked-up RecyclerView.
        if (adapter == null) {
            adapter = new StickerResourceAdapter(this.getActivity().getApplicationContext(), new ResourceManagerAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    if (listener != null) {
                        listener.onSelectionStateChanged(true);
                    }
                }
            });
        }

        recyclerView = (RecyclerView) getView().findViewById(R.id.rv_resource_manager);
        recyclerView.setLayoutManager(new NpaGridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);

        if(dataList != null) {
            adapter.setItems(dataList);
        }
    }


    private static class StickerResourceAdapter extends ResourceManagerAdapter {

        public StickerResourceAdapter(Context context, SelectionListener listener) {
            super(context, listener);
        }

        @Override
        protected Bitmap loadThumb(final int index) {
            return repository.loadBitmap(items.get(index));
        }
    }
}
