/*
 * Shows the color-background frames from FrameLibrary as a row of equally weighted, centered icons
 * and reports the tapped one. Each ImageView's id is its index into frames and colorIconRes, which
 * the click handler reads back to pick the item and store its name in FrameSettings. Unlike the
 * blur list, no pressed state is kept, so icons never change after construction.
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

import java.util.List;

public class FrameColorList extends BaseFrameEditorList {
    /**
     * Indexed by frame position, so it must have at least as many entries as getColorFrames
     * returns; seven are listed here.
     */
    private int[] colorIconRes = {R.drawable.frame_back_white, R.drawable.frame_back_black, R.drawable.frame_back_blue, R.drawable.frame_back_green, R.drawable.frame_back_grey, R.drawable.frame_back_red, R.drawable.frame_back_yellow};
    private List<FrameItem> frames;
    public FrameColorList(Context context) {
        super(context);
        buildColorItems();
    }
    
    private void buildColorItems(){
        // Frames are loaded with the application context, while the item views use the view's own
        // context.
        frames = FrameLibrary.getColorFrames(getContext().getApplicationContext());
        for (int i = 0; i < frames.size(); i++) {
            RelativeLayout itemLayout = new RelativeLayout(getContext());
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            itemLayout.setLayoutParams(lp);
            
            ImageView frameImageView = new ImageView(getContext());
            frameImageView.setId(i);
            frameImageView.setImageResource(colorIconRes[i]);
            frameImageView.setOnClickListener(itemClickListener);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                frameImageView.setBackgroundResource(R.drawable.ripple_round_bg);
            }
            RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            itemLayout.addView(frameImageView, imgLp);
            addView(itemLayout);
        }
    }
    
    
    private OnClickListener itemClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Without a listener the tap is ignored entirely, including the FrameSettings update.
            if(frameChooseListener != null){
                frameChooseListener.onFrameChosen(frames.get(v.getId()));
                FrameSettings.effectName = frames.get(v.getId()).getName();
            }
        }
    };
}
