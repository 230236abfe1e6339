/*
 * Shows a list of resource items as thumbnails in a RecyclerView and lets the user toggle each one
 * into or out of a selection. Binding and the thumbnail click handler share two pieces of state:
 * the selectedItems list and the allSelected flag. Binding reads them to decide whether a recycled
 * row shows as selected, and each click updates them and then notifies the SelectionListener.
 * Thumbnails come from loadThumb, which subclasses can override.
 */
package com.cydelor.shop.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.shop.R;
import com.cydelor.shop.resource.PackageRepository;
import com.cydelor.shop.model.ResourceItem;

import java.util.ArrayList;
import java.util.List;

public class ResourceManagerAdapter extends RecyclerView.Adapter{
    protected Context context;
    private final LayoutInflater inflater;
    protected PackageRepository repository;
    private SelectionListener listener;

    /**
     * The list of items to show. setItems swaps in the caller's list itself rather than a copy.
     */
    public List<ResourceItem> items = new ArrayList<ResourceItem>();
    /**
     * Holds the selected item objects themselves. contains and remove therefore match items by
     * equals, not by row position.
     */
    private List<ResourceItem> selectedItems = new ArrayList<>();
    /**
     * Set when every item has been tapped into the selection, and cleared by any deselect.
     */
    private boolean allSelected = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out is made by createHolder.
        bindHolder((ItemHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface SelectionListener{
        void onSelectionChanged();
    }

    public ResourceManagerAdapter(Context context, SelectionListener listener){
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);
        repository = PackageRepository.getInstance();
        this.listener = listener;
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType){
        View itemView = inflater.inflate(R.layout.item_resource_manager, parent, false);
        ItemHolder holder = new ItemHolder(itemView);

        return holder;
    }

    public void bindHolder(final ItemHolder holder, final int position){

        // The item is looked up by the holder's current layout position, while the thumbnail below
        // uses the position passed in.
        holder.selected = allSelected || selectedItems.contains(items.get(holder.getLayoutPosition()));
        //全选情况下设置selected状态
        if (allSelected) holder.selected = true;
        // An empty selection wins over allSelected, so with nothing selected no row shows as
        // selected.
        if(selectedItems.size() == 0) holder.selected = false;

        // loadThumb returns null here, so the thumbnail stays blank unless a subclass overrides
        // it.
        holder.thumb.setImageBitmap(loadThumb(position));

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                holder.selected = !holder.selected;
                // The item is read at click time, so a row that has moved since binding still
                // toggles the item it now shows.
                ResourceItem item = items.get(holder.getLayoutPosition());
                if(holder.selected && !selectedItems.contains(item)){
                    selectedItems.add(item);
                    // For example, with 3 items, picking the third one makes sizes 3 == 3, so
                    // allSelected becomes true.
                    allSelected = (selectedItems.size() == items.size());
                }
                if(!holder.selected) {
                    allSelected = false;
                    selectedItems.remove(item);
                }
                holder.deleteButton.setVisibility((holder.selected)? View.VISIBLE : View.GONE);

                if(listener != null)
                    listener.onSelectionChanged();
            }
        });

        // This is set on every bind because recycled holders may still carry the delete button
        // visibility of the row they showed before.
        holder.deleteButton.setVisibility((holder.selected)? View.VISIBLE : View.GONE);
    }


    protected Bitmap loadThumb(int position){
        return null;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ResourceItem> items) {
        this.items = items;
        // This redraws every row, but selectedItems is left as it was and is not cleared.
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder{
        public ImageView thumb;
        public ImageView deleteButton;
        public boolean selected;

        public ItemHolder(View view){
            super(view);
            thumb = (ImageView) view.findViewById(R.id.iv_item_resources_manager_thumb);
            deleteButton = (ImageView) view.findViewById(R.id.iv_item_resources_manager_delete);
        }
    }
}
