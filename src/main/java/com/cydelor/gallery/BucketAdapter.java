/*
 * Shows photo folders in a RecyclerView, one row per GalleryUtil.BucketInfo, each with a square
 * cover image, the folder name and its photo count. The framework calls onCreateViewHolder and
 * onBindViewHolder, which hand off to createBucketViewHolder and bindBucketViewHolder. Binding
 * asks the BucketClickListener whether the folder is checked and routes taps back to it. Covers
 * load through Glide from the bucket's cover file at 120 by 120 pixels; if Glide reports a
 * failure, the same file is decoded with BitmapUtil instead. The list is held by reference and
 * replaced through setBuckets.
 */
package com.cydelor.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnetor.util.BitmapUtil;
import com.cydelor.gallery.utils.GalleryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BucketAdapter extends RecyclerView.Adapter {

	/**
	 * Callbacks supplied by the host: isBucketChecked is read on every bind to set the row's
	 * pressed look, and onBucketClick receives the bucket of the tapped row.
	 */
	public static interface BucketClickListener {
		public void onBucketClick(GalleryUtil.BucketInfo bucketInfo);
		public boolean isBucketChecked(GalleryUtil.BucketInfo bucketInfo);
	}

	private Context context = null;
	/**
	 * Holds the caller's list itself, not a copy of its items, so changes made to it elsewhere
	 * show up after the next notify; a null list makes getItemCount throw NullPointerException.
	 */
	private List<GalleryUtil.BucketInfo> bucketList = new ArrayList<GalleryUtil.BucketInfo>();
	private BucketClickListener listener = null;
	/**
	 * Side length in pixels that BucketViewHolder gives to each cover ImageView's width and
	 * height.
	 */
	private int itemSize = 0;
	private Drawable placeholder = null;

    public BucketAdapter(Context context, List<GalleryUtil.BucketInfo> buckets, int size, BucketClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.bucketList = buckets;
        this.itemSize = size;
        // Loaded once here and reused as the Glide placeholder for every row.
        placeholder = context.getResources().getDrawable(R.drawable.image_loding_cover2);
    }

    public void setBuckets(List<GalleryUtil.BucketInfo> buckets) {
        bucketList = buckets;
        // Rebinds every row, since no per-item change information is passed.
        notifyDataSetChanged();
    }

    public BucketViewHolder createBucketViewHolder(ViewGroup parent, int viewType) {
        View photoView = LayoutInflater.from(context).inflate(R.layout.gallery_photofolder_item_view, parent, false);
        return new BucketViewHolder(photoView, itemSize);
    }

    public void bindBucketViewHolder(BucketViewHolder holder, int position) {

        Log.v("onBindViewHolder", "" + position);
        holder.coverImage.setVisibility(View.VISIBLE);
        // Final so the click listener below can capture the bucket of this bind.
        final GalleryUtil.BucketInfo bucket = bucketList.get(position);
        if (listener != null) {
            // Without a listener the pressed state is left untouched.
            holder.itemView.setPressed(listener.isBucketChecked(bucket));
        }
        // Captured by the failure callback; a null path makes new File throw NullPointerException
        // before the request starts.
        final String coverPath = bucket.coverPath;
        holder.folderName.setText(bucket.displayName);
        // Concatenating with an empty string turns the int into text; passing the int to setText
        // directly would be read as a string resource id.
        holder.photoCount.setText(bucket.count + "");

        // Decodes at 120 by 120 pixels, center-crops to fill the square, shows the placeholder
        // meanwhile and skips the fade-in animation.
        Glide.with(context)
                .load(Uri.fromFile(new File(coverPath)))
                .override(120, 120)
                .centerCrop()
                .placeholder(placeholder)
                .dontAnimate()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On load failure the file is decoded with BitmapUtil.decodeBitmap using
                        // the same 120 by 120 bounds and set on the cover; returning false leaves
                        // Glide's own failure handling to run as well.
                        Bitmap bm = BitmapUtil.decodeBitmap(coverPath, 120, 120);
                        holder.coverImage.setImageBitmap(bm);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the ImageView
                        // itself.
                        return false;
                    }
                })
                .into(holder.coverImage);

        // Each bind installs a fresh listener, replacing the one from any earlier bind of this
        // view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBucketClick(bucket);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every position becomes its own view type, so RecyclerView reuses a holder only for the
        // same position and creates a new one for each position first shown.
        return position;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createBucketViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createBucketViewHolder is the only source of holders for this
        // adapter.
        bindBucketViewHolder((BucketViewHolder)holder, position);
	}

	@Override
	public int getItemCount() {
		return bucketList.size();
	}
	
	/**
	 * Caches the cover, name and count views of one row so binding does not search the layout
	 * again.
	 */
	public static class BucketViewHolder extends RecyclerView.ViewHolder {
		public ImageView coverImage = null;
		public TextView folderName = null;
		public TextView photoCount = null;
	
		public BucketViewHolder(View itemView, int itemLength) {
			super(itemView);
			coverImage = (ImageView)itemView.findViewById(R.id.iv_data);
			folderName = (TextView)itemView.findViewById(R.id.tv_foldername);
			photoCount = (TextView)itemView.findViewById(R.id.tv_photonum);
			
			// set fixed layout parameters of the cover item.
			ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
			layoutParams.height = itemLength;
			layoutParams.width = itemLength;
			coverImage.setLayoutParams(layoutParams);
		}
	}
}
