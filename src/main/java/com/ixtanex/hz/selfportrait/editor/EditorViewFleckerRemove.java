/*
 * Hosts a spot-removal panel driven by a 0–100 slider, whose value sets the intensity of a
 * FeatureInfo for the makeup engine. The effect is rendered once when the panel opens and again
 * each time the user lets go of the slider. Each render hands the feature to MakeupEngine, passes
 * the current bitmap to makeEffect and redraws the display view. Face-point edits reset the image
 * and the slider to zero before face data is reloaded. The last slider value is kept as a string
 * and copied to the engine on confirm.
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

import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewFleckerRemove extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,
        FacePointDisplayView.FacePointListener {

    private SeekBar seekBar = null;  //祛斑强度调节
    private Bitmap bitmap = null;  //当前编辑的图片
    private FeatureInfo feature = null; //祛斑强度的变量，
    private CommonHelpView helpView = null;  //提示帮助图，无用
    private ImageView guideImage = null;  //提示图片，无用
    private SharedPreferences preferences = null; //提示，无用
    /**
     * Starts equal to the initial progress of 50. It is rewritten on every progress change,
     * including programmatic ones, and copied to engine.strength in confirmEdit.
     */
    private String strengthValue = "50";   //保存strength的最后值

    public EditorViewFleckerRemove(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EditorViewFleckerRemove(Context context, EditEngine engine) {
        super(context, engine);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {
        setTitle(R.string.teeth_white);

        inflate(this.getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);

        //显示标题
        ((TextView) bottomPanel.findViewById(R.id.tx_content)).setText(R.string.edt_lbl_fleckerremove);

        feature = new FeatureInfo(11);  //此功能的id变量，对应底层接口

        // Create bitmap for display
        bitmap = engine.getImage().getBitmap();
        //seekBar
        seekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        //RTL布局时，设置seekBar的方向
        if (CommonUtil.isRtlLayout()) {
            seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        //按压有回调了
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);    //seekbar 0-100
        seekBar.setMinimumHeight(10);  //seekbar的最小高度
        // The listener is already registered, so this change from the default 0 to 50 runs
        // onProgressChanged. The feature intensity is therefore 50 before the first makeEffect
        // below.
        seekBar.setProgress(50);  //进度

        // Set buttons
        setupButtons();

        //设置engine  合成MakeupEngine
        engine.getMakeupEngine().setFeature(feature);  //设置一个feature到MakeupEngine中
        // The effect is applied once on opening, at the intensity of 50 set by the progress change
        // above.
        engine.getMakeupEngine().makeEffect(bitmap);   //合成Makeup效果
        displayView.invalidate();       //立即重画
        displayView.setOnFacePointChangeListener(this);
    }

    private void hideGuide() {

        if (guideImage != null && guideImage.getVisibility() == View.VISIBLE) {
            //Stop animation
            guideImage.clearAnimation();
            guideImage.setVisibility(View.GONE);
            //Set preference
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("vertGuide", false);
            editor.commit();
        }

    }

    @Override
    //大于0有效果需要保存,需要求取值大于0
    public boolean hasEdits() {
        // Reads the feature intensity, not whether makeEffect has run, so a slider left at 0
        // reports no edits.
        return feature.GetIntensity() > 0;
    }


    //当进度改变的时候，回调
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

        // Only the stored value, the feature and the label change here. The engine is re-run in
        // onStopTrackingTouch, so dragging does not re-render at every step.
        strengthValue = arg1 + "";
        feature.setIntensity((int) arg1);  //设置进度强度
        barText.setVisibility(View.VISIBLE);  //seekbar上方的text文本显示
        barText.setText(arg1 + "%");   //seekbar上的text文本显示
        barText.clearAnimation();     //文本停止动画
        hideGuide();   //提示，无用

    }

    //开始按压seekBar
    public void onStartTrackingTouch(SeekBar arg0) {

        // Face points stay hidden while the slider is being dragged.
        displayView.setFacePointsVisible(false);
        if (guideImage != null) {       //提示图片，无用
            guideImage.clearAnimation();
            guideImage.setVisibility(View.GONE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("vertGuide", false);
            editor.commit();
        }
    }

    //结束seekbar的按压
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The feature is set again and rendered once, on release, with the intensity from the last
        // progress change.
        engine.getMakeupEngine().setFeature(feature);    //重新设置feature
        engine.getMakeupEngine().makeEffect(bitmap);
        displayView.invalidate();
        handler.sendEmptyMessageDelayed(28673, 500);     //延迟半秒发送消息
    }

    @Override
    //准备保存,没有实现
    public void prepareSave() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("strength", String.valueOf((int) seekBar.getProgress()));
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    //当facePoint改变的时候，立即调用，传递new FaceInfo过来
    @Override
    public void onFaceInfoChanged(FaceInfo faceInfo) {
        // With a non-zero slider, the edited image is discarded and the bitmap is replaced by the
        // engine's reset image before face data is reloaded. For example, at progress 40 the image
        // is reset, and setProgress(0) then goes through onProgressChanged, setting intensity 0
        // and strengthValue "0". At progress 0 the current bitmap is reused as is.
        if (seekBar.getProgress() != 0) {
            engine.resetImage();
            bitmap = engine.getImage().getBitmap();   //当前最新的bitmap
            seekBar.setProgress(0);    //设置seekbar的强度为0
        }

        MakeupEngine.ReloadFaceInfo(bitmap, faceInfo);
    }

    @Override
    protected void confirmEdit() {
        super.confirmEdit();
        // Runs after the base confirm, storing the value from the most recent progress change.
        engine.strength = strengthValue;  //记录当前的strength的值
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }

}
