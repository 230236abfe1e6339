/*
 * Image view that shows a centred loading drawable from construction, and starts that drawable's
 * animation from a posted Runnable when it is an AnimationDrawable. It stores scale types for the
 * loading and loaded states and an optional width-to-height aspect, which onMeasure uses to derive
 * the height from the measured width.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydelor.shop.R;
import com.cydelor.shop.data.BitmapLoadTask;

public class AsyncImageView extends ImageView {
	private BitmapLoadTask bitmapDownloadTask = null;
	private Drawable bmpDefault = null;
	private ScaleType loadedScaleType = ScaleType.CENTER_CROP;
	private ScaleType loadingScaleType = ScaleType.CENTER;
	private float aspect = 0f;

	public AsyncImageView(Context context) {
		super(context);
		init(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		bmpDefault = context.getResources().getDrawable(R.drawable.anim_loading);
		this.setImageDrawable(bmpDefault);
		this.setScaleType(ScaleType.CENTER);
		Drawable drawable = getDrawable();
		if(drawable instanceof AnimationDrawable) {
			// Starting the animation is posted to the view's message queue rather than done inside
			// the constructor call.
			this.post(new Runnable() {
				@Override
				public void run() {
					((AnimationDrawable)drawable).start();
				}
			});
		}
	}

	public void setBmpDefault(Drawable bmpDefault) {
		this.bmpDefault = bmpDefault;
		this.setImageDrawable(this.bmpDefault);
		this.setScaleType(loadingScaleType);
	}

	public void setLoadedScaleType(ScaleType loadedScaleType) {
		this.loadedScaleType = loadedScaleType;
	}

	public ScaleType getmLoadedScaleType() {
		return loadedScaleType;
	}

	public void setLoadingScaleType(ScaleType loadingScaleType) {
		this.loadingScaleType = loadingScaleType;
	}

	public BitmapLoadTask getBitmapDownloadTask() {
		return bitmapDownloadTask;
	}

	public void setAspect(float aspect) {
		this.aspect = aspect;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mwidth = MeasureSpec.getSize(widthMeasureSpec);
		int mheight = MeasureSpec.getSize(heightMeasureSpec);

		// Aspect is width over height: with aspect 2 and a 300 px width, the height becomes 150
		// px. Zero, or a height already equal to width/aspect, keeps normal measurement.
		if(aspect == 0f || (mwidth/aspect == mheight)) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(mwidth, (int)(mwidth/aspect));
		}
	}

}
