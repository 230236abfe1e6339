/*
 * Runs the skin-whitening panel. A 0–100 seek bar sets a FeatureInfo intensity, and the makeup
 * engine applies that feature to the engine's bitmap once during setup and again each time a drag
 * ends. featureInfo drives rendering and hasEdits, while progressValue keeps the same progress as
 * a string. confirmEdit writes progressValue into the engine's whitenValue, and the confirm, back
 * and cancel handlers log it as an analytics parameter.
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
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

/**
 * 美白编辑视图。
 */
public class EditorViewFaceWhiten extends EditorViewBase
    implements SeekBar.OnSeekBarChangeListener {

  private SeekBar seekBar = null;
  /**
   * Engine image taken in initViews and handed to makeEffect on each render.
   */
  private Bitmap bitmap = null;

  private FeatureInfo featureInfo = null;
  private CommonHelpView helpView = null;
  private ImageView guideView = null;

  private SharedPreferences prefs = null;

  /**
   * Last reported progress as text. It starts at "50" to match the bar's initial position.
   */
  private String progressValue = "50";

  public EditorViewFaceWhiten(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public EditorViewFaceWhiten(Context context, EditEngine engine) {
    super(context, engine);
    initViews();
  }


  /**
   * The annotation covers setLayoutDirection, which exists from API 17. That call runs only when
   * CommonUtil reports a right-to-left layout.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private void initViews() {
    this.setTitle(R.string.edt_lbl_white);

    LayoutInflater.from(getContext())
        .inflate(R.layout.editor_panel_trim_bottom, this.bottomPanel);

    TextView tx_lbl = (TextView) this.bottomPanel.findViewById(R.id.tx_content);
    tx_lbl.setText(R.string.edt_lbl_white);

    this.featureInfo = new FeatureInfo(2);
    this.bitmap = engine.getImage().getBitmap();

    this.seekBar = (SeekBar) this.findViewById(R.id.editor_trim_seek);
    if (CommonUtil.isRtl()) {
      seekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }

    // The listener is attached before setProgress(50), so a change made there reaches
    // onProgressChanged and sets the intensity that the first render below uses.
    this.seekBar.setOnSeekBarChangeListener(this);
    this.seekBar.setMax(100);
    this.seekBar.setMinimumHeight(10);
    this.seekBar.setProgress(50);

    setupButtons();

    // Applies the whitening at the starting intensity and redraws, so the effect is visible when
    // the panel opens.
    engine.getMakeupEngine().setFeature(this.featureInfo);
    engine.getMakeupEngine().makeEffect(this.bitmap);
    this.displayView.invalidate();

    StatManager.logEvent(getContext(), "edit_Lighten_use");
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
    // Only a positive intensity counts as an edit, so a bar at 0 means nothing to keep.
    return this.featureInfo.GetIntensity() > 0;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // This is called on every step and on programmatic changes, for example progress 80 gives "80"
    // and a label of "80%". It does not re-render the image.
    progressValue = progress + "";
    this.featureInfo.setIntensity(progress);

    this.barText.setVisibility(VISIBLE);
    this.barText.setText(progress + "%");
    this.barText.clearAnimation();

    this.initSaveTips();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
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
    // Renders once per drag, at release. It then posts message 28673 to the base handler after 500
    // ms.
    engine.getMakeupEngine().setFeature(this.featureInfo);
    engine.getMakeupEngine().makeEffect(this.bitmap);
    this.displayView.invalidate();

    this.handler.sendEmptyMessageDelayed(28673, 500);
  }

  @Override
  public void prepareSave() {
    HashMap<String, String> params = new HashMap<String, String>();
    // Takes the strength straight from the bar and logs it with the application context.
    params.put("strength", String.valueOf(this.seekBar.getProgress()));
    StatManager.logEventWithParams(editorSettings.appContext, "btnLightenSave", params);
  }

  @Override
  public boolean onBackPressed() {
    StatManager.logEvent(editorSettings.appContext, "btnLightenCancel");
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("Lighten_no", progressValue);
    StatManager.logEventWithParams(getContext(), "edit_Lighten_no", params);
    return super.onBackPressed();
  }

  @Override
  protected void confirmEdit() {
    super.confirmEdit();
    // Set after the base confirmation, holding the last progress string; it is "50" if the bar was
    // never moved.
    engine.whitenValue = progressValue;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("Lighten_yes", progressValue);
    StatManager.logEventWithParams(getContext(), "edit_Lighten_yes", params);
  }

  @Override
  protected void onCancel() {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("Lighten_no", progressValue);
    StatManager.logEventWithParams(getContext(), "edit_Lighten_no", params);
  }
}
