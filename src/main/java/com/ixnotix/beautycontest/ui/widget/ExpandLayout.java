/*
 * Collapsible rules panel whose header click flips the expanded flag, rotates the arrow over 300
 * ms and animates the content block's height over 400 ms. When the flag is true after the flip,
 * the height runs from contentHeight down to 0; when it is false, the height runs from 0 up to
 * contentHeight. That height is measured after a layout pass the first time the flag turns false,
 * then cached. The animating flag drops header clicks while a height animation runs, and setText
 * and setDescription only fill the text views.
 */
package com.ixnotix.beautycontest.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotix.selfie.R;

public class ExpandLayout extends LinearLayout {

	private Context context = null;
	private ImageView arrowImage = null;
	private LinearLayout contentLayout = null;
	private TextView descriptionView = null;
	private TextView winningView = null;
	private TextView tipsView = null;
	/**
	 * Starts true, so the first header click sets it false and takes the measuring branch.
	 */
	private boolean expanded = true;
	/**
	 * Cached pixel height of the content block; 0 means not yet measured, which routes the next
	 * false-flag click through a layout listener.
	 */
	private int contentHeight = 0;
	/**
	 * Set by animateContent and cleared in onAnimationEnd; while it is true, header clicks are
	 * ignored.
	 */
	private boolean animating = false;
	
	public ExpandLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ExpandLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ExpandLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	protected void initViews(){
		// Inflating with this as root attaches the layout to this LinearLayout, so the returned
		// view is this layout and the lookups search its inflated children.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_beautycontest_rules, this);
		arrowImage = (ImageView)view.findViewById(R.id.iv_beautycontest_alert);
		contentLayout = (LinearLayout)view.findViewById(R.id.ll_beautycontest_desc);
		view.findViewById(R.id.rl_beautycontest_desc).setOnClickListener(toggleListener);
		winningView = (TextView)view.findViewById(R.id.tv_winning_content);
		tipsView = (TextView)view.findViewById(R.id.tv_tips_content);
		descriptionView = (TextView)view.findViewById(R.id.tv_description);
	}

	private OnClickListener toggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(animating) return;
			expanded = !expanded;
			// Made visible on every click so the block has a real height to measure and to
			// animate.
			contentLayout.setVisibility(View.VISIBLE);
			// Rotation runs from 180 to 0 when the flag becomes true and from 0 to 180 when it
			// becomes false.
			ObjectAnimator hold = ObjectAnimator.ofFloat(arrowImage, "rotation", expanded? 180.0f: 0.0f, !expanded?180.0f:0.0f);
			hold.setDuration(300);
			hold.start();
			if(expanded){
				animateContent();
			} else {
				// Once measured, the cached height is reused and no layout pass is awaited.
				if(contentHeight > 0){ 
					animateContent();
					return;
				}
				// The height is only known after layout; this one-shot listener reads it, removes
				// itself so later layouts do not re-trigger it, then starts the animation.
				contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						contentHeight = contentLayout.getHeight();
						contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						animateContent();
					}
				});
			}
		}
	};

	private void animateContent(){
		ValueAnimator ani;
		if (expanded) {
			// For example, with contentHeight 600 the block shrinks from 600 to 0 over 400 ms,
			// while the else branch grows it from 0 to 600.
			ani = ObjectAnimator.ofInt(contentHeight, 0);
		} else {
			ani = ObjectAnimator.ofInt(0, contentHeight);
		}
		ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				// Each frame writes the animated value into the layout params; setLayoutParams
				// then relays out the block at the new height.
				ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
				lp.height = value;
				contentLayout.setLayoutParams(lp);
			}
		});
		ani.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}
			@Override
			public void onAnimationEnd(Animator animator) {
				// Clearing the flag here re-enables header clicks.
				animating = false;
			}
			@Override
			public void onAnimationCancel(Animator animator) {
			}
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		ani.setDuration(400);
		ani.start();
		animating = true;
	}
	
	/**
	 * WINNING writes to the winning text view; TIPS, the only other value, writes to the tips
	 * view.
	 */
	public void setText(String text, TYPE type){
		(type == TYPE.WINNING ? winningView : tipsView).setText(text);
	}

	public void setDescription(String text){
		descriptionView.setText(text);
	}
	
	public static enum TYPE{
		WINNING,
		TIPS
	}
}
