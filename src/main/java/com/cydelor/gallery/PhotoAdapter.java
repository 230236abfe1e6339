/*
 * Binds photo thumbnails into square PhotoView cells in one of two modes chosen by type. In type 1
 * each cell shows a translucent outline and check mark and loads a 120 by 120 thumbnail. A tap
 * there verifies that the file decodes before calling onPhotoClick and redrawing the mark from
 * isPhotoSelected. Any other type shows a delete mark and loads 100 by 100 thumbnails; a tap calls
 * onPhotoDelete and refreshes the whole list. When hasCameraItem is set in type 1, the count grows
 * by one and bound positions shift down by one to index photos.
 */
package com.cydelor.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.gallery.widget.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

	/**
	 * Host callbacks; the listener owns selection and deletion, and the adapter only reads
	 * isPhotoSelected to draw marks.
	 */
	public interface PhotoActionListener {
		public void onPhotoClick(GalleryUtil.PhotoInfo photo);
		public void onPhotoDelete(GalleryUtil.PhotoInfo photo);
		public boolean isPhotoSelected(GalleryUtil.PhotoInfo photo);
	}

    /**
     * 1 selects photos and any other value deletes them; the mode is applied both when holders are
     * created and when they are bound.
     */
    private int type = 1;
	private Context context = null;
    private Activity activity = null;
	/**
	 * Holds the caller's list itself, so the adapter counts and binds the same list the host sees.
	 */
	private List<GalleryUtil.PhotoInfo> photos = new ArrayList<GalleryUtil.PhotoInfo>();
	private PhotoActionListener listener = null;
	private int itemSize = 0;
	private Drawable placeholder = null;
    private boolean showCameraItem = false;
    private boolean hasCameraItem = false;
    private Handler handler = new Handler();

    public PhotoAdapter(Activity activity, List<GalleryUtil.PhotoInfo> photos, int size, PhotoActionListener listener) {
        this.activity = activity;
        context = this.activity.getApplicationContext();
        this.listener = listener;
        this.photos = photos;
        this.itemSize = size;
        placeholder = context.getResources().getDrawable(R.drawable.image_loding_cover2);
    }

    public PhotoAdapter(Activity activity, List<GalleryUtil.PhotoInfo> photos, int size,  int type, PhotoActionListener listener) {
        this(activity, photos, size, listener);
        // Set after the chained constructor, so holders created later use the given mode.
        this.type = type;
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        PhotoView photoView = (PhotoView) LayoutInflater.from(context).inflate(R.layout.gallery_photo_view, parent, false);
        photoView.setType(this.type);
        // Only type 1 gets the outline and check drawable; other types get the delete drawable
        // instead.
        if (type == 1) {
            photoView.setBoundColor(Color.parseColor("#80ffffff"));
            photoView.setCheckedDrawable(context.getResources().getDrawable(R.mipmap.check));
        } else {
            photoView.setDelDrawable(context.getResources().getDrawable(R.mipmap.delete));
        }
        return new PhotoViewHolder(photoView, itemSize);
    }

    public void bindPhotoViewHolder(PhotoViewHolder holder, int position) {
        PhotoView photoView = (PhotoView) holder.itemView;
        photoView.setVisibility(View.VISIBLE);

        // With a camera item, adapter positions are one ahead of the list, so position 3 binds
        // photos[2].
        if (hasCameraItem && this.type == 1) {
            position--;
        }

        // Final so the click listeners can capture this bind's photo.
        final GalleryUtil.PhotoInfo photo = photos.get(position);
        final String path = photo.path;
        if (type == 1) {
            photoView.setPath(path);

            Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .override(120, 120)
                    .centerCrop()
                    .placeholder(placeholder)
                    .into(photoView);
            if (listener != null) {
                photoView.setSelect(listener.isPhotoSelected(photo));
            }

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A header-only decode checks that the file is a readable image; if it is not,
                    // a toast is shown and the click goes no further.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    if(options.outWidth <= 0){
                        ToastUtil.show(context, R.string.invalid_file);
                        return ;
                    }
                    if (listener != null) {
                        listener.onPhotoClick(photo);
                        // Reads the selection back from the listener after it handles the click.
                        photoView.setSelect(listener.isPhotoSelected(photo));
                    }
                }
            });
        } else {
            photoView.setPath(path);
            Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .override(100, 100)
                    .centerCrop()
                    .placeholder(placeholder)
                    .into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoDelete(photo);
                        // The refresh re-reads photos, the list the constructor received, so the
                        // cell disappears only if onPhotoDelete removed the photo from that same
                        // list; without a listener nothing happens.
                        PhotoAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPhotoViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((PhotoViewHolder)holder, position);
	}

	@Override
	public int getItemCount() {
        // Adds one slot for the camera item in type 1 only.
        if (hasCameraItem && type == 1) {
            return photos.size() + 1;
        }
		return photos.size();
	}
	
	public static class PhotoViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Gives the cell an equal width and height of itemLength pixels.
		 */
		public PhotoViewHolder(View itemView, int itemLength) {
			super(itemView);
			ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
			layoutParams.height = itemLength;
			layoutParams.width = itemLength;
			itemView.setLayoutParams(layoutParams);
		}
	}
}
