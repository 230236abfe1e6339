/*
 * Builds its views once in the constructor: a column of thumbnail and name inside a FrameLayout,
 * with three badges laid over it. After that it only changes images, colours, padding and
 * visibility. Each badge has a setter pair that shows and hides it, and nothing resets the badges
 * on its own, so a cell reused for another filter keeps what was last set until the caller sets it
 * again.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.filter.FilterItem;
import com.melnetor.filter.R;
import com.melnetor.util.DensityUtil;

/**
 * One cell of the filter strip: the filter's thumbnail with its name below, framed while it is
 * selected, a dot on a favourite, a "new" tag, and a divider on its trailing edge after the last
 * favourite. The store's cell shows the store's thumbnail and its name in the store's colour.
 */
public class FilterListItemView extends FrameLayout {
	private static final int NAME_COLOR = 0xff424242;
	private static final int STORE_COLOR = 0xffe91e63;
	private static final int SELECTED_COLOR = 0xffe91e63;
	private static final int FAVORITE_COLOR = 0xffffc107;
	private static final int DIVIDER_COLOR = 0xffbdbdbd;

	private final ImageView thumb;
	private final TextView name;
	private final TextView newTag;
	private final View favoriteMark;
	private final View divider;
	private FilterItem filter = null;

	public FilterListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The thumbnail side and the name width, 56 dp converted to pixels for this screen.
		int size = DensityUtil.dipToPx(context, 56);
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		thumb = new ImageView(context);
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(thumb, size, size);
		name = new TextView(context);
		name.setGravity(Gravity.CENTER);
		name.setSingleLine();
		name.setTextSize(11);
		name.setTextColor(NAME_COLOR);
		// The name sits under the thumbnail at the same width.
		cell.addView(name, size, LayoutParams.WRAP_CONTENT);
		// The column is added first, so the badges added after it are drawn over it.
		addView(cell);

		int dot = DensityUtil.dipToPx(context, 8);
		favoriteMark = new View(context);
		favoriteMark.setBackgroundColor(FAVORITE_COLOR);
		// An 8 dp square in the top start corner.
		addView(favoriteMark, new LayoutParams(dot, dot, Gravity.TOP | Gravity.START));
		newTag = new TextView(context);
		newTag.setText(R.string.filter_new);
		newTag.setTextSize(9);
		newTag.setTextColor(0xffffffff);
		newTag.setBackgroundColor(STORE_COLOR);
		addView(newTag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		divider = new View(context);
		divider.setBackgroundColor(DIVIDER_COLOR);
		// 1 dp wide and as tall as the thumbnail, on the end edge.
		addView(divider, new LayoutParams(DensityUtil.dipToPx(context, 1), size, Gravity.END | Gravity.TOP));
		// Every badge starts hidden until its setter shows it.
		favoriteMark.setVisibility(GONE);
		newTag.setVisibility(GONE);
		divider.setVisibility(GONE);
	}

	public void setFilterName(String text) {
		name.setText(text);
		// Resets the colour, so the store colour from applyStoreStyle lasts only until the name is
		// set again.
		name.setTextColor(NAME_COLOR);
	}

	public void setFilterThumb(Bitmap bitmap) {
		thumb.setImageBitmap(bitmap);
	}

	public void setFilter(FilterItem filter) {
		this.filter = filter;
	}

	public void setFavorite(boolean favorite) {
		favoriteMark.setVisibility(favorite ? VISIBLE : GONE);
	}

	public void select() {
		int frame = DensityUtil.dipToPx(getContext(), 2);
		// The padding insets the bitmap, so the background colour shows as a 2 dp frame around it.
		thumb.setPadding(frame, frame, frame, frame);
		thumb.setBackgroundColor(SELECTED_COLOR);
		// Also sets the view's selected state.
		setSelected(true);
	}

	public void unselect() {
		thumb.setPadding(0, 0, 0, 0);
		// Colour 0 is fully transparent, so together with zero padding the frame goes away.
		thumb.setBackgroundColor(0);
		setSelected(false);
	}

	public void showDivider() {
		divider.setVisibility(VISIBLE);
	}

	public void hideDivider() {
		divider.setVisibility(GONE);
	}

	public void setAsNew() {
		newTag.setVisibility(VISIBLE);
	}

	/**
	 * Hides the "new" tag; returns whether it was showing.
	 */
	public boolean clearNewTag() {
		// Read before hiding, so the result tells whether this call hid the tag; a second call
		// returns false.
		boolean shown = newTag.getVisibility() == VISIBLE;
		newTag.setVisibility(GONE);
		return shown;
	}

	public void applyStoreThumb() {
		// Replaces any bitmap from setFilterThumb, and a later setFilterThumb replaces it in turn.
		thumb.setImageResource(R.drawable.filter_store_thumb);
	}

	public void applyStoreStyle() {
		name.setTextColor(STORE_COLOR);
	}
}
