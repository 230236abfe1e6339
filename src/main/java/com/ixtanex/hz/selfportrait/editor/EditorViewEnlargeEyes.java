/*
 * Applies an eye-enlarging makeup feature whose strength follows a 0 to 100 seek bar. Dragging
 * only updates the feature's intensity and the percentage label; the image is re-rendered into the
 * engine's bitmap when the drag ends. When face points change, any applied strength is undone by
 * resetting the image and the bar to 0 before the new face data is loaded. The strength string
 * tracks the bar, is logged on back, confirm and cancel, and is stored in the engine on confirm.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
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

public class EditorViewEnlargeEyes extends EditorViewBase implements SeekBar.OnSeekBarChangeListener, FacePointDisplayView.FacePointListener {
	private SeekBar seekBar = null;
	private Bitmap bitmap = null;
	private com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo info = null;
	private CommonHelpView helpView = null;
	private ImageView guideView = null;
	private SharedPreferences prefs = null;

	public EditorViewEnlargeEyes(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public EditorViewEnlargeEyes(Context context, EditEngine engine) {
		super(context, engine);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initViews() {
		setTitle(R.string.edt_lbl_enlargeeyes);

		inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
		TextView tx = (TextView) bottomPanel.findViewById(R.id.tx_content);
		tx.setText(R.string.edt_lbl_enlargeeyes); // 给textview重新设置了内容

		info = new FeatureInfo(5);

		// 获取到了bitmap的实例.
		bitmap = engine.getImageHolder().getBitmap();
		seekBar = (SeekBar) findViewById(R.id.editor_trim_seek);

		if (CommonUtil.isRtlLayout()) {
			seekBar.setLayoutDirection(SeekBar.LAYOUT_DIRECTION_RTL);
		}

		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(100);
		seekBar.setMinimumHeight(10);
		seekBar.setProgress(50);
		setupButtons();

		if (bitmap == null) {
			Log.e("xu", "currBmp null");
		}
		// Renders once during setup, before the face-point listener is attached.
		engine.getMakeupRenderer().setFeature(info);
		engine.getMakeupRenderer().makeEffect(bitmap);
		// 图像处理完，再显示，并监听图像位置变化.
		displayView.setFacePointsVisible(false);
		displayView.setOnFacePointChangeListener(this);

		StatManager.logEvent(getContext(), "edit_BigEye_use");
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
		// Intensity 0 counts as no edit, so a bar left at 0 reports nothing to save.
		return info.GetIntensity() > 0;
	}

	/**
	 * Text copy of the last bar value. It starts at "50" to match the bar's initial position, goes
	 * into the analytics events and is handed to the engine on confirm.
	 */
	private String strength = "50";
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		strength = "" + progress;
		// Only the intensity changes here; rendering waits for onStopTrackingTouch, so a drag
		// doesn't re-render on every step.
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
		// The same delayed 500 ms message is also sent after a face-point reset.
		handler.sendEmptyMessageDelayed(28673, 500);
	}

	@Override
	public void prepareSave() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("strength", String.valueOf(seekBar.getProgress()));
		StatManager.logEventWithParams(editorSettings.appContext, "btnBigEyeSave", map);
	}

	@Override
	public boolean onBackPressed() {
		// Logs both the cancel-button event and the no-change event with the current strength,
		// then lets the base class decide whether back is consumed.
		StatManager.logEvent(editorSettings.appContext,
				             "btnBigEyeCancel");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("BigEye_no", strength);
		StatManager.logEventWithParams(getContext(), "edit_BigEye_no", map);

		return super.onBackPressed();
	}

	@Override
	public void onFaceInfoChanged(FaceInfo info1) {
		if (seekBar.getProgress() != 0) {
			// The bitmap is read again after the reset so that later renders use the holder's
			// current bitmap. Setting the bar to 0 then drives onProgressChanged to intensity 0
			// and strength "0".
			engine.resetImage();
			bitmap = engine.getImageHolder().getBitmap();
			seekBar.setProgress(0);
			handler.sendEmptyMessageDelayed(28673, 500);
		}
		// Runs whether or not a reset happened, so the new face data is always paired with the
		// current bitmap.
		MakeupEngine.ReloadFaceInfo(bitmap, info1);
	}

	@Override
	protected void confirmEdit() {
		super.confirmEdit();
		// Stores the last bar value as text on the engine, such as "70".
		engine.enlargeEyesStrength = strength;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("BigEye_yes", strength);
		StatManager.logEventWithParams(getContext(), "edit_BigEye_yes", map);

	}

	@Override
	protected void onCancel() {
		// Logs the same no-change event as onBackPressed, without the cancel-button event.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("BigEye_no", strength);
		StatManager.logEventWithParams(getContext(), "edit_BigEye_no", map);
	}
}
