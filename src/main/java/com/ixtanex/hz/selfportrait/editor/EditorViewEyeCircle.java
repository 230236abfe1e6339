/*
 * Applies a dark-circle removal feature whose strength follows a 0 to 100 seek bar, rendering into
 * the engine's bitmap when a drag ends. The bottom panel reuses the trim layout with its label
 * replaced. Bar changes update the feature's intensity, the percentage label and a strength
 * string. That string is stored in the engine on confirm and logged with the confirm, back and
 * cancel events. When face points change, an applied strength is undone by resetting the image and
 * the bar before new face data is loaded.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.analytics.StatManager;
import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewEyeCircle extends EditorViewBase implements SeekBar.OnSeekBarChangeListener, FacePointDisplayView.FacePointListener {

	private SeekBar seekBar = null;
	private Bitmap bitmap = null;
	private FeatureInfo info = null;
	private CommonHelpView helpView = null;
	private ImageView guideView = null;
	private SharedPreferences prefs = null;

	public EditorViewEyeCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public EditorViewEyeCircle(Context context, EditEngine engine) {
		super(context, engine);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initViews() {
		inflate(getContext(), R.layout.editor_panel_trim_bottom,
				bottomPanel);
		
		TextView tx = (TextView)bottomPanel.findViewById(R.id.tx_content);
		tx.setText(R.string.eye_bag1); 

		// Holds the intensity that the bar writes; hasEdits and every render read it.
		info = new FeatureInfo(8);

		// 获取到了bitmap的实例.
		bitmap = engine.getImageHolder().getBitmap();
		seekBar = (SeekBar) findViewById(R.id.editor_trim_seek);

		if( CommonUtil.isRtlLayout() ) {
			seekBar.setLayoutDirection(SeekBar.LAYOUT_DIRECTION_RTL);
		}

		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(100);
		seekBar.setMinimumHeight(10);
		seekBar.setProgress(50);
		setupButtons();
 
		// Renders once during setup, before the face-point listener is attached.
		engine.getMakeupRenderer().setFeature(info);
		engine.getMakeupRenderer().makeEffect(bitmap);
		
		displayView.setFacePointsVisible(false);

		displayView.setOnFacePointChangeListener(this);
		
		StatManager.logEvent(getContext(), "edit_RemoveDarkCircles_use");
	}

	private void initSaveTips() {
		// Acts only while the guide is showing. It hides the guide and writes vertGuide=false with
		// a synchronous commit.
		if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
			guideView.clearAnimation();
			guideView.setVisibility(View.GONE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	@Override
	public boolean hasEdits() {
		// A bar at 0 leaves intensity 0, which counts as no edit.
		return info.GetIntensity() > 0;
	}
	/**
	 * Text copy of the last bar value. It starts at "50" to match the bar and feeds the analytics
	 * events and the engine on confirm.
	 */
	private String strength = "50";

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		strength = ""+progress;
		// Rendering is deferred to onStopTrackingTouch, so dragging only changes the stored
		// intensity and the label.
		info.setIntensity(progress);
		barText.setVisibility(View.VISIBLE);
		barText.setText(progress + "%");
		barText.clearAnimation();

		initSaveTips();

	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		displayView.setFacePointsVisible(false);

		if (guideView != null) {
			guideView.clearAnimation();
			guideView.setVisibility(View.GONE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		engine.getMakeupRenderer().setFeature(info);
		engine.getMakeupRenderer().makeEffect(bitmap);
		displayView.invalidate();
		// Delayed 500 ms message sent after each render.
		handler.sendEmptyMessageDelayed(28673, 500);
	}

	@Override
	public void prepareSave() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("strength", String.valueOf(seekBar.getProgress()));
	}

	@Override
	public boolean onBackPressed() {
		// Logs the no-change event with the current strength before the base class handles back.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("RemoveDarkCircles_no", strength);
		StatManager.logEventWithParams(getContext(), "edit_RemoveDarkCircles_no", map);	

		return super.onBackPressed();
	}

	@Override
	public void onFaceInfoChanged(FaceInfo info1) {
		// Unlike the eye-enlarging panel, no delayed message follows this reset. setProgress(0)
		// still drives onProgressChanged to intensity 0 and strength "0".
		if( seekBar.getProgress() != 0 ) {
			engine.resetImage();
			bitmap = engine.getImageHolder().getBitmap();
			seekBar.setProgress(0);
		}
		// Runs whether or not a reset happened, pairing the new face data with the current bitmap.
		MakeupEngine.ReloadFaceInfo(bitmap, info1);
	}
	
	@Override
    protected void confirmEdit() {
        super.confirmEdit();
        // Stores the last bar value as text on the engine, such as "70".
        engine.eyeCircleStrength =  strength;
        
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("RemoveDarkCircles_yes", strength);
		StatManager.logEventWithParams(getContext(), "edit_RemoveDarkCircles_yes", map);

	}
	
	@Override
	protected void onCancel() {
		// Logs the same no-change event that onBackPressed sends.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("RemoveDarkCircles_no", strength);
		StatManager.logEventWithParams(getContext(), "edit_RemoveDarkCircles_no", map);
	}
}
