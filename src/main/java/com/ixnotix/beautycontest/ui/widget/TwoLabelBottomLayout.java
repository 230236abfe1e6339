/*
 * Bottom bar with vote and post buttons, built on TwoLabelLayout. Overriding initViews replaces
 * the base tab inflation, so the base constructor inflates this bar instead. A touch listener
 * swaps each button between its normal and pressed backgrounds, and the click handler reports
 * position 0 for vote and 1 for post, with this layout's id, through the inherited checkListener.
 * setBtnEnable toggles both buttons together.
 */
package com.ixnotix.beautycontest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnotix.selfie.R;

public class TwoLabelBottomLayout extends TwoLabelLayout implements View.OnClickListener, View.OnTouchListener{

	/**
	 * Index 0 is the normal background and index 1 the pressed one; postBackgrounds follows the
	 * same order.
	 */
	private static final int[] voteBackgrounds = new int[] {
		R.drawable.ic_bct_vote_bg_normal,
		R.drawable.ic_bct_vote_bg_pressed
	};
	
	private static final int[] postBackgrounds = new int[] {
		R.drawable.ic_bct_post_bg_normal, 
		R.drawable.ic_bct_post_bg_pressed
	};
	
	// no initializers: these are set from the super constructor via initViews()
	private TextView voteView;
	private TextView postView;
	
	public TwoLabelBottomLayout(Context context) {
		super(context);
	}

	public TwoLabelBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoLabelBottomLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initViews(){
		// Runs inside the base constructor after it has set context, which this inflation needs.
		View label = LayoutInflater.from(context).inflate(R.layout.layout_beautyct_votelabel, this);
		label.findViewById(R.id.iv_vote).setOnTouchListener(this);
		label.findViewById(R.id.iv_post_pic).setOnTouchListener(this);
		voteView = (TextView)label.findViewById(R.id.iv_vote);
		voteView.setOnClickListener(this);
		postView = (TextView)label.findViewById(R.id.iv_post_pic);
		postView.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		updateBackground(event, v);
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs and onClick fires.
		return false;
	}
	
	protected void updateBackground(MotionEvent event, View view){
		if(view == null)
			return;
		// ACTION_DOWN and ACTION_MOVE show the pressed background; every other action, such as UP
		// or CANCEL, restores the normal one.
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
			switch (view.getId()) {
			case R.id.iv_vote:
				view.setBackgroundResource(voteBackgrounds[1]);
				break;

			case R.id.iv_post_pic:
				view.setBackgroundResource(postBackgrounds[1]);
				break;
				
			default:
				break;
			}
		}else{
			switch (view.getId()) {
			case R.id.iv_vote:
				view.setBackgroundResource(voteBackgrounds[0]);
				break;

			case R.id.iv_post_pic:
				view.setBackgroundResource(postBackgrounds[0]);
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_vote:
			// Unlike the base tab listener, this reports every tap, with no check for a change of
			// position.
			if(checkListener != null){
				checkListener.onLabelSelected(getId(), 0);
			}
			break;
			
		case R.id.iv_post_pic:
			if(checkListener != null){
				checkListener.onLabelSelected(getId(), 1);
			}
			break;

		default:
			break;
		}
	}
	
	public void setBtnEnable(boolean enable){
		if(postView != null){
			postView.setEnabled(enable);
		}
		if(voteView != null){
			voteView.setEnabled(enable);
		}
	}
}
