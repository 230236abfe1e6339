/*
 * Lays out one bucket's photos as a vertical list of day sections: the constructor groups the
 * photos by day with GalleryUtil.groupByDay and flattens the groups into rows with
 * GalleryUtil.buildRows. getItemViewType asks GalleryUtil.isDateGroup whether a row is a date
 * header, shown as text, or a row of photos, shown as a nested RecyclerView in a four-column
 * GridLayoutManagerPlus driven by the inner GalleryPhotoAdapter. Photo cells are square PhotoViews
 * loaded through Glide; a tap checks that the file decodes, then forwards to the
 * PhotoAdapter.PhotoActionListener and redraws the check mark. The static appContext is set by the
 * constructor and read by PhotoRowViewHolder, so an adapter must exist before row holders are
 * made.
 */
package com.cydelor.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.gallery.widget.GalleryLayout;
import com.cydelor.gallery.widget.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class GalleryDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; getItemViewType returns TYPE_DATE for header rows and TYPE_IMG for
     * everything else.
     */
    private static final int TYPE_DATE = 0x1001;
    private static final int TYPE_IMG = 0x1002;
    /**
     * Static so the static PhotoRowViewHolder can reach it; every new adapter overwrites it with
     * its own application context.
     */
    private static Context appContext;
    private Activity activity;
    /**
     * Flattened rows: each inner list is either a date header group or one row of photos, as
     * decided by GalleryUtil.isDateGroup.
     */
    private ArrayList<ArrayList<GalleryUtil.PhotoInfo>> dateGroups = new ArrayList<>();
    /**
     * Package-private and shared with the inner GalleryPhotoAdapter, which reads selection state
     * from it and sends clicks to it.
     */
    PhotoAdapter.PhotoActionListener listener;
    private RecyclerView recyclerView;
    private Drawable placeholder = null;

    public GalleryDateAdapter(Activity activity, GalleryUtil.BucketInfo bucketInfo, PhotoAdapter.PhotoActionListener listener,
                              RecyclerView recyclerView) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.dateGroups.clear();
        // The photos are grouped by day first, then split into rows; a null bucketInfo throws
        // here.
        dateGroups = GalleryUtil.buildRows(GalleryUtil.groupByDay(bucketInfo.photos));
        this.listener = listener;
        this.recyclerView = recyclerView;
        placeholder = activity.getResources().getDrawable(R.drawable.image_loding_cover2);

    }

    public void release() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any type other than TYPE_DATE gets a photo row holder.
        if (viewType == TYPE_DATE) {
            View dateView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_gallery_date_text, parent, false);
            holder = new DateViewHolder(dateView);
        } else {
            View photoRowView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_gallery_photo_recyclerview, parent, false);
            holder = new PhotoRowViewHolder(photoRowView);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        List<GalleryUtil.PhotoInfo> photoInfos = dateGroups.get(position);
        return GalleryUtil.isDateGroup(photoInfos) ? TYPE_DATE : TYPE_IMG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<GalleryUtil.PhotoInfo> photoInfos = dateGroups.get(position);
        // A header row with no photos is left unbound, keeping whatever text the holder showed
        // before.
        if (holder instanceof DateViewHolder
                && photoInfos.size() > 0) {
            DateViewHolder dateHolder = (DateViewHolder) holder;
            if (dateHolder.dateText != null) {
                GalleryUtil galleryUtil = new GalleryUtil(activity);
                // The 1000L factor scales dateAdded by a thousand in long arithmetic, so
                // 1,500,000,000 becomes 1,500,000,000,000 instead of overflowing an int.
                String dateText = galleryUtil.formatDate(photoInfos.get(0).dateAdded * 1000L);
                dateHolder.dateText.setText(dateText);
            }
        } else if (holder instanceof PhotoRowViewHolder) {
            PhotoRowViewHolder rowHolder = (PhotoRowViewHolder) holder;
            // A recycled row already has a GalleryPhotoAdapter, so only its list is swapped;
            // bucketIndex keeps the row position from when that adapter was created.
            if (rowHolder.photoList.getAdapter() != null) {
                GalleryPhotoAdapter adapter = (GalleryPhotoAdapter) rowHolder.photoList.getAdapter();
                adapter.setPhotos(photoInfos);
            } else {
                GalleryPhotoAdapter photoRowAdapter = new GalleryPhotoAdapter(photoInfos, position);
                rowHolder.photoList.setAdapter(photoRowAdapter);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dateGroups.size();
    }

    public void updateData(ArrayList<ArrayList<GalleryUtil.PhotoInfo>> dateImgGroups) {
        // Unlike the constructor, the groups passed here are not regrouped by day, only split into
        // rows by buildRows.
        dateGroups.clear();
        dateGroups = GalleryUtil.buildRows(dateImgGroups);
        this.notifyDataSetChanged();
    }

    public String getDateText(int position) {
        String dateText = null;
        // A negative position is clamped to 0 and any position past the end returns null; for
        // example, position -1 gives the date of row 0, and any position on an empty list gives
        // null. The date comes from the first photo of the row, so the row at p must not be empty.
        int p = position >= 0 ? position : 0;
        if (dateGroups.size() > p && p >= 0) {
            List<GalleryUtil.PhotoInfo> photoInfos = dateGroups.get(p);
            GalleryUtil galleryUtil = new GalleryUtil(activity);
            dateText = galleryUtil.formatDate(photoInfos.get(0).dateAdded * 1000L);
        }
        return dateText;
    }

    /**
     * Non-static so each cell can use the outer activity, listener and placeholder.
     */
    public class GalleryPhotoAdapter extends RecyclerView.Adapter {

        List<GalleryUtil.PhotoInfo> photos;
        /**
         * Row position this adapter was first created for.
         */
        int bucketIndex;

        public GalleryPhotoAdapter(List<GalleryUtil.PhotoInfo> photos, int bucketIndex) {
            this.photos = photos;
            this.bucketIndex = bucketIndex;
        }

        public void setPhotos(List<GalleryUtil.PhotoInfo> photos) {
            this.photos = photos;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPhotoViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPhotoViewHolder((SquareViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public SquareViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
            PhotoView photoView = (PhotoView) LayoutInflater.from(activity).inflate(R.layout.gallery_photo_view, parent, false);
            // The translucent white outline plus the check drawable make up the selected look of
            // each cell.
            photoView.setBoundColor(Color.parseColor("#80ffffff"));
            photoView.setCheckedDrawable(activity.getResources().getDrawable(R.mipmap.check));
            // Cells are square, sized by GalleryLayout.itemWidth.
            return new SquareViewHolder(photoView, GalleryLayout.itemWidth);
        }

        public void bindPhotoViewHolder(SquareViewHolder holder, int position) {
            PhotoView photoView = (PhotoView) holder.itemView;
            final GalleryUtil.PhotoInfo photo = photos.get(position);
            final String path = photo.path;
            photoView.setPath(path);

            // Loads a 120 by 120 center-cropped bitmap straight into the PhotoView, with no fade.
            Glide.with(activity).load(path)
                    .asBitmap()
                    .override(120, 120)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(placeholder)
                    .into(photoView);
            // Selection is read again on every bind because a reused cell may still carry another
            // photo's mark.
            if (listener != null) {
                photoView.setSelect(listener.isPhotoSelected(photo));
            }
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A bounds-only decode reads the image header without allocating pixels; a
                    // non-positive width means the file cannot be decoded, so a toast is shown and
                    // the listener is not called.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    if (options.outWidth <= 0) {
                        ToastUtil.show(activity, R.string.invalid_file);
                        return;
                    }
                    if (listener != null) {
                        listener.onPhotoClick(photo);
                        // The mark is re-read from the listener after the click rather than
                        // toggled here, so the listener alone decides the selection.
                        photoView.setSelect(listener.isPhotoSelected(photo));
                    }
                }
            });
        }
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {

        public final TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            this.dateText = (TextView) itemView.findViewById(R.id.tv_one);
        }
    }

    public static class PhotoRowViewHolder extends RecyclerView.ViewHolder {

        public final RecyclerView photoList;

        public PhotoRowViewHolder(View itemView) {
            super(itemView);
            // The row is one cell tall, a quarter of the screen width: a 1080-pixel-wide screen
            // gives 270-pixel rows. The layout params exist because the row was inflated against
            // its parent.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = DensityUtil.getScreenWidth() / 4;

            itemView.setLayoutParams(layoutParams);

            this.photoList = (RecyclerView) itemView.findViewById(R.id.rv_photos);
            // Four columns, vertical, built from the static appContext.
            GridLayoutManagerPlus layoutManager = new GridLayoutManagerPlus(appContext, 4, GridLayoutManagerPlus.VERTICAL, false);
            photoList.setLayoutManager(layoutManager);
        }
    }


    /**
     * Forces the item view's width and height to the same length to make a square cell.
     */
    public static class SquareViewHolder extends RecyclerView.ViewHolder {
        public SquareViewHolder(View itemView, int itemLength) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemLength;
            layoutParams.height = itemLength;
            itemView.setLayoutParams(layoutParams);
        }
    }


}
