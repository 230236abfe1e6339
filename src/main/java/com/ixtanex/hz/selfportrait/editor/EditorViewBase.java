/*
 * A base editor screen built as a RelativeLayout. It inflates its layout, then wires the top,
 * bottom and overlay panels, the face-point display, the hold-to-compare button and a save-result
 * tip. It reports to its host only through Handler messages: 4097 opens the outline screen, 12294
 * means cancel, and 12291 means editing finished. Edits go to the EditEngine, and each method that
 * uses the engine does nothing when it is null. setHandler must be called before showing or hiding
 * panels, using the buttons or pressing back. Subclasses fill in the empty hooks onPanelsShown,
 * onCancel, prepareSave and setTitle.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.analytics.StatManager;
import com.melnetor.faceeditor.EditorState;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EngineManager;
import com.ixtanex.hz.selfportrait.makeup.OutlineActivity;

public class EditorViewBase extends RelativeLayout {
	public ImageView facePointImage;
	public FacePointDisplayView displayView = null;

	// panels
	protected FrameLayout topPanel = null;
	protected FrameLayout bottomPanel = null;
	protected RelativeLayout overlayPanel = null;
	protected EditEngine engine = null;

	// editing state and handler
	protected EditorState editorSettings = null;
	protected Handler handler = null;
	protected View originalButton = null;
	protected View originalLabel = null;
	protected boolean pendingChange = false;

	// empty click listener for panels
	private OnClickListener emptyClickListener = new OnClickListener() {
		// Does nothing, but setting any click listener makes the panel clickable, so taps on a
		// panel are consumed instead of reaching views behind it.
		public void onClick(View view) {
		}
	};

	// overlay fade-in animation listener
	private AnimationListener panelAnimationListener = new AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		// Runs only for the fade-in that showPanels attaches it to, making both panels visible
		// once the overlay is fully shown.
		public void onAnimationEnd(Animation animation) {
			// show panels right now
			if (topPanel != null)
				topPanel.setVisibility(View.VISIBLE);

			if (bottomPanel != null)
				bottomPanel.setVisibility(View.VISIBLE);
		}

		public void onAnimationRepeat(Animation animation) {
		}
	};

	protected Animation enterAnimation = null;
	/** 界面退出动画 */
	protected Animation exitAnimation = null;
	/**
	 * onBackPressed returns this value when the display view does not allow back.
	 */
	private boolean backVisible = true;
	private Uri uri;
	public RelativeLayout filterSeekLayout;
	public SeekBar filterSeekBar;
	public TextView barText;

	private RelativeLayout saveTipsLayout;

	/**
	 * Construct a editor view using specified context and edit engine
	 * 
	 * @param context
	 * @param engine
	 */
	public EditorViewBase(Context context, EditEngine engine) {
		// The engine is stored before initViews because initViews hands it to the display view.
		// The XML constructor leaves it null.
		super(context);
		this.engine = engine;
		this.context = context;
		// init views
		initViews();
	}

	public EditorViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// init views
		initViews();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Show the panels with slide in/out animation
	 */
	public void showPanels() {
		// The work is posted to the handler, so panel heights are read when the message runs, not
		// at call time.
		handler.post(new Runnable() {
			public void run() {
				// show the top panel
				Animation topAnim = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
				// The top panel starts one panel-height above its place and slides down to 0 over
				// 300 ms.
				topAnim.setDuration(300);
				topPanel.startAnimation(topAnim);

				// show the bottom panel
				Animation bottomAnim = new TranslateAnimation(0, 0, bottomPanel.getHeight(),
						0);
				bottomAnim.setDuration(300);
				// The display is then shifted by top height minus bottom height. For example, a
				// 120 px top and a 200 px bottom give an offset of -80.
				bottomPanel.startAnimation(bottomAnim);

				// change display offset
				displayView.setPanelOffset(0, topPanel.getHeight()
						- bottomPanel.getHeight());

				// fade in the overlay
				Animation overlayAnim = new AlphaAnimation(0.0f, 1.0f);
				overlayAnim.setDuration(300);
				overlayPanel.startAnimation(overlayAnim);

				// The field is never null, so the panels are always revealed when this fade ends.
				if (panelAnimationListener != null)
					overlayAnim.setAnimationListener(panelAnimationListener);

				// Only when settings report scroll animation: onPanelsShown runs 1000 ms after
				// this runnable, then the named flag is set to false.
				if (editorSettings.getScrollAnimation()) {
					handler.postDelayed(new Runnable() {
						public void run() {
							onPanelsShown();
							editorSettings
									.setFlag("scroll_animation_value_220_", false);
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * Called a while after the panels are shown
	 */
	protected void onPanelsShown() {
	}

	Animation pushOutAnimation;
	protected Context context;

	public void hideBarText() {
		// The push_out animation is loaded once and reused. Its end listener hides the text only
		// after the animation finishes, so the text stays visible while it slides out.
		if (pushOutAnimation == null) {
			pushOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_out);

			pushOutAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					barText.setVisibility(View.GONE);
				}
			});
		}
		barText.startAnimation(pushOutAnimation);

	}

	/**
	 * Hide the panels with slide in/out animation
	 * 
	 * @param animationListener
	 *            The fade out animation' listener
	 */
	public void hidePanels(final AnimationListener animationListener) {
		// Slides both panels out by their heights and fades the overlay out. Panel visibility is
		// not changed here; the caller's listener receives the fade-out callbacks.
		handler.post(new Runnable() {
			public void run() {
				// hide top panel
				Animation topAnim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
				topAnim.setDuration(300);
				topPanel.startAnimation(topAnim);

				// hide the bottom panel
				Animation bottomAnim = new TranslateAnimation(0, 0, 0,
						bottomPanel.getHeight());
				bottomAnim.setDuration(300);
				bottomPanel.startAnimation(bottomAnim);

				// change display offset
				displayView.resetOffset();

				// fade out the overlay
				Animation overlayAnim = new AlphaAnimation(1.0f, 0.0f);
				overlayAnim.setDuration(300);
				overlayPanel.startAnimation(overlayAnim);

				// A null listener just means no callback.
				if (animationListener != null)
					overlayAnim.setAnimationListener(animationListener);
			}
		});
	}

	public void setTitle(int txtRes) {
	}

	/**
	 * Initialize the views
	 */
	private void initViews() {
		// Inflates the layout into this view so every findViewById below finds these children.
		// This must run before any field that holds a child view is used.
		inflate(getContext(), R.layout.editor_view_base, this);

		setBackgroundColor(Color.parseColor("#f5f5f5"));
		initSaveTips();
		facePointImage = (ImageView) this.findViewById(R.id.face_point_image);

		facePointImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until setUri is called. editorSettings is assigned later in this
				// method, but a click can only arrive after initViews returns.
				if (uri != null) {
					Intent localIntent = new Intent();
					localIntent.setClass(editorSettings.appContext,
							OutlineActivity.class);
					localIntent.setData(uri);
					Message localMessage = Message.obtain(handler, 4097, 1, 0,
							localIntent);
					handler.sendMessage(localMessage);
				}

			}
		});
		// view displays the face points
		displayView = (FacePointDisplayView) findViewById(R.id.editor_display_view);
		// The engine is null here under the XML constructor.
		displayView.setEngine(engine);

		// panels
		topPanel = (FrameLayout) findViewById(R.id.editor_panel_top);
		topPanel.setOnClickListener(emptyClickListener);

		bottomPanel = (FrameLayout) findViewById(R.id.editor_panel_bottom);
		bottomPanel.setOnClickListener(emptyClickListener);

		overlayPanel = (RelativeLayout) findViewById(R.id.editor_panel_overlay);

		filterSeekLayout = (RelativeLayout) findViewById(R.id.editor_filter_seek_rl);
		filterSeekBar = (SeekBar) findViewById(R.id.editor_filter_seek);
		barText = (TextView) findViewById(R.id.editor_bar_txt);
		barText.setShadowLayer(3.0f, 0.0f, 1.0f, Color.parseColor("#4D000000"));
		// Shared settings instance that supplies the application context and the scroll-animation
		// flag.
		editorSettings = EditorState.getInstance();
		// button shows original image
		originalButton = findViewById(R.id.editor_button_ba);
		originalLabel = findViewById(R.id.editor_label_ba);
		// Holding the button shows the original, and releasing or cancelling restores the edit.
		// onTouch returns true so the view keeps getting events for the gesture, including the UP.
		originalButton.setOnTouchListener(new OnTouchListener() {
			private long pressTime = 0;
			private boolean comparing = false;

			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					StatManager.logEvent(editorSettings.appContext, "btnDuiBi");
					setOriginal(true);
					pressTime = System.currentTimeMillis();
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					setOriginal(false);
					comparing = false;
					StatManager.logEvent(getContext(), "edit_compare_click");
					break;
				}

				return true;
			}
		});

	}

	private void initSaveTips() {
		saveTipsLayout = (RelativeLayout) findViewById(R.id.rl_save_tips);
		// Both animations are loaded once here and shared by every show and hide of the tip.
		enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);
		exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
	}

	private Runnable hideSaveTipsTask = new Runnable() {

		@Override
		public void run() {
			hideSaveTips();
		}
	};

	private void hideSaveTips() {
		// Acts only when the tip is visible. The tip is set to GONE before the exit animation
		// starts.
		if (saveTipsLayout.getVisibility() == View.VISIBLE) {
			saveTipsLayout.setVisibility(View.GONE);
			saveTipsLayout.startAnimation(exitAnimation);
		}
	}

	public void showSaveTips(boolean saveSucceed) {
		// Ignored while a tip is showing, so a second call neither changes the text nor restarts
		// the timer.
		if (saveTipsLayout.getVisibility() != View.VISIBLE) {
			saveTipsLayout.setVisibility(View.VISIBLE);
			saveTipsLayout.startAnimation(enterAnimation);
			((TextView) saveTipsLayout.findViewById(R.id.tv_save_tips)).setText(saveSucceed ? R.string.edit_save_succeed
					: R.string.file_save_failed);
			if (handler != null) {
				// Removing any pending hide before posting keeps only one hide queued; it hides
				// the tip 2000 ms later. Without a handler, the tip stays until hidden some other
				// way.
				handler.removeCallbacks(hideSaveTipsTask);
				handler.postDelayed(hideSaveTipsTask, 2000);
			}
		}
	}

	/**
	 * Setup the buttons
	 */
	protected void setupButtons() {
		// bottom buttons
		facePointImage.setVisibility(View.GONE);
		// Cancel sends message 12294 to the host first, then runs the onCancel hook.
		findViewById(R.id.editor_button_cancel).setOnClickListener(
				new OnClickListener() {
					public void onClick(View view) {
						handler.sendEmptyMessage(12294);
						onCancel();
					}
				});

		// The ripple background is applied only on API level 21 and above.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			findViewById(R.id.editor_button_cancel).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
		}
		findViewById(R.id.editor_button_confirm).setOnClickListener(
				new OnClickListener() {
					public void onClick(View view) {
						confirmEdit();
					}
				});

		if (android.os.Build.VERSION.SDK_INT >= 21) {
			findViewById(R.id.editor_button_confirm).setBackgroundResource(
					R.drawable.ripple_round_faceditor_bg);
		}
	}

	/**
	 * Confirm the editing
	 */
	protected void confirmEdit() {
		// prepare to save
		prepareSave();

		// does any change happened
		boolean changed = hasEdits();

		// commit changes
		if (engine != null) {
			// changed is read before applyState, and the session is saved only when it is true.
			// Message 12291 with arg2 -1 marks a confirm; back sends arg2 0. Without an engine, no
			// message is sent.
			engine.applyState(engine.getState());

			// save session only when image modified
			if (changed) {
				EngineManager.getInstance().saveSession(engine.getSession().getId());
			}

			// notify the handler that editing finished
			Message msg = Message.obtain(handler, 12291,
					0, -1);
			handler.sendMessage(msg);
		}
	}

	protected void onCancel() {
	}

	/**
	 * Show or hide the original picture
	 * 
	 * @param onoff
	 */
	protected void setOriginal(boolean onoff) {
		// Turning on disables engine preview, then swaps the button art and hides the overlay.
		// Turning off restores the button, label and overlay.
		if (engine != null) {
			if (onoff) {
				engine.setPreviewEnabled(false);

				originalButton.setBackgroundResource(R.drawable.but_original_pressed);
				originalLabel.setVisibility(View.VISIBLE);
				overlayPanel.setVisibility(View.INVISIBLE);
			} else {
				originalButton.setBackgroundResource(R.drawable.but_original_normal);
				originalLabel.setVisibility(View.GONE);
				overlayPanel.setVisibility(View.VISIBLE);
			}

			engine.setShowingOriginal(onoff);
			// Redraws the display so it shows the original or the edit at once.
			displayView.invalidate();
		}
	}

	/**
	 * Does any change make in this scene
	 * 
	 * @return True if any edit made
	 */
	public boolean hasEdits() {
		// Reports no edits when there is no engine.
		return (engine != null) ? engine.hasChanges() : false;
	}

	/**
	 * Show face points
	 */
	public void showFacePoints() {
		displayView.setFacePointsVisible(true);
	}

	/**
	 * Hide the face points
	 */
	public void hideFacePoints() {
		displayView.setFacePointsVisible(false);
	}

	public void prepareSave() {
	}

	public void setBackVisible(boolean visible) {
		this.backVisible = visible;
	}

	/**
	 * Called when user press the hardware back key
	 * 
	 * @return True if the view consumed the back event
	 */
	public boolean onBackPressed() {
		// If the display allows back, the event is consumed with no commit and no message.
		// Otherwise edits are committed and 12291 is sent with arg2 0.
		if (displayView.isBackAllowed()) {
			return true;
		} else {
			if (engine != null) {
				engine.commitEdits();
			}
			// notify the handler that editing finished
			Message msg = Message.obtain(handler, 12291,
					0, 0);
			handler.sendMessage(msg);

			return backVisible;
		}
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
