/*
 * Shows shop packages in a two-column RecyclerView grid. It loads each cover image asynchronously
 * and shows a hot or new tag and a download status for each item. Taps on the image or the status
 * icon reach onItemClick through a listener set in bindStatus. onItemClick opens a preview
 * activity, starts or joins a download through ShopResourceManager, or passes a downloaded package
 * to the host activity if that activity implements PackageSelectListener. Download callbacks touch
 * an item's views only while isShowing confirms the holder still shows that package. Tile sizes
 * come from itemSize, computed once in the constructor, and getItemDecoration supplies the
 * matching gaps.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.analytics.StatManager;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ImageLoader;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.PackageSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ResourceAdapter extends RecyclerView.Adapter {
    /**
     * Placeholder background colors for items whose image has not loaded yet.
     */
    protected int[] colors = new int[]{Color.parseColor("#d0e8da"), Color.parseColor("#92d8d0"), Color.parseColor("#e4bf88"),
            Color.parseColor("#f9d9a6"), Color.parseColor("#fccbc6"), Color.parseColor("#bdcee0")};
    protected Activity activity = null;
    /**
     * Set once the new-tag broadcast has been sent, so each adapter sends it at most once.
     */
    protected boolean newTagShown = false;
    protected LayoutInflater inflater = null;
    /**
     * The adapter's own list; the constructor and updateData copy the elements into it, so later
     * changes to the caller's list are not seen here.
     */
    protected List<ShopResourcePackageV2> packages = new ArrayList<ShopResourcePackageV2>();

    protected ShopResourceManager shopManager = null;
    /**
     * Set only when the activity implements PackageSelectListener; otherwise selecting a
     * downloaded package reaches no one.
     */
    protected PackageSelectListener selectListener = null;

    protected ImageLoader imageLoader = new ImageLoader();

    protected int spacing = 0;
    protected int itemSize = 0;

    /** Constructor. */
    public ResourceAdapter(Activity activity, List<ShopResourcePackageV2> list) {
        this.activity = activity;

        // The hosting activity serves as the selection listener when it implements the interface.
        if (this.activity instanceof PackageSelectListener) {
            selectListener = (PackageSelectListener) this.activity;
        }

        inflater = LayoutInflater.from(activity);
        if (list != null) {
            packages.clear();
            packages.addAll(list);
        }

        shopManager = ShopResourceManager.getInstance(activity.getApplicationContext());
        // For the itemSize computed next, a 1080-pixel screen with 20-pixel spacing gives (1080 -
        // 60) / 2 = 510 per column.
        spacing = (int) activity.getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);
        // two columns with spacing on both sides and between
        itemSize = (DensityUtil.getScreenWidth() - spacing * 3) / 2;
    }

    /** Update data with list parameter. */
    public void updateData(List<ShopResourcePackageV2> list) {
        // A null list is ignored and the current items stay; a non-null list replaces them all and
        // redraws every row.
        if (list != null) {
            packages.clear();
            packages.addAll(list);

            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.layout_shop_resource_item, null);
        return new PackageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PackageViewHolder packageViewHolder = ((PackageViewHolder) holder);

        final ShopResourcePackageV2 pkg = packages.get(position);
        // Category 9 packages show no title and no split line.
        if (pkg.getCategory() == 9) {
            packageViewHolder.splitLine.setVisibility(View.GONE);
            packageViewHolder.title.setVisibility(View.GONE);
        } else {
            packageViewHolder.title.setVisibility(View.VISIBLE);
            packageViewHolder.title.setText(pkg.getTitle());
        }

        // A random placeholder background is picked on each bind and shows until the image
        // arrives.
        Random r = new Random();
        packageViewHolder.image.setBackgroundColor(colors[r.nextInt(colors.length - 1)]);
        if (!TextUtils.isEmpty(pkg.getIndexImgUrl())) {
            // Clears the previous package's bitmap from a recycled view and tags the view with the
            // new URL, so the callback only applies an image whose URL still matches the tag.
            packageViewHolder.image.setImageBitmap(null);
            packageViewHolder.image.setTag(pkg.getIndexImgUrl());

            imageLoader.loadImage(activity.getApplicationContext(), pkg.getIndexImgUrl(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    if (url.equals(packageViewHolder.image.getTag())) {
                        packageViewHolder.image.setImageBitmap(bitmap);
                    }
                }
            });
        }

        // 显示标签
        switch (pkg.getShopTipType()) {
            case 1:
                packageViewHolder.tag.setImageResource(R.drawable.ic_shop_hot_tag);
                packageViewHolder.tag.setVisibility(View.VISIBLE);
                break;
            case 2:
                packageViewHolder.tag.setImageResource(R.drawable.ic_shop_new_tag);
                packageViewHolder.tag.setVisibility(View.VISIBLE);

                // Only the first tip-type-2 package this adapter binds sends the broadcast.
                if (!newTagShown) {
                    Log.e("robin", "mainpage shopbtn new tag    " + pkg.getTitle());
                    newTagShown = true;
                    activity.sendBroadcast(new Intent("com.ixnotix.selfie.mainpage.shopbtn.newtag"));
                }
                break;
            default:
                packageViewHolder.tag.setVisibility(View.GONE);
                break;
        }

        // 显示下载图标
        bindStatus(packageViewHolder, pkg);

        // item大小
        ViewGroup.LayoutParams params = packageViewHolder.imageLayout.getLayoutParams();
        // Category 13 tiles are 3:4, for example 510 by 680; every other category is square.
        if (pkg.getCategory() != 13) {
            params.width = params.height = itemSize;
        } else {
            params.width = itemSize;
            params.height = itemSize * 4 / 3;
        }
        packageViewHolder.imageLayout.setLayoutParams(params);
    }

    /** Bind status with item. */
    private void bindStatus(final PackageViewHolder holder, final ShopResourcePackageV2 pkg) {
        int status = shopManager.getStatus(activity,pkg);
        // Status 0 shows the download icon, 1 shows the progress bar and 2 shows the downloaded
        // icon; any other value leaves both views as they were.
        switch (status) {
            case 0:
                holder.progress.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ic_shop_undownload_selector);
                break;
            case 1:
                holder.progress.setVisibility(View.VISIBLE);
                holder.statusIcon.setVisibility(View.GONE);
                break;
            case 2:
                holder.progress.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ic_shop_downloaded_selector);
                break;
            default:
                break;
        }

        // 注册点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image and the status icon share this listener. Without a network only a
                // toast appears; otherwise preview is true only when the tapped view is the image.
                if (!CommonUtil.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, R.string.common_network_error);
                } else {
                    onItemClick(view.getId() == R.id.iv_image, holder, pkg);
                }
            }
        };
        // Set again on every bind so that the listener captures the package this holder currently
        // shows.
        holder.image.setOnClickListener(clickListener);
        holder.statusIcon.setOnClickListener(clickListener);
    }

    /** Open shop preview page. */
    private void openPreview(ShopResourcePackageV2 pkg) {
        // Sends the category, the id and the package itself to the preview screen; the activity
        // receives any result under request code 0x1001.
        Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview");
        intent.putExtra("packageCategoryId", pkg.getCategory());
        intent.putExtra("packageId", pkg.getId());
        intent.putExtra("mShopResourcePackageV2", pkg);
        activity.startActivityForResult(intent, 0x1001);
    }

    /** Item clicked. */
    private void onItemClick(boolean preview, final PackageViewHolder holder,
                             final ShopResourcePackageV2 pkg) {
        // 默认数据
        if (pkg != null && pkg.isDefaultType()) {
            // Default-type packages only show the network-error toast and never download.
            ToastUtil.show(activity, R.string.common_network_error);
        } else {
            // 文件下载状态
            int status = shopManager.getStatus(activity, pkg);
            // Tapping the image of a category 4 or 7 package opens the preview; a tap on the
            // status icon, or on a package of any other category, goes to the status switch.
            if (preview && (4 == pkg.getCategory()
                    || 7 == pkg.getCategory())) {
                openPreview(pkg);
            } else {
                // Each callback checks isShowing first so that a holder recycled for another
                // package is not updated; the success report to analytics runs either way.
                ShopResourceManager.ResourceListener listener = new ShopResourceManager.ResourceListener() {
                    @Override
                    public void onSuccess() {
                        if (isShowing(holder, pkg)) {
                            holder.progress.setVisibility(View.GONE);
                            holder.progress.setProgress(0);
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            holder.statusIcon.setImageResource(R.drawable.ic_shop_downloaded_selector);
                        }

                        reportDownloadSuccess(pkg);
                    }

                    @Override
                    public void onError(String type) {
                        if (!isShowing(holder, pkg)) {
                            return;
                        }
                        holder.progress.setVisibility(View.GONE);
                        holder.progress.setProgress(0);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(R.drawable.ic_shop_undownload_selector);
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (isShowing(holder, pkg)) {
                            holder.progress.setProgress(progress);
                        }
                    }
                };
                switch (status) {
                    case 0:
                        // Starts the download, then binds the status again so the item's views
                        // follow the state the manager reports once the download has started.
                        shopManager.download(pkg, listener);
                        bindStatus(holder, pkg);
                        break;
                    case 1:
                        // A download already in progress gets this listener attached instead of
                        // starting a second download.
                        shopManager.addListener(pkg, listener);
                        break;
                    case 2:
                        // Already downloaded, so the package goes to the selection listener.
                        notifySelected(pkg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** Whether the holder is still bound to the given package. */
    private boolean isShowing(PackageViewHolder holder, ShopResourcePackageV2 pkg) {
        // NO_POSITION is returned while the holder is detached or the data set is changing; the
        // size check guards against a list that shrank, and equals decides whether the package at
        // that position is still the same one.
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < packages.size()
                && pkg.equals(packages.get(position));
    }

    /** Report download success event to analytics. */
    private void reportDownloadSuccess(ShopResourcePackageV2 pkg) {
        if (pkg != null) {
            Map<String, String> content = new HashMap<String, String>();

            // Categories other than 4, 7, 9 and 13 are logged under the key "none", and id stays
            // "none" only if getId throws. Example: a category 7 package with id 12 sends
            // {"sticker": "12"}.
            String category = "none";
            String id = "none";
            try {
                id = String.valueOf(pkg.getId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            switch (pkg.getCategory()) {
                case 4:
                    category = "filter";
                    break;
                case 7:
                    category = "sticker";
                    break;
                case 9:
                    category = "collage";
                    break;
                case 13:
                    category = "makeup";
                    break;
                default:
                    break;
            }
            content.put(category, id);
            StatManager.logEventWithParams(activity.getApplicationContext(), "shop_material_download_success", content);
        }
    }

    /** Notify listener when package selected. */
    private void notifySelected(ShopResourcePackageV2 pkg) {
        // Does nothing when the hosting activity is not a PackageSelectListener.
        if (selectListener != null) {
            selectListener.onPackageSelected(pkg);
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public int getSpacing() {
        return spacing;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                int itemPosition = parent.getChildLayoutPosition(view);
                // With spacing 20, even positions get left 20 and right 10 and odd positions get
                // left 10 and right 20, so two 510-pixel items plus 20 + 10 + 10 + 20 fill a
                // 1080-pixel row; every item also gets 20 on top.
                outRect.left = itemPosition % 2 == 0 ? spacing : spacing / 2;
                outRect.right = itemPosition % 2 == 0 ? spacing / 2 : spacing;
                outRect.top = spacing;
            }
        };
    }

    class PackageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image = null;
        public TextView title = null;
        public ImageView tag = null;
        public ImageView statusIcon = null;
        public ProgressBar progress = null;

        public View imageLayout = null;
        public View splitLine = null;

        public PackageViewHolder(View currentView) {
            super(currentView);

            // 设置图片大小
            imageLayout = currentView.findViewById(R.id.rl_image_layout);
            // The image area starts square at itemSize; onBindViewHolder changes its height for
            // category 13.
            splitLine = currentView.findViewById(R.id.view_line_splite);
            ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
            params.width = params.height = itemSize;
            imageLayout.setLayoutParams(params);

            title = (TextView) currentView.findViewById(R.id.tv_txtName);
            params = title.getLayoutParams();
            params.width = itemSize;
            // The title is 35/165 of itemSize high, which is 108 for an itemSize of 510.
            params.height = itemSize * 35 / 165;
            title.setLayoutParams(params);

            image = (ImageView) currentView.findViewById(R.id.iv_image);
            tag = (ImageView) currentView.findViewById(R.id.iv_tag);

            statusIcon = (ImageView) currentView.findViewById(R.id.iv_resourece_status);
            progress = (ProgressBar) currentView.findViewById(R.id.progress);
        }
    }
}
