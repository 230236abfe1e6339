/*
 * Builds and caches one tool strip per type, so repeated calls return the same view, and rebinds
 * the given listener and full-size layout params each time. Before returning, the editor strip is
 * synced to the frame view's crop state and the blur strip to its current effect frame; the color
 * strip gets no sync.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.frame.view.FrameView;

public class FrameListFactory {
    private BaseFrameEditorList editorList, colorList, blurList;
    
    public View createFrameList(Context context, int type, BaseFrameEditorList.FrameChooseListener listener, FrameView frameView){
        BaseFrameEditorList list = null;
        // 1: editing tools, 2: background colors, 3: blur effects
        switch (type) {
        case 1:{
        	if(editorList == null){
        		editorList = new FrameEditorList(context);
        	}
        	((FrameEditorList)editorList).setIsCurrentCrop(frameView.getFrameConfig().isCenterCrop());
            list = editorList;
            break;
        }
        case 2:{
        	if(colorList == null){
        		colorList = new FrameColorList(context);
        	}
            list = colorList;
            break;
        }
        case 3:{
        	if( blurList == null){
        		blurList = new FrameBlurList(context);
        	}
        	((FrameBlurList)blurList).setCurrentFrame(frameView.getFrameConfig().getEffectFrame());
            list = blurList;
            break;
        }
        default:
            break;
        }
        // Replaces any listener set by an earlier call, so only the latest caller is notified.
        list.setOnFrameChooseListener(listener);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return list;
    }
}
