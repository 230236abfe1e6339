/*
 * Two-tab header in which initViews stacks a LabelView beneath an inflated pair of tab texts, both
 * filling the frame. A tab click sets selectedIndex to 0 for the rank list tab and to 1 otherwise.
 * Only when the index changes does it notify checkListener with this layout's id and update both
 * the texts' selected state and the LabelView's side. setSelected sets the index from code without
 * notifying anyone, and the constructors assign context before calling the overridable initViews.
 */
package com.ixnotix.beautycontest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnotix.selfie.R;

public class TwoLabelLayout extends FrameLayout {
	
	protected Context context = null;
	private LabelView labelView = null;
	private TextView rankListView = null;
	private TextView postPicMeView = null;
	/**
	 * 0 is the rank list tab and 1 the other tab; setSelected and the click handler store only
	 * these two values.
	 */
	private int selectedIndex = 0;
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int lastIndex = selectedIndex;
			// Any view other than tv_rank_list counts as index 1.
			selectedIndex = v.getId() == R.id.tv_rank_list ? 0 : 1;
			// Tapping the already selected tab does nothing, so the listener hears only real
			// changes.
			if(lastIndex != selectedIndex){
				if(checkListener != null){
					checkListener.onLabelSelected(getId(), selectedIndex);
				}
				updateSelection();
			}
		}
	};
	
	public TwoLabelLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public TwoLabelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public TwoLabelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	protected void initViews(){
		labelView = new LabelView(context);
		// Added first, so it is drawn beneath the tab texts added after it.
		addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		labelView.setLabelType(selectedIndex);
		
		// Inflated with no parent, then added with explicit MATCH_PARENT params so it fills the
		// frame.
		View label = LayoutInflater.from(context).inflate(R.layout.layout_beautyct_ranklabel, null);
		rankListView = (TextView)label.findViewById(R.id.tv_rank_list);
		postPicMeView = (TextView)label.findViewById(R.id.tv_post_pic_me_list);
		rankListView.setOnClickListener(clickListener);
		postPicMeView.setOnClickListener(clickListener);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSelected(int type){
		// Any nonzero type maps to 1, so for example 2 or -1 selects the second tab.
		selectedIndex = type == 0 ? 0 : 1;
		updateSelection();
	}
	
	public int getType(){
		return selectedIndex;
	}
	
	private void updateSelection(){
		if(selectedIndex == 0){
			rankListView.setSelected(true);
			postPicMeView.setSelected(false);
		}else{
			postPicMeView.setSelected(true);
			rankListView.setSelected(false);
		}
		if(labelView != null)
			labelView.setLabelType(selectedIndex);
	}

	/**
	 * Protected so subclasses such as the bottom bar can send their own selections through it;
	 * while it is null, no one is notified.
	 */
	protected OnCheckListener checkListener = null;
	public void setCheckListener(OnCheckListener listener){
		checkListener = listener;
	}

	public interface OnCheckListener{
		void onLabelSelected(int viewId, int position);
	}
}
