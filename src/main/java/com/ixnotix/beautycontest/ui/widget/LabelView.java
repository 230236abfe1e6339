/*
 * Background for a two-tab header. labelType picks which side drawable fills its region, then a
 * border is stroked around the whole view and a thicker line is drawn along the top edge of the
 * selected side. The split point lies at 315/660 of the width. setLabelType stores the type and
 * requests a redraw; a type of -1 or a zero width draws nothing beyond the base View.
 */
package com.ixnotix.beautycontest.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.melnetor.util.DensityUtil;
import com.ixnotix.selfie.R;

public class LabelView extends View {

	private Context context = null;
	/**
	 * -1 draws nothing, 0 selects the left side, and any other value selects the right side.
	 */
	private int labelType = -1;
	private Drawable leftDrawable = null;
	private Drawable rightDrawable = null;

	public LabelView(Context context) {
		super(context);
		this.context = context;
		initResources();
	}

	public LabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initResources();
	}

	public LabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initResources(){
		leftDrawable = getResources().getDrawable(R.drawable.ic_labelview_left);
		rightDrawable = getResources().getDrawable(R.drawable.ic_labelview_right);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLabel(canvas);
	}

	/**
	 * Created in initResources, which the constructors call after this initializer has run, so it
	 * is non-null by the time onDraw runs.
	 */
	Paint paint = null;

	protected void drawLabel(Canvas canvas){

		if(labelType == -1) return;
		int width = getWidth();
		if(width == 0) return;

		// Width 660 gives centerLinear 315 and diff 345; width 1080 gives 340200/660 = 515 after
		// integer division, so diff is 565. Multiplying first matters, because 315/660 alone is 0
		// in int arithmetic.
		int centerLinear = 315 * width/660;
		int diff = width - centerLinear;

		paint.setColor(Color.parseColor("#FFF5F6"));

		if (labelType == 0) {
			// The left drawable covers 0..diff, which is the wider share of the width.
			leftDrawable.setBounds(0, 0, diff, getHeight());
			leftDrawable.draw(canvas);
		}else {
			rightDrawable.setBounds(centerLinear, 0, getWidth(), getHeight());
			rightDrawable.draw(canvas);
		}

		paint.setStyle(Paint.Style.FILL);

		int strokeWidth = DensityUtil.dpToPx(context, 1.0f);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#fcedef"));
		// Outlines the whole view with the 1 dp stroke.
		canvas.drawRect(0, 0, width, getHeight(), paint);

		strokeWidth = DensityUtil.dpToPx(context, 2.0f);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.parseColor("#ff3c5e"));

		if(labelType == 0){
			// The left type's top line spans 0..centerLinear and the right type's spans
			// diff..width, so both lines are centerLinear long.
			canvas.drawLine(0, 0, centerLinear, 0, paint);
		}else{
			canvas.drawLine(diff, 0, width, 0, paint);
		}
	}

	public void setLabelType(int type){
		labelType = type;
		// postInvalidate schedules onDraw and may be called off the UI thread.
		postInvalidate();
	}

}
