/*
 * Inflates a fixed strip of four tools (crop, rotate, horizontal flip and vertical flip) and turns
 * each tap into a FrameItem for the listener while updating the shared FrameSettings. Crop creates
 * a fresh locked item whose scale mode alternates between fit and crop, tracked by isCropChecked;
 * the other three reuse entries 1 to 3 of FrameLibrary's front frames with a tool-specific scale
 * mode. setIsCurrentCrop lets the owner sync the crop icon and toggle state without firing the
 * listener.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;
import com.melnetor.frame.FrameItem;
import com.melnetor.frame.FrameLibrary;

public class FrameEditorList extends BaseFrameEditorList {
    
    private ImageView cropView, rotateView, xTurnView, yTurnView;
    /**
     * True means crop is on; the crop icon then shows the incrop drawable.
     */
    private boolean isCropChecked = false;
    
    public FrameEditorList(Context context) {
        super(context);
        initToolViews();
    }
    
    private void initToolViews() {
        inflate(getContext(), R.layout.frame_edit_list, this);
        cropView = (ImageView) findViewById(R.id.iv_frame_edit_crop);
        rotateView = (ImageView) findViewById(R.id.iv_frame_edit_rotate);
        xTurnView = (ImageView) findViewById(R.id.iv_frame_edit_x_turn);
        yTurnView = (ImageView) findViewById(R.id.iv_frame_edit_y_turn);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            cropView.setBackgroundResource(R.drawable.ripple_round_bg);
            rotateView.setBackgroundResource(R.drawable.ripple_round_bg);
            xTurnView.setBackgroundResource(R.drawable.ripple_round_bg);
            yTurnView.setBackgroundResource(R.drawable.ripple_round_bg);
        }

        cropView.setOnClickListener(toolClickListener);
        rotateView.setOnClickListener(toolClickListener);
        xTurnView.setOnClickListener(toolClickListener);
        yTurnView.setOnClickListener(toolClickListener);
    }
    
    private OnClickListener toolClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // With no listener no tool acts, so neither the toggle nor FrameSettings changes.
            if(frameChooseListener != null){
                FrameItem chosenItem = null;
                switch (v.getId()) {
                case R.id.iv_frame_edit_crop:{
                	// create a new item
                    chosenItem = new FrameItem(getContext(), null);
                    // Reads the state before flipping it: if crop was on, this tap turns it off
                    // with fit_center, and vice versa, so cropEnabled ends up equal to the new
                    // state.
                    if(isCropChecked){
                    	cropView.setImageResource(R.drawable.frame_crop_selector);
                        chosenItem.setScaleMode("fit_center");
                    }else{
                    	cropView.setImageResource(R.drawable.frame_incrop_selector);
                    	chosenItem.setScaleMode("center_crop");
                    }
                    isCropChecked = ! isCropChecked;
                    chosenItem.lock();
                    FrameSettings.cropEnabled = isCropChecked;
                    break;
                }
                case R.id.iv_frame_edit_rotate:{
                    // Assumes the front frame list has at least four entries, since indexes 1 to 3
                    // are used.
                    chosenItem = FrameLibrary.getFrontFrames(getContext()).get(1);
                    chosenItem.setScaleMode("front_rotate");
                    // Steps through 0, 90, 180 and 270 and then wraps, e.g. 270 + 90 = 360 becomes
                    // 0.
                    FrameSettings.rotationDegrees = (FrameSettings.rotationDegrees + 90) % 360;
                    break;
                }
                case R.id.iv_frame_edit_x_turn:{
                    chosenItem = FrameLibrary.getFrontFrames(getContext()).get(2);
                    chosenItem.setScaleMode("front_x_turn");
                    FrameSettings.flipX = ! FrameSettings.flipX;
                    break;
                }
                case R.id.iv_frame_edit_y_turn:{
                    chosenItem = FrameLibrary.getFrontFrames(getContext()).get(3);
                    chosenItem.setScaleMode("front_y_turn");
                    FrameSettings.flipY = ! FrameSettings.flipY;
                    break;
                }
                default:
                    break;
                }
                if(chosenItem != null)
                    frameChooseListener.onFrameChosen(chosenItem);
            }
        }
    };

	/**
	 * Only sets the toggle and icon; FrameSettings.cropEnabled and the listener are left
	 * untouched.
	 */
	public void setIsCurrentCrop(boolean isCrop) {
		isCropChecked = isCrop;
		if(isCropChecked){
        	cropView.setImageResource(R.drawable.frame_incrop_selector);
        }else{
        	cropView.setImageResource(R.drawable.frame_crop_selector);
        }
	}
    
}
