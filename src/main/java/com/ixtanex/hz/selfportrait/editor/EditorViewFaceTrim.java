/*
 * Runs the face-trim panel. A 0–100 seek bar sets a FeatureInfo intensity, which the makeup engine
 * applies to the engine's bitmap at setup and after each drag. The panel also listens to the
 * display view's face points. When they change, a nonzero trim is discarded by restoring the
 * original image and resetting the bar to 0, and the new face info is then reloaded against the
 * current bitmap. The progress string progressValue is stored into the engine's trimValue on
 * confirm and is logged on the confirm, back and cancel paths.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

/**
 * 脸型调整编辑视图。
 */
public class EditorViewFaceTrim extends EditorViewBase
    implements SeekBar.OnSeekBarChangeListener, FacePointDisplayView.FacePointListener {

  private SeekBar seekBar = null;
  /**
   * Engine image used for rendering. onFaceInfoChanged replaces it after the original is restored.
   */
  private Bitmap bitmap = null;

  private FeatureInfo featureInfo = null;
  private CommonHelpView helpView = null;
  private ImageView guideView = null;

  private SharedPreferences prefs = null;

  /**
   * Last reported progress as a string. It starts at "50" to match the bar's initial position.
   */
  private String progressValue = "50";

  public EditorViewFaceTrim(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public EditorViewFaceTrim(Context context, EditEngine engine) {
    super(context, engine);
    initViews();
  }


  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private void initViews() {
    this.setTitle(R.string.edt_lbl_facetrim);

    LayoutInflater.from(getContext())
        .inflate(R.layout.editor_panel_trim_bottom, this.bottomPanel);

    TextView tx_lbl = (TextView) this.bottomPanel.findViewById(R.id.tx_content);
    tx_lbl.setText(R.string.edt_lbl_facetrim);

    this.featureInfo = new FeatureInfo(4);
    this.bitmap = engine.getImage().getBitmap();

    this.seekBar = (SeekBar) this.findViewById(R.id.editor_trim_seek);
    if (CommonUtil.isRtl()) {
      seekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }

    // The listener is registered before setProgress(50), so a change made there reaches
    // onProgressChanged and sets featureInfo's intensity before the first makeEffect.
    this.seekBar.setOnSeekBarChangeListener(this);
    this.seekBar.setMax(100);
    this.seekBar.setMinimumHeight(10);
    this.seekBar.setProgress(50);

    setupButtons();

    engine.getMakeupEngine().setFeature(this.featureInfo);
    engine.getMakeupEngine().makeEffect(this.bitmap);
    // Face points start hidden. Registering this panel as listener routes point edits to
    // onFaceInfoChanged.
    this.displayView.setFacePointsVisible(false);
    // Vertex edits come back through onFaceInfoChanged.
    this.displayView.setOnFacePointChangeListener(this);

    StatManager.logEvent(getContext(), "edit_Slim_use");
  }

  private void initSaveTips() {
    if (this.guideView != null && this.guideView.getVisibility() == VISIBLE) {
      this.guideView.clearAnimation();
      this.guideView.setVisibility(GONE);

      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("vertGuide", false);
      editor.commit();
    }
  }

  @Override
  public boolean hasEdits() {
    // True only for a positive intensity, so a bar at 0 reports no edits.
    return this.featureInfo.GetIntensity() > 0;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // This only records the value and the "N%" label, for example "20" and "20%". Rendering waits
    // for onStopTrackingTouch.
    progressValue = progress + "";
    this.featureInfo.setIntensity(progress);

    this.barText.setVisibility(VISIBLE);
    this.barText.setText(progress + "%");
    this.barText.clearAnimation();

    this.initSaveTips();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Hides the face points as soon as a drag begins.
    this.displayView.setFacePointsVisible(false);

    if (this.guideView != null) {
      this.guideView.clearAnimation();
      this.guideView.setVisibility(GONE);

      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("vertGuide", false);
      editor.commit();
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Applies the trim once per drag at release. It then posts message 28673 to the base handler
    // after a 500 ms delay.
    engine.getMakeupEngine().setFeature(this.featureInfo);
    engine.getMakeupEngine().makeEffect(this.bitmap);
    this.displayView.invalidate();

    this.handler.sendEmptyMessageDelayed(28673, 500);
  }

  @Override
  public void prepareSave() {
    HashMap<String, String> params = new HashMap<String, String>();
    // Logs the bar's own progress rather than progressValue.
    params.put("strength", String.valueOf(this.seekBar.getProgress()));
    StatManager.logEventWithParams(editorSettings.appContext, "btnSlimSave", params);
  }

  @Override
  public boolean onBackPressed() {
    StatManager.logEvent(editorSettings.appContext, "btnSlimCancel");
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("Lighten_no", progressValue);
    StatManager.logEventWithParams(getContext(), "edit_Slim_no", params);
    return super.onBackPressed();
  }

  @Override
  public void onFaceInfoChanged(FaceInfo faceInfo) {
    // A moved face point invalidates any applied trim, so a nonzero trim is dropped before the
    // face data changes. At 0 the current bitmap is used as is.
    if (this.seekBar.getProgress() != 0) {

      // The bitmap must be re-read after restoring, so that the reload below and later renders use
      // the restored image.
      engine.restoreOriginal();
      this.bitmap = engine.getImage().getBitmap();

      // Setting progress to 0 is reported to onProgressChanged, which sets the intensity to 0 and
      // progressValue to "0". hasEdits then becomes false until the next drag.
      this.seekBar.setProgress(0);
      this.handler.sendEmptyMessage(28673);
    }

    // Runs in both branches. It pairs the new face info with whichever bitmap is current.
    MakeupEngine.ReloadFaceInfo(this.bitmap, faceInfo);
  }

  @Override
  protected void confirmEdit() {
    super.confirmEdit();
    // Stored after the base confirmation; holds the last progress string.
    engine.trimValue = progressValue;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("Lighten_yes", progressValue);
    StatManager.logEventWithParams(getContext(), "edit_Slim_yes", params);
  }

  @Override
  protected void onCancel() {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("Lighten_no", progressValue);
    StatManager.logEventWithParams(getContext(), "edit_Slim_no", params);
  }
}
