/*
 * Builds an eye editor panel with four buttons and one shared seek bar. Each button selects one of
 * four FeatureInfo objects, and the bar sets the intensity of whichever one is selected. All four
 * start at intensity 50, and the enlarge feature is rendered first through the shared EditEngine.
 * A button click or the end of a drag hands the active feature to the effect engine and re-renders
 * from the bitmap fetched at construction; progress changes in between only store the intensity.
 * Moving face points reloads face data without resetting any intensity.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;
import java.util.Map;

public class EditorViewEyes extends EditorViewBase implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,FacePointDisplayView.FacePointListener {
	
	private Bitmap bitmap = null;
	/**
	 * Always points to one of the four features below. The seek bar writes only to it, and each
	 * render passes only it to the effect engine.
	 */
	private FeatureInfo activeFeature = null;
	private FeatureInfo enlargeFeature = null;
	private FeatureInfo eyeFeature = null;
	private FeatureInfo darkFeature = null;
	private FeatureInfo shineFeature = null;
	private CommonHelpView helpView = null;
	private ImageView guideView=null;
	private SharedPreferences prefs=null;
	private RelativeLayout bigButton;
	private RelativeLayout eyeButton;
	private RelativeLayout blackButton;
	private RelativeLayout shineButton;

	public EditorViewEyes(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public EditorViewEyes(Context context, EditEngine engine) {
		super(context, engine);
		initViews();
	}

	private void initViews() {
		
	    //添加bottom panel
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.editor_panel_eye_bottom, bottomPanel);
		
		// Pins an empty FrameLayout to the bottom of overlayPanel, full width and wrapping its
		// content.
		overlayPanel.setGravity(Gravity.BOTTOM);
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		FrameLayout overlay = new FrameLayout(editorSettings.appContext);
		// Takes its id from its own hashCode, giving it a nonzero id that layout rules can
		// reference.
		overlay.setId(overlay.hashCode());
		
		overlayPanel.addView(overlay,panelParams);
		
		//create feature
		enlargeFeature = new FeatureInfo(5);	
		eyeFeature = new FeatureInfo(7);
		darkFeature = new FeatureInfo(8);
		shineFeature = new FeatureInfo(9);		
		
		//get bitmap from engine
		bitmap = engine.getSource().getBitmap();
		
		//default intensity
		enlargeFeature.intensity = 50;
		darkFeature.intensity = 50;
		eyeFeature.intensity = 50;
		shineFeature.intensity = 50;
		
		activeFeature = enlargeFeature;
		activeFeature.setIntensity(50);
		
		bigButton = (RelativeLayout)findViewById(R.id.big_button);
		bigButton.setOnClickListener(this);		
		eyeButton = (RelativeLayout)findViewById(R.id.eye_button);		
		eyeButton.setOnClickListener(this);		
		blackButton = (RelativeLayout)findViewById(R.id.black_button);		
		blackButton.setOnClickListener(this);		
		shineButton = (RelativeLayout)findViewById(R.id.shine_button);		
		shineButton.setOnClickListener(this);
		// The seek bar and its layout come from the base view and are shared by all four features.
		filterSeekBar.setOnSeekBarChangeListener(this);
		filterSeekLayout.setVisibility(View.VISIBLE);
		setupButtons();
		
		//start process
		engine.getEffectEngine().setFeature(activeFeature);
		engine.getEffectEngine().makeEffect(bitmap);
		// Shows the face points so they can be adjusted before a drag; onStartTrackingTouch hides
		// them again.
		displayView.setFacePointsVisible(true);
		displayView.setOnFacePointChangeListener(this);
		
		
	}

	private void initSaveTips(){
		if(guideView!=null&&guideView.getVisibility()==View.VISIBLE)
		{
			guideView.clearAnimation();
		    guideView.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	
	@Override
	public boolean hasEdits() {
		// Stays true while any feature is above 0. Because all four start at 50, it turns false
		// only after every one has been dragged to 0.
		return enlargeFeature.GetIntensity() > 0 ||eyeFeature.GetIntensity() > 0
				|| darkFeature.GetIntensity() > 0 || shineFeature.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Changes only the selected feature and does not render. For example, dragging to 30 with
		// the shine button active leaves the other three at their own values.
		activeFeature.setIntensity(progress);
    	
    	initSaveTips();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		// Hides the face points during the drag so they do not cover the preview.
		displayView.setFacePointsVisible(false);
		if(guideView!=null)
{
	guideView.clearAnimation();
		guideView.setVisibility(View.GONE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("vertGuide", false);
		editor.commit();
}	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		//update progress
		engine.getEffectEngine().setFeature(activeFeature);
		// Renders only the active feature from the construction-time bitmap.
		engine.getEffectEngine().makeEffect(bitmap);
		displayView.invalidate();	
		
	}

	@Override
	public void prepareSave() {
		Map<String,String> eventcontent=new HashMap<String,String>();
		// Collects each feature's intensity as a string; the map stays local to this method.
		eventcontent.put("UseEnlargeEyes", String.valueOf(enlargeFeature.GetIntensity()));
		eventcontent.put("", String.valueOf(eyeFeature.GetIntensity()));
		eventcontent.put("UseEyeDark", String.valueOf(darkFeature.GetIntensity()));
		eventcontent.put("UseEyeShine", String.valueOf(shineFeature.GetIntensity()));
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// An id that matches no button leaves activeFeature unchanged, but the current feature is
		// still re-rendered.
		int id = v.getId();
		if (id == R.id.big_button) {
			activeFeature = enlargeFeature;
		} 
		else if (id == R.id.eye_button) {
			activeFeature = eyeFeature;
		} 
		else if (id == R.id.black_button) {
			activeFeature = darkFeature;
		} 
		else if (id == R.id.shine_button) {
			activeFeature = shineFeature;
		} 
		engine.getEffectEngine().setFeature(activeFeature);
		engine.getEffectEngine().makeEffect(bitmap);
		displayView.invalidate();
	}
	
	
	@Override
	public void onFaceInfoChanged(FaceInfo info) {
    	// Unlike the single-bar eye panel, this does not restore the original or reset intensities
    	// before reloading face data.
    	MakeupEngine.ReloadFaceInfo(bitmap, info);
	}
	
}
