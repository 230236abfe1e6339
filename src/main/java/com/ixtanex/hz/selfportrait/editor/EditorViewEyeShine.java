/*
 * Builds an editor panel with one seek bar (0 to 100) that drives a single FeatureInfo through the
 * shared EditEngine. The constructor sets up the panel, starts the bar at 50 and renders once.
 * While the user drags, only the feature's intensity and the percent label change; the render runs
 * when the drag stops. When face points are moved, any applied effect is undone and the bar is
 * reset to 0 before the makeup engine reloads face data. Confirm and cancel log the last strength
 * string as an analytics event.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.analytics.StatManager;
import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;
import java.util.Map;

public class EditorViewEyeShine extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,FacePointDisplayView.FacePointListener {
	
	private SeekBar trimSeekBar = null;
	private Bitmap bitmap = null;
	private FeatureInfo feature = null;
	private CommonHelpView helpView = null;
	private ImageView guideView=null;
	private SharedPreferences prefs=null;
	/**
	 * Holds the latest progress as text. It starts at "50" to match the bar's first position, and
	 * it is the value that confirm and cancel report.
	 */
	private String strength = "50";

	public EditorViewEyeShine(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public EditorViewEyeShine(Context context, EditEngine engine) {
		super(context, engine);
		initViews();
	}
	
	@TargetApi(17)
	private void initViews() {
		//设置title
		setTitle(R.string.eye_bag2);
	    
	    //添加bottom panel
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into bottomPanel, so the label lookup on the next line searches that panel.
		inflater.inflate(R.layout.editor_panel_trim_bottom, bottomPanel);
		TextView txView = (TextView) bottomPanel.findViewById(R.id.tx_content);
		txView.setText(R.string.eye_bright);

		//create feature
		feature = new FeatureInfo(9);		
		
		//get bitmap from engine
		bitmap = engine.getSource().getBitmap();
		
		//init seekbar
		trimSeekBar = (SeekBar)findViewById(R.id.editor_trim_seek);

		// 兼容RTL
		if (CommonUtil.isRtl())
		trimSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

		//set listener
		trimSeekBar.setOnSeekBarChangeListener(this);		
			
		//set max and min
		trimSeekBar.setMax(100);
		trimSeekBar.setMinimumHeight(10);
		// The listener is attached before this call, so a change to 50 fires onProgressChanged.
		// That sets the feature's intensity to 50 and strength to "50", and shows "50%" before the
		// first render below.
		trimSeekBar.setProgress(50);	
		
		setupButtons();
		
		//start process
		engine.getEffectEngine().setFeature(feature);
		// The first render uses the source bitmap with the feature at the intensity the bar just
		// set.
		engine.getEffectEngine().makeEffect(bitmap);
		displayView.invalidate();
		// Registered after the first render, so face-point edits can only arrive once an effect
		// exists.
		displayView.setOnFacePointChangeListener(this);
	}

	/**
	 * Acts only while the guide image is visible. It stops the guide's animation, hides it and
	 * persists "vertGuide" as false.
	 */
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
		// Reports edits only for a positive intensity. For example, a bar dragged to 0 returns
		// false.
		return feature.GetIntensity() > 0;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		strength = progress + "";
    	// Stores the intensity without rendering; the effect is rebuilt once in
    	// onStopTrackingTouch.
    	feature.setIntensity(progress);
    	barText.setVisibility(View.VISIBLE);
    	barText.setText(progress+"%");    	
    	// Cancels any fade still running from an earlier drag, so the label stays visible while
    	// the bar moves.
    	barText.clearAnimation();
    	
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
		engine.getEffectEngine().setFeature(feature);
		// Renders from the same bitmap each time, so the result reflects the final intensity and
		// does not stack earlier passes.
		engine.getEffectEngine().makeEffect(bitmap);
		displayView.invalidate();	
		
		// fade the percentage text
		handler.sendEmptyMessageDelayed(28673, 500L);
	}

	@Override
	public void prepareSave() {
		Map<String,String> eventcontent=new HashMap<String,String>();
		// Reads the bar directly rather than the strength field, so it reflects the current
		// position.
		String strength = String.valueOf(trimSeekBar.getProgress());
		eventcontent.put("strength",strength);
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	
	
	@Override
	public void onFaceInfoChanged(FaceInfo info) {
		// Restores only when an effect is applied. The bitmap is fetched again after
		// restoreOriginal so the reload below works on the restored source.
		if(trimSeekBar.getProgress() != 0) {
			engine.restoreOriginal();
    		bitmap = engine.getSource().getBitmap();
    		// Fires onProgressChanged, which sets the feature's intensity and strength to 0.
    		trimSeekBar.setProgress(0);
    	}
    	
    	MakeupEngine.ReloadFaceInfo(bitmap, info);
	}
	
	@Override
	protected void confirmEdit() {
		super.confirmEdit();
		// Runs after the base confirm and keeps this panel's final strength on the engine.
		engine.lastStrength = strength;
		Map<String, String> content = new HashMap<String, String>();  
		content.put("LightEyes", strength);
		StatManager.logEventWithParams(getContext(), "edit_lighteyes_yes", content);
	}
	
	@Override
	protected void onCancel() {
		super.onCancel();
		Map<String, String> content = new HashMap<String, String>();   
	    content.put("LightEyes", strength);
	    // Logs the same key as confirm, but under the cancel event name.
	    StatManager.logEventWithParams(getContext(), "edit_lighteyes_no", content);
	}	
}
