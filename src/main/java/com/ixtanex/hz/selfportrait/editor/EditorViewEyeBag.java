/*
 * Applies an under-eye makeup feature whose strength follows a 0 to 100 seek bar, re-rendering the
 * engine's bitmap when a drag ends. Unlike the sibling panels, it sets no title or label text and
 * leaves the face points visible until a drag begins. A second release hook, verticalListener,
 * repeats the same render-and-notify steps for a VerticalSeekBar. When face points change, an
 * applied strength is undone by resetting the image and the bar to 0 before the new face data is
 * loaded. The class itself sends no analytics events.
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

import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewEyeBag extends EditorViewBase implements SeekBar.OnSeekBarChangeListener, FacePointDisplayView.FacePointListener {
    /**
     * Repeats onStopTrackingTouch: set the feature, render into bitmap, invalidate, then send the
     * delayed 500 ms message. It reads info and bitmap when it fires, so it sees the values
     * assigned in initViews.
     */
    private VerticalSeekBar.StopListener verticalListener = new VerticalSeekBar.StopListener() {
        @Override
        public void onTouchReleased() {
            engine.getMakeupRenderer().setFeature(info);
            engine.getMakeupRenderer().makeEffect(bitmap);
			displayView.invalidate();
            handler.sendEmptyMessageDelayed(28673, 500);
        }
    };
    private SeekBar seekBar = null;
    private Bitmap bitmap = null;
    private FeatureInfo info = null;
    private CommonHelpView helpView = null;
    private ImageView guideView = null;
    private SharedPreferences prefs = null;

    public EditorViewEyeBag(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EditorViewEyeBag(Context context, EditEngine engine) {
        super(context, engine);
        initViews();
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {
        inflate(getContext(), R.layout.editor_panel_trim_bottom,
                bottomPanel);
        // Holds the intensity that the bar writes; hasEdits reads it back.
        info = new FeatureInfo(7);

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
        // 图像处理完，再显示，并监听图像位置变化.
        displayView.setFacePointsVisible(true);
        displayView.setOnFacePointChangeListener(this);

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
        return info.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Intensity updates live, but the image changes only when the drag is released.
        info.setIntensity(progress);
        barText.setVisibility(View.VISIBLE);
        barText.setText(progress + "%");
        barText.clearAnimation();

        initSaveTips();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Face points shown since setup are hidden once the user starts dragging.
        displayView.setFacePointsVisible(false);

        // Unlike initSaveTips, this runs even when the guide is already hidden, so the flag is
        // rewritten on each drag start.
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
        handler.sendEmptyMessageDelayed(28673, 500);

    }

    @Override
    public void prepareSave() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("strength", String.valueOf(seekBar.getProgress()));
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onFaceInfoChanged(FaceInfo info1) {
        if (seekBar.getProgress() != 0) {
            // Reset first, then re-read the bitmap so later renders use the holder's current one.
            // Setting the bar to 0 drives onProgressChanged to intensity 0.
            engine.resetImage();
            bitmap = engine.getImageHolder().getBitmap();
            seekBar.setProgress(0);
            handler.sendEmptyMessageDelayed(28673, 500);
        }
        // Runs whether or not a reset happened, so new face data is always paired with the current
        // bitmap.
        MakeupEngine.ReloadFaceInfo(bitmap, info1);
    }
}
