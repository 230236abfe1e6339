/*
 * Lets the user erase blemishes by tapping spots through a magnifier overlay on the photo. Each
 * tap ends in onSelectPointEnd, which posts a Runnable to the handler. That Runnable maps the
 * touched circle from screen to bitmap coordinates, checks it against the bitmap bounds, adds it
 * to the shared FeatureInfo and re-renders sourceBitmap. The undo listener removes the newest area
 * and re-renders the same way. Both paths lock on one object because they share rectF, info and
 * the bitmap. The seek bar only picks the magnifier ring size, snapped to five levels.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnetor.analytics.StatManager;
import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.widget.MagnifierView;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewDeblemish extends EditorViewBase implements SeekBar.OnSeekBarChangeListener, MagnifierView.SelectPointListener {

	private ImageView undoButton;
	private MagnifierView circleView;
	private SeekBar seekBar;
	private Bitmap sourceBitmap = null;
	private FeatureInfo info = null;
	/**
	 * Scratch buffer holding two corner points as left, top, right, bottom; it is reused for every
	 * tap and only touched while holding lock.
	 */
	private float[] rectF = new float[4];
	/**
	 * Guards rectF, info and rendering so that a posted tap and an undo don't interleave.
	 */
	private Object lock = new Object();

	public EditorViewDeblemish(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EditorViewDeblemish(Context context, EditEngine engine) {
		super(context, engine);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	void initView(Context context) {
		setTitle(R.string.edt_lbl_deblemish);
		inflate(getContext(), R.layout.editor_panel_deblemish_bottom, bottomPanel);

		undoButton = (ImageView) findViewById(R.id.editor_deblemish_undobn);

		// 设置点击监听器
		undoButton.setEnabled(false);
		undoButton.setOnClickListener(undoListener);

		// 创建放大镜视图
		circleView = new MagnifierView(context);

		// 设置显示视图
		circleView.setDisplayView(displayView);
		// 设置放大镜视图
		circleView.setCircleResource(BitmapFactory.decodeResource(getResources(), R.drawable.ring_3));

		// 启用缓存
		displayView.setDrawingCacheEnabled(true);

		// 将放大镜视图交给编辑引擎
		engine.setMagnifierView(circleView);

		// Collects the accepted blemish areas; its area count drives hasEdits and the undo button.
		info = new FeatureInfo(1);
		// Effects are drawn into this bitmap, and its size is the bound that each tapped circle
		// must fit inside.
		sourceBitmap = engine.getImageHolder().getBitmap();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(circleView, lp);

		circleView.setSelectPointEndListener(this);

		seekBar = (SeekBar) findViewById(R.id.editor_deblemish_seekbar);

		if (CommonUtil.isRtlLayout()) {
			seekBar.setLayoutDirection(SeekBar.LAYOUT_DIRECTION_RTL);
		}

		seekBar.setOnSeekBarChangeListener(this);

		seekBar.setProgress(50);

		setupButtons();

		// The help overlay appears only on first use; any touch on the overlay removes it and
		// consumes the event.
		if (editorSettings.isFirstShow("deblemish_help")) {
			CommonHelpView helpView = new CommonHelpView(editorSettings.appContext);
			RelativeLayout.LayoutParams helpParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			overlayPanel.addView(helpView, helpParams);
			overlayPanel.setVisibility(View.VISIBLE);
			overlayPanel.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					overlayPanel.removeAllViews();
					overlayPanel.setVisibility(View.GONE);
					return true;
				}
			});
		}

	}

	@Override
	public boolean hasEdits() {
		return info.GetDeblemishNum() != 0;
	}

	@Override
	public void onSelectPointStart(float x, float y, int radius) {
	}

	@Override
	public void onSelectPointEnd(final float x, final float y, final int radius) {
		// 交给 handler 执行去瑕疵处理
		Message msg = Message.obtain(handler, 4101, new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					rectF[0] = x - radius;
					rectF[1] = y - radius;
					rectF[2] = x + radius;
					rectF[3] = y + radius;
					// The screen-to-bitmap transform is the inverse of the engine's display matrix
					// followed by the view's scale. At a combined scale of 2, a 40 px screen
					// radius becomes a 20 px bitmap radius, which is the value intensity receives.
					Matrix matrix = new Matrix(engine.getDisplayMatrix());
					matrix.postConcat(displayView.getScaleMatrix());
					Matrix invertMatrix = new Matrix();
					matrix.invert(invertMatrix);

					invertMatrix.mapPoints(rectF);

					int centerX = (int) ((rectF[0] + rectF[2]) / 2);
					int centerY = (int) ((rectF[1] + rectF[3]) / 2);
					int intensity = (int) (Math.abs(rectF[2] - rectF[0]) / 2);
					info.setIntensity(intensity);

					// An edge past the bitmap rejects the tap with one message: x below 0 or above
					// width-1, or the same for y. An area refused by setArea gets the other
					// message. Neither case renders.
					if (rectF[0] < 0 || rectF[1] < 0 ||
							rectF[2] > (sourceBitmap.getWidth() - 1) ||
							rectF[3] > (sourceBitmap.getHeight() - 1)) {
						Message.obtain(handler, 4100, R.string.deblemish_info1, 0).sendToTarget();
					} else {
						if (!info.setArea(centerX, centerY)) {
							Message.obtain(handler, 4100, R.string.deblemish_info2, 0).sendToTarget();
						} else {
							engine.getMakeupRenderer().setFeature(info);
							engine.getMakeupRenderer().makeEffect(sourceBitmap);
							// postInvalidate can be called from any thread, unlike invalidate.
							displayView.postInvalidate();
						}
					}
				}
			}
		});
		msg.sendToTarget();

		// Enabled as soon as the tap is posted, before the area is checked; the undo listener
		// turns it back off when no areas remain.
		undoButton.setEnabled(true);
	}

	// 放大镜圆环的档位 (0~4)
	int ringLevel = 2;

	View.OnClickListener undoListener = new View.OnClickListener() {
		public void onClick(View v) {
			synchronized (lock) {
				// 如果瑕疵点数量为0，则什么都不做.
				if (info.GetDeblemishNum() != 0) {
					// 移除最后添加的矩形
					info.RemoveLastblemishArea();
					engine.getMakeupRenderer().setFeature(info);
					engine.getMakeupRenderer().makeEffect(sourceBitmap);
					displayView.invalidate();
				}
				// Checked after the removal so that the button turns off once the last area is
				// gone.
				if (info.GetDeblemishNum() == 0) {
					undoButton.setEnabled(false);
				}
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Rounds progress to the nearest of five levels. For 60: 2.4+0.5 = 2.9, so level 2. For
		// 63: 3.02, so level 3.
		ringLevel = (int) ((progress * 4) / 100.00f + 0.5f);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snaps the bar to the chosen level, so level 3 moves it to 75, then loads the matching
		// ring. This relies on the four drawables after ring_1 having consecutive resource ids.
		seekBar.setProgress(ringLevel * 25);
		circleView.setCircleResource(BitmapFactory.decodeResource(getResources(), R.drawable.ring_1 + ringLevel));
	}

	@Override
	public void prepareSave() {
		super.prepareSave();
		HashMap<String, String> map = new HashMap<String, String>();
		// After a drag this is the snapped bar position, such as 75.
		map.put("strength", String.valueOf(seekBar.getProgress()));
		StatManager.logEventWithParams(editorSettings.appContext, "btnDotsFixSave", map);
	}

	@Override
	public boolean onBackPressed() {
		StatManager.logEvent(editorSettings.appContext, "btnDotsFixCancel");
		return super.onBackPressed();
	}
}
