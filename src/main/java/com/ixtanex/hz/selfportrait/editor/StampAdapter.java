/*
 * Shows the stickers of one StampPack as thumbnails and reports taps with the sticker's position.
 * A sticker without a thumbnail gets a default image and a download request. A successful download
 * sets the thumbnail with a 250 ms fade-in.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;
import com.cydelor.shop.stamp.StampManager;
import com.cydelor.stamp.FileStamp;
import com.cydelor.stamp.StampPack;

import java.util.List;

public class StampAdapter extends RecyclerView.Adapter{

	private Context context = null;
	private LayoutInflater inflater = null;
	private StampPack stampGroup = null;
	private List<FileStamp> stamps = null;
	private OnStampClickListener listener;
	private StampManager downloader = StampManager.getInstance();
	/**
	 * Serializes the bitmap swap and fade-in done in download callbacks.
	 */
	Object lock = new Object();

	public interface OnStampClickListener {
		/**
		 * 点击的时候回调
		 * @param view  被点击的View
		 * @param index  Stamp的索引
		 */
		void onStampClick(View view, int index);
	}

	public StampAdapter(Context context, StampPack stampGroup) {
		this.context = context;
		this.stampGroup = stampGroup;
		inflater = LayoutInflater.from(context);

		// If the pack fails to load its stickers, stamps stays null and the list shows no items.
		try {
			stamps = stampGroup.getStamps();
		} catch (Exception e) {
			Log.e("StampAdapter", "failed to load stamps", e);
		}
	}

	public StampViewHolder createStampHolder(ViewGroup parent, int viewType){
		View stampItem  =  inflater.inflate(R.layout.editor_face_stamp_item, null);
		return  new StampViewHolder(stampItem)	;
	}

	public void setOnStampClickListener(OnStampClickListener l) {
		listener = l;
	}

	public void  bindStamp(StampViewHolder holder, final int position) {

		final ImageView thumb = holder.thumb;
		Log.e("tp_thread", "position = " + position);
		// The tag holds the sticker object itself, so the download callback can compare by
		// identity.
		thumb.setTag(stamps.get(position));
		Bitmap bitmap = stamps.get(position).getThumbnail();

		if (bitmap == null) {
			try {
				thumb.setImageResource(R.drawable.sticker_default_thumb);
			} catch (OutOfMemoryError oom) {

			} catch (Exception e) {
			}

			// The callback writes to the ImageView captured at bind time only if that view
			// still shows the same sticker.
			downloader.downloadStampImage(stampGroup, stamps.get(position), new StampManager.DownloadCallback() {
				@Override
				public void onResult(boolean success) {
					if (success && thumb.getTag() == stamps.get(position)) {
						synchronized(lock) {
							thumb.setImageBitmap(stamps.get(position).getThumbnail());
							AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
							fadeInAnimation.setDuration(250);
							thumb.startAnimation(fadeInAnimation);
						}
					}
				}
			});
		} else {
			thumb.setImageBitmap(bitmap);
		}

		thumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Reports the position captured at bind time.
					listener.onStampClick(v, position);
				}
			}
		});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindStamp((StampViewHolder)holder, position);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return  createStampHolder(parent, viewType);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names the same sticker only while the list is unchanged.
		return position;
	}

	@Override
	public int getItemCount() {
		// Zero when the pack failed to load, so bindStamp never indexes a null list.
		return stamps == null ? 0 : stamps.size();
	}

	public static class StampViewHolder extends RecyclerView.ViewHolder{ ImageView thumb;

		public StampViewHolder(View itemView) {
			super(itemView);
			thumb = (ImageView) itemView.findViewById(R.id.stamp_image);
		}
	}
}
