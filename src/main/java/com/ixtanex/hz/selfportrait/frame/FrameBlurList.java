/*
 * Shows the blur-style frames from FrameLibrary as a row of equally weighted icons and marks one
 * as pressed. The constructor builds one centered ImageView per frame, using the view id as the
 * shared index into frames, frameImageViews and both icon arrays. A click or setCurrentFrame first
 * restores every normal icon, then swaps the chosen one to its pressed drawable; clicks also
 * notify the listener and record the frame name in FrameSettings.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.faceeditor.R;
import com.melnetor.frame.FrameItem;
import com.melnetor.frame.FrameLibrary;

import java.util.ArrayList;
import java.util.List;

public class FrameBlurList extends BaseFrameEditorList {
    private List<ImageView> frameImageViews;
    /**
     * Normal and pressed icons are paired by position, so both arrays need at least as many
     * entries as getBlurFrames returns.
     */
    private int[] frameIconRes = {R.drawable.frame_mohu_selector, R.drawable.frame_wave_selector, R.drawable.frame_fangge_selector, R.drawable.frame_dot_selector, R.drawable.frame_maoboli_selector};
    private int[] pressedIconRes= {R.drawable.frame_blur_pressed, R.drawable.wave_pressed, R.drawable.fangge_pressed, R.drawable.yuan_pressed, R.drawable.maoboli_pressed};
    private List<FrameItem> frames;
    public FrameBlurList(Context context) {
        super(context);
        buildFrameItems();
    }


    private void buildFrameItems(){
        frames = FrameLibrary.getBlurFrames(getContext());
        frameImageViews = new ArrayList<ImageView>();
        for (int i = 0; i < frames.size(); i++) {
            RelativeLayout itemLayout = new RelativeLayout(getContext());
            // Zero width with weight 1 splits the row evenly, e.g. five frames each take a fifth.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            itemLayout.setLayoutParams(lp);
            
            ImageView frameImageView = new ImageView(getContext());
            // The id doubles as the list index read back by resetFrameIcons and the click handler.
            frameImageView.setId(i);
            frameImageView.setImageResource(frameIconRes[i]);
            frameImageView.setOnClickListener(itemClickListener);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                frameImageView.setBackgroundResource(R.drawable.ripple_round_bg);
            }
            RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            itemLayout.addView(frameImageView, imgLp);
            frameImageViews.add(frameImageView);
            addView(itemLayout);
        }
    }
    private void resetFrameIcons(){
    	for(ImageView frame: frameImageViews){
    		frame.setImageResource(frameIconRes[frame.getId()]);
    	}
    }
    
    private OnClickListener itemClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(frameChooseListener != null){
            	resetFrameIcons();
            	int id = v.getId();
            	// change the icon
            	frameImageViews.get(id).setImageResource(pressedIconRes[id]);
            	// pass the item
            	frameChooseListener.onFrameChosen(frames.get(id));
            	FrameSettings.effectName = frames.get(id).getName();
            }
        }
    };


	public void setCurrentFrame(FrameItem frame) {
		// reset the status of each icon first
		resetFrameIcons();
		// pick a right one
		if(frames.contains(frame)){
			// Matching goes through List.contains and indexOf, so it depends on FrameItem
			// equality; a frame not in the list leaves all icons normal.
			int index = frames.indexOf(frame);
			frameImageViews.get(index).setImageResource(pressedIconRes[index]);
		}
	}
}
