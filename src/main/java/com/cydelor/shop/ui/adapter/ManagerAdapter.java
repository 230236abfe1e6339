/*
 * Lists local shop packages in a grid. It reuses ResourceAdapter's data, image loader, sizing and
 * status lookup, but binds a different layout that has a delete icon. Tapping the icon on a
 * package whose status is 2 removes the package from the list and has ShopResourceManager delete
 * its local files. The OnPackageDeleteListener given to the constructor is then told which package
 * went.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.util.ImageLoader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;
import java.util.Random;

public class ManagerAdapter extends ResourceAdapter {

    /**
     * May be null; removePackage checks before calling it.
     */
    private OnPackageDeleteListener deleteListener = null;

    public ManagerAdapter(Activity activity, List<ShopResourcePackageV2> list, OnPackageDeleteListener listener) {
        super(activity, list);
        deleteListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, because ManagerViewHolder sets the item's layout params
        // itself.
        View itemView = inflater.inflate(R.layout.layout_shop_resource_manager_item, null);
        return new ManagerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ManagerViewHolder managerHolder = (ManagerViewHolder) holder;
        final ShopResourcePackageV2 pkg = packages.get(position);

        // Category 9 packages show no title area and no split line.
        if (pkg.getCategory() == 9) {
            managerHolder.splitLine.setVisibility(View.GONE);
            managerHolder.titleLayout.setVisibility(View.GONE);
        } else {
            managerHolder.titleLayout.setVisibility(View.VISIBLE);
            managerHolder.title.setText(pkg.getTitle());
        }

        // A random placeholder background is picked on each bind and shows until the image loads.
        Random r = new Random();
        managerHolder.image.setBackgroundColor(colors[r.nextInt(colors.length - 1)]);
        // The tag is set before loading so that the callback below can compare the loaded URL
        // against it.
        managerHolder.image.setTag(pkg.getIndexImgUrl());
        if (!TextUtils.isEmpty(pkg.getIndexImgUrl())) {
            imageLoader.loadImage(activity.getApplicationContext(), pkg.getIndexImgUrl(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    // This compares with the URL tagged on the view at bind time, so a recycled
                    // view ignores an image that arrives late.
                    if (url.equals(managerHolder.image.getTag())) {
                        managerHolder.image.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // only downloaded packages can be deleted
        if (shopManager.getStatus(activity, pkg) == 2) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removePackage(position, pkg);
                }
            };
            managerHolder.deleteIcon.setOnClickListener(clickListener);
        } else {
            // Cleared for other statuses so that a recycled view does not keep the listener of a
            // package bound to it earlier.
            managerHolder.deleteIcon.setOnClickListener(null);
        }

        ViewGroup.LayoutParams params = managerHolder.imageLayout.getLayoutParams();
        // Category 13 gets a 3:4 tile, so with itemSize 510 the image area is 510 wide and 510 * 4
        // / 3 = 680 high; every other category is square.
        if (pkg.getCategory() != 13) {
            params.width = params.height = itemSize;
        } else {
            params.width = itemSize;
            params.height = itemSize * 4 / 3;
        }
        managerHolder.imageLayout.setLayoutParams(params);
    }

    /** Delete package from manager. */
    private void removePackage(int position, ShopResourcePackageV2 pkg) {
        // Removes by the package object, not by the captured position, and refreshes the whole
        // list before the listener is told.
        packages.remove(pkg);
        shopManager.deleteLocalPackage(pkg);
        notifyDataSetChanged();

        if (deleteListener != null) {
            deleteListener.onPackageDeleted(pkg);
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Returns a decoration with no offsets, because each item's width already includes the spacing
     * (see ManagerViewHolder).
     */
    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
        };
    }

    class ManagerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image = null;
        public TextView title = null;
        public ImageView deleteIcon = null;

        public View imageLayout = null;
        public View titleLayout = null;
        public View splitLine = null;

        public ManagerViewHolder(View currentView) {
            super(currentView);

            // Each item is itemSize + spacing wide, and its height wraps the content.
            currentView.setLayoutParams(new RecyclerView.LayoutParams(itemSize + spacing, ViewGroup.LayoutParams.WRAP_CONTENT));

            imageLayout = currentView.findViewById(R.id.rl_image_layout);
            splitLine = currentView.findViewById(R.id.view_line_splite);
            ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
            params.width = params.height = itemSize;
            imageLayout.setLayoutParams(params);

            title = (TextView) currentView.findViewById(R.id.tv_txtName);
            titleLayout = currentView.findViewById(R.id.frame_layout_txtName);
            params = titleLayout.getLayoutParams();
            params.width = itemSize;
            // The title strip is 35/165 of itemSize; with itemSize 510 that is 17850 / 165 = 108
            // after integer division.
            params.height = itemSize * 35 / 165;
            titleLayout.setLayoutParams(params);

            image = (ImageView) currentView.findViewById(R.id.iv_image);
            deleteIcon = (ImageView) currentView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Callback for package delete.
     */
    public interface OnPackageDeleteListener {
        void onPackageDeleted(ShopResourcePackageV2 pkg);
    }
}
