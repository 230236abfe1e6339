/*
 * Hosts a frame-editing panel: it builds a FrameView over the engine's loaded bitmap and lets
 * three bottom buttons open crop, color or blur frame lists. On confirm, the framed result is
 * drawn into a square bitmap that replaces the engine's image. initFrame fixes the order of steps:
 * reset the static FrameSettings, inflate the bottom panel, build the frame view (which needs a
 * loaded image), then wire the buttons and the list layout. currentType records which list is open
 * and is shared by showFrameList, hideFrameList and back handling. The chooser callback sets the
 * frame and engine.frameName, and confirmEdit later logs FrameSettings values and may rewrite
 * frameName.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetor.analytics.StatManager;
import com.melnetor.faceeditor.R;
import com.melnetor.frame.FrameItem;
import com.melnetor.frame.FrameLibrary;
import com.melnetor.frame.view.FrameView;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EngineManager;
import com.ixtanex.hz.selfportrait.frame.BaseFrameEditorList;
import com.ixtanex.hz.selfportrait.frame.FrameListFactory;
import com.ixtanex.hz.selfportrait.frame.FrameSettings;

import java.util.HashMap;

public class EditorViewFrame extends EditorViewBase {
	private RelativeLayout listLayout;
	private MainItem cropButton, colorButton, blurButton;
	private ImageView resumeButton;
	private FrameView frameView;
	/**
	 * -1 means no list is open. Values 1, 2 and 3 come from the crop, color and blur buttons.
	 * Asking for the type already open closes the list instead.
	 */
	private int currentType = -1;
	protected Animation slideInAnimation = null;
	protected Animation slideOutAnimation = null;
	/**
	 * Builds the list view for each type; showFrameList asks it on every open.
	 */
	FrameListFactory frameListFactory = new FrameListFactory();

	public EditorViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);

		initFrame();
	}
	
	public EditorViewFrame(Context context, EditEngine engine) {
		super(context, engine);

		initFrame();
	}
	
	private void initFrame() {
		// FrameSettings is read statically in confirmEdit, so it is reset here to start this
		// editor from default values.
		FrameSettings.resetSettings();
		
		inflate(getContext(), R.layout.editor_panel_frame_bottom, bottomPanel);
		// setElevation exists only from API 21, so the white background and shadow are applied
		// only there.
		if (Build.VERSION.SDK_INT >= 21) {
			topPanel.setBackgroundColor(Color.WHITE);
		    topPanel.setElevation(DensityUtil.dpToPx(getContext(), 4));
		}
		initFrameView();
		initViews();
		setupButtons();
	}

	private void initFrameView() {
		frameView = new FrameView(getContext());
		// Polls for the image up to 10 times at 300 ms each, blocking the constructing thread for
		// at most about 3 seconds.
		int trytimes = 0;
		try {
			// 等待图片加载，最多尝试10次
			while (engine.getImage() == null && trytimes < 10) {
				trytimes++;

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Message 12294 reports a missing image. It is sent once, here or below, and the
			// frame view is then left without an image.
			if (engine == null || engine.getImage() == null
					|| engine.getImage() != null && engine.getImage().getBitmap() == null) {
				handler.sendEmptyMessage(12294);
				return;
			}
		} catch (Exception e) {
		}
		// Repeats the check for the case where the try block threw, for example when engine is
		// null and the loop's engine.getImage() fails. The handler is guarded because that path
		// may run without one.
		if ((engine == null || engine.getImage() == null || engine.getImage().getBitmap() == null)) {
			if (handler != null) {
				handler.sendEmptyMessage(12294);
			}
			return;
		}

		// This needs a loaded bitmap; the checks above return before it when none is loaded.
		frameView.getImageLayer().setImage(engine.getImage().getBitmap());
		// Starts with the color frame; showPanels later switches to the first blur frame.
		frameView.setFrame(FrameLibrary.getColorFrame(getContext()));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		lp.addRule(RelativeLayout.BELOW, R.id.editor_panel_top);
		// Index 0 puts the frame view beneath the other children, sized between the top and bottom
		// panels.
		addView(frameView, 0, lp);
	}

	@Override
	protected void confirmEdit() {
		prepareSave();
		// The longer side becomes the square's edge. For example, 800×600 gives add=800 and
		// pmax=800, so the output is 800×800.
		int pmax = frameView.getImageLayer().getImageWidth();
		int add = frameView.getImageLayer().getImageHeight();

		// 保存为以较长边为边长的正方形
		if (pmax > add) {
			add = pmax;
		} else {
			pmax = add;
		}
		Bitmap saveBitmap = Bitmap.createBitmap(add, pmax, Bitmap.Config.ARGB_8888);
		frameView.drawTo(saveBitmap);
		// The engine's image is replaced by the framed bitmap, which is then shared with
		// EngineManager before the handler is notified.
		engine.clearImage();
		engine.loadBitmap(saveBitmap);

		EngineManager.getInstance().setBitmap(engine.getImage().getBitmap());
		Message msg = Message.obtain(handler, 12291, 0, -1);
		handler.sendMessage(msg);

		// Failures while building or logging the stats, including a null frameName, are swallowed;
		// the image has already been saved by then.
		try {
			HashMap<String, String> kv = new HashMap<String, String>();
			kv.put("isScaling", FrameSettings.cropEnabled + "");
			kv.put("rotateDegree", FrameSettings.rotationDegrees + "");
			kv.put("isXTurn", FrameSettings.flipX + "");
			kv.put("isYTurn", FrameSettings.flipY + "");
			// The blur frame name is logged only when cropping is off.
			if ((!FrameSettings.cropEnabled) && (FrameSettings.effectName != null))
				kv.put("blurFrameName", "" + FrameSettings.effectName);
			StatManager.logEventWithParams(getContext(),
					"advance_editor_frame_confirm", kv);
			if(engine.frameName.equals("null")){
				engine.frameName="blur";
			}
		} catch (Exception e) {
		}
	}

	protected void initViews() {
		cropButton = (MainItem) bottomPanel.findViewById(R.id.iv_editor_frame_bottom_crop);
		if (Build.VERSION.SDK_INT >= 21) {
			cropButton.setBackgroundResource(R.drawable.ripple_round_bg);
		}
		colorButton = (MainItem) bottomPanel.findViewById(R.id.iv_editor_frame_bottom_color);
		if (Build.VERSION.SDK_INT >= 21) {
			colorButton.setBackgroundResource(R.drawable.ripple_round_bg);
		}
		blurButton = (MainItem) bottomPanel.findViewById(R.id.iv_editor_frame_bottom_blur);
		if (Build.VERSION.SDK_INT >= 21) {
			blurButton.setBackgroundResource(R.drawable.ripple_round_bg);
		}


		slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);

		slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);


		// The list layout also goes in at index 0, so it sits below the frame view until
		// showFrameList brings it to the front. It stays hidden until a button is chosen.
		listLayout = new RelativeLayout(context);
		inflate(context, R.layout.editor_panel_frame_list, listLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		listLayout.setVisibility(View.GONE);
		addView(listLayout, 0, lp);

		resumeButton = (ImageView) listLayout.findViewById(R.id.frame_resume_btn);
		// Acts as a press-and-hold compare: while the button is down, the unframed display view is
		// shown instead of the frame view. Returning true keeps the ACTION_UP that restores the
		// frame view.
		resumeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					resumeButton.setImageResource(R.drawable.but_original_pressed);
					frameView.setVisibility(View.GONE);
					displayView.setVisibility(View.VISIBLE);
				} else if (action == MotionEvent.ACTION_UP) {
					resumeButton.setImageResource(R.drawable.but_original_normal);
					frameView.setVisibility(View.VISIBLE);
					displayView.setVisibility(View.GONE);
				}

				return true;
			}
		});

		// A touch on the editor closes an open list and is consumed only in that case.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent e) {
				return hideFrameList();
			}
		});

		// Each button clears the selection, selects itself and opens its list type (crop 1, color
		// 2, blur 3).
		cropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectButtons();
				cropButton.setSelected(true);
				showFrameList(1);
			}
		});
		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectButtons();
				colorButton.setSelected(true);
				showFrameList(2);
			}
		});
		blurButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectButtons();
				blurButton.setSelected(true);
				showFrameList(3);
			}
		});
	}

	private void deselectButtons() {
		cropButton.setSelected(false);
		colorButton.setSelected(false);
		blurButton.setSelected(false);
	}

	private void showFrameList(int type) {
		// Tapping the open type's button again closes the list. hideFrameList also clears the
		// selection the click handler just set.
		if (currentType == type) {
			hideFrameList();
			return;
		}
		if (listLayout == null)
			return;

		listLayout.setVisibility(View.VISIBLE);
		LinearLayout container = (LinearLayout) listLayout.findViewById(R.id.ll_editor_frame_bottom_list_container);
		container.removeAllViews();
		View rv = frameListFactory.createFrameList(getContext(), type, frameChooseListener, frameView);
		// A view can have only one parent, so if the returned view is still attached, its old
		// LinearLayout parent is emptied before it is added here.
		if (rv != null && rv.getParent() != null) {
			LinearLayout parent = (LinearLayout) rv.getParent();
			parent.removeAllViews();
		}
		container.addView(rv);

		// The bottom panel is brought forward after the list so it stays drawn above it.
		bringChildToFront(listLayout);
		bringChildToFront(bottomPanel);

		currentType = type;
		listLayout.findViewById(R.id.ll_editor_frame_bottom_list_container).setVisibility(View.VISIBLE);
		listLayout.findViewById(R.id.ll_editor_frame_bottom_list_container).startAnimation(slideInAnimation);
	}

	private boolean hideFrameList() {
		// Returns true only when the list container was visible. It is made INVISIBLE rather than
		// GONE and slid out, and currentType is cleared.
		if (listLayout != null && listLayout.findViewById(R.id.ll_editor_frame_bottom_list_container).getVisibility() == View.VISIBLE) {
			currentType = -1;

			deselectButtons();

			listLayout.findViewById(R.id.ll_editor_frame_bottom_list_container).setVisibility(View.INVISIBLE);
			listLayout.findViewById(R.id.ll_editor_frame_bottom_list_container).startAnimation(slideOutAnimation);

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void showPanels() {
		// Posted to the handler so panel heights can be read for the slide distances. The frame
		// view appears only after the bottom panel's slide-in ends.
		handler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.editor_button_ba).setVisibility(View.GONE);
				findViewById(R.id.face_point_image).setVisibility(View.GONE);
				displayView.setVisibility(View.GONE);
				Animation slideIn = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
				slideIn.setDuration(300);
				topPanel.startAnimation(slideIn);

				slideIn = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
				slideIn.setDuration(300);
				bottomPanel.startAnimation(slideIn);
				slideIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								topPanel.setVisibility(View.VISIBLE);
								bottomPanel.setVisibility(View.VISIBLE);

								// Requires getBlurFrames to return at least one item. Clicking the
								// blur button afterwards opens list type 3 by default.
								frameView.setFrame(FrameLibrary.getBlurFrames(getContext()).get(0));
								displayView.setVisibility(View.GONE);
								frameView.setVisibility(View.VISIBLE);
								blurButton.callOnClick();
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		});
	}

	@Override
	public void hidePanels(final Animation.AnimationListener listener) {
		// Switches back to the plain display view and slides both panels out by their own heights.
		handler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.editor_button_ba).setVisibility(View.GONE);
				findViewById(R.id.face_point_image).setVisibility(View.GONE);
				frameView.setVisibility(View.GONE);
				displayView.setVisibility(View.VISIBLE);
				listLayout.findViewById(R.id.editor_frame_bottom_list_line).setVisibility(View.GONE);
				Animation slideOut = new TranslateAnimation(0, 0, 0,
						-topPanel.getHeight());
				slideOut.setDuration(300);
				topPanel.startAnimation(slideOut);

				slideOut = new TranslateAnimation(0, 0, 0,
						bottomPanel.getHeight());
				slideOut.setDuration(300);

				// When a listener is passed, it replaces this one after the animation starts, so
				// the list container is set GONE at the end only when listener is null.
				slideOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						listLayout.findViewById(R.id.ll_editor_frame_bottom_list_container).setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				if (listLayout.findViewById(R.id.ll_editor_frame_bottom_list_container).getVisibility() == View.VISIBLE) {
					// The same animation instance drives both the list container, when it is
					// visible, and the bottom panel.
					listLayout.findViewById(R.id.ll_editor_frame_bottom_list_container).startAnimation(slideOut);
				}

				bottomPanel.startAnimation(slideOut);
				displayView.resetDisplay();
				if (listener != null) {
					slideOut.setAnimationListener(listener);
				}
			}
		});
	}

	@Override
	public void showFacePoints() {
		super.showFacePoints();
		if (frameView != null) {
			frameView.onShow();
		}
	}

	@Override
	public void hideFacePoints() {
		super.hideFacePoints();
		if (frameView != null) {
			frameView.onHide();
		}
	}

	/**
	 * A category other than "front" becomes the frame name. With a null or "front" category, the
	 * item's own name is used instead; for example, category "blur" gives frameName "blur".
	 */
	private BaseFrameEditorList.FrameChooseListener frameChooseListener = new BaseFrameEditorList.FrameChooseListener() {
		@Override
		public void onFrameChosen(FrameItem frameItem) {
			frameView.setFrame(frameItem);

			// 统计
			HashMap<String, String> params = new HashMap<String, String>();
			if (frameItem.getCategory() != null && !frameItem.getCategory().equals("front")) {
				engine.frameName = frameItem.getCategory();
			} else {
				engine.frameName = frameItem.getName();
			}
			params.put("Frame", engine.frameName);
			StatManager.logEventWithParams(getContext(), "edit_Frame_use", params);
		}
	};

	@Override
	public boolean onBackPressed() {
		// Back first closes an open frame list and only passes to the base class when none is
		// open.
		if (hideFrameList())
			return true;
		
		return super.onBackPressed();
	}

}
