/*
 * List cell that shows a collage template's thumbnail with a lock badge and a "new" dot.
 * setCollage binds a template and an optional listener. onItemClick sends the template to onLocked
 * or onSelected, depending on whether the template is share-locked or missing. Clicking a cell
 * while a listener is set also clears the "RATIO169" flag in the "COLLAGECONFIG" shared
 * preferences when the template's aspect ratio counts as 16:9.
 */
package com.melnetor.collage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.util.CommonUtil;

public class CollageListItemView extends RelativeLayout {

	/**
	 * Callbacks fired from onItemClick: onLocked for a locked template, otherwise onSelected.
	 */
	public interface ItemListener {
		public void onSelected(CollageTemplate collage);
		public void onLocked(CollageTemplate collage);
	}
	
	private ItemListener listener = null;
	
	private CollageTemplate collage;
	private ImageView thumbView;
	private ImageView lockView;
	private ImageView newDotView = null;
	
	private Context context;
	
	public CollageListItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public CollageListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		// Inflates the layout into this view itself, so the three lookups below search its
		// children.
		inflate(context, R.layout.item_collage_list, this);
		thumbView = (ImageView) findViewById(R.id.collage_thumb);
		lockView = (ImageView) findViewById(R.id.collage_lock);
		newDotView = (ImageView) findViewById(R.id.iv_collage_dot);
	}
	
	/**
	 * A null template is ignored, leaving any earlier binding and badges as they were.
	 */
	public void setCollage(CollageTemplate collage) {
		if(collage != null) {
			this.collage = collage;
			thumbView.setImageBitmap(this.collage.getThumbnail());
			if (isLocked()) {
				lockView.setVisibility(View.VISIBLE);
			} else {
				lockView.setVisibility(View.GONE);
			}

			// Binding any template hides the new dot; INVISIBLE keeps its space in the layout.
			if(newDotView != null && newDotView.getVisibility() == View.VISIBLE) {
				newDotView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * A missing key counts as true, so the first call writes false and later calls write nothing.
	 */
	private void setNewDotDisable(String key) {
		SharedPreferences sp = context.getSharedPreferences("COLLAGECONFIG", Context.MODE_PRIVATE);
		if (sp.getBoolean(key, true)) {
			sp.edit().putBoolean(key, false).apply();
		}
	}
	
	/**
	 * The listener is replaced even when the template is null and the binding is ignored.
	 */
	public void setCollage(CollageTemplate collage, ItemListener listener) {
		this.listener = listener;
		setCollage(collage);
	}
	
	/**
	 * A view with no template counts as locked.
	 */
	public boolean isLocked() {
		return (collage == null || collage.isFbShareLocked());
	}

	/**
	 * Nothing happens without both a template and a listener, so the RATIO169 flag is also left
	 * alone when no listener is set.
	 */
	public void onItemClick() {
		if (collage != null) {
			if (this.listener != null) {
				if (isLocked()) {
					this.listener.onLocked(collage);
				} else {
					this.listener.onSelected(collage);
				}
				
				if (CommonUtil.isRatio169((float) collage.getAspectRatio())) {
					setNewDotDisable("RATIO169");
				}
			}	
		}
	}
	
	public ImageView getThumbView() {
		return thumbView;
	}
	
	/**
	 * Returns the thumbnail drawable's intrinsic width, or 0 before any image is set.
	 */
	public int getThumbImageWidth() {
		return thumbView.getDrawable() != null ? thumbView.getDrawable().getIntrinsicWidth() : 0;
	}
}
