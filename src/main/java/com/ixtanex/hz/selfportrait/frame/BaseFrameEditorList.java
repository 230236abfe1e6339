/*
 * Base LinearLayout for the frame tool strips; subclasses add clickable items and report picks
 * through the single stored listener, ignoring clicks while it is null.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.widget.LinearLayout;

import com.melnetor.frame.FrameItem;

public class BaseFrameEditorList extends LinearLayout {
    
    protected FrameChooseListener frameChooseListener;
    
    public BaseFrameEditorList(Context context) {
        super(context);
    }

    public void setOnFrameChooseListener(FrameChooseListener listener){
        frameChooseListener = listener;
    }
    
    public interface FrameChooseListener{
        public void onFrameChosen(FrameItem chosenItem);
    }
}
