/*
 * A horizontal RecyclerView that lists collage templates. Each setPhotos call builds a new
 * CollageListAdapter with the listener held at that moment, then scrolls to the selected item. The
 * listener must therefore be set before setPhotos. clearListener only clears this view's field,
 * not the copy held by the current adapter.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.melnetor.util.DensityUtil;
import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage2.CollageTemplate;

import java.util.List;

public class CollageListView extends RecyclerView{
    public static final String TAG = CollageListView.class.getName();
    private Context context = null;

    private CollageListAdapter adapter = null;
    private CollageListItemView.ItemClickListener listener = null;

    public  int photoItemWidth;
    /**
     * Shared by every instance because it is static. It is not read inside this class.
     */
    public static int maxVisibleItems = 5;

    public CollageListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CollageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // 75 dp converted to pixels for the current density. It is exposed through
        // getPhotoItemWidth.
        photoItemWidth = DensityUtil.dp2px(context, 75.0F);

        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Ignores null so the current layout params are kept.
        if (params != null) {
            super.setLayoutParams(params);
        }
    }

    public int getPhotoItemWidth() {
        return photoItemWidth;
    }

    public void setListener(Object obj) {
        if (obj instanceof CollageListItemView.ItemClickListener) {
            this.listener = (CollageListItemView.ItemClickListener) obj;
        }
    }

    public void setPhotos(List<CollageTemplate> photos, int selectedItem) {

        // A null list leaves the current adapter and scroll position in place.
        if (photos != null) {
            adapter = new CollageListAdapter(context, photos,selectedItem ,listener);
            setAdapter(adapter);
            scrollToPosition(selectedItem);
        }
    }

    public void clearListener() {
        listener = null;
    }

    public int getPhotoItemCounts() {
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
