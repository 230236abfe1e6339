package com.ixtanex.hz.selfportrait.editor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotix.share.ShareActivity;
import com.ixnotix.shop.ShopActivity;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EngineManager;
import com.ixtanex.hz.selfportrait.makeup.OutlineActivity;
import com.melnetor.faceeditor.BaseActivity;
import com.melnetor.faceeditor.R;
import com.melnetor.filter.FilterItem;
import com.melnetor.filter.PreviewEditorFilterView;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.MediaStoreUtil;

/**
 * The editor: the photo that the intent's file uri names, with the list of retouch panels. A
 * panel works on a copy of the photo; confirming it makes the copy the photo, saves it as a new
 * picture and opens the share screen on it. Cancel and back leave the photo as it was. What the
 * share screen hands back with "toback" goes on to the screen that opened the editor. The filter
 * entry shows the photo through the filter picked in the strip, with its name, the first frame
 * wiping from the photo as it was into the filtered one; OK makes the filtered picture the photo.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener {
	/** The request code that the panels start the face point editor with. */
	private static final int REQUEST_FACE_POINTS = 1;
	private static final int REQUEST_SHARE = 2;

	private static final int[] ENTRIES = { R.id.editor_entry_deblemish, R.id.editor_entry_enlarge_eyes,
			R.id.editor_entry_eye_bag, R.id.editor_entry_eye_circle, R.id.editor_entry_eye_shine,
			R.id.editor_entry_soften, R.id.editor_entry_trim, R.id.editor_entry_whiten,
			R.id.editor_entry_freckle, R.id.editor_entry_eyes, R.id.editor_entry_skin, R.id.editor_entry_frame };

	private ImageView photoView = null;
	private FrameLayout panelContainer = null;
	private EditorViewBase panel = null;
	private EditEngine panelEngine = null;
	private View filterPanel = null;
	private PreviewEditorFilterView filterView = null;
	private TextView filterName = null;
	private FilterListAdapter filterAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		filterView = (PreviewEditorFilterView) findViewById(R.id.editor_filter_view);
		EditEngine loader = new EditEngine(getApplicationContext());
		if (!loader.loadImagePath(getIntent().getData().getPath())) {
			finish();
			return;
		}
		loader.release();
		EngineManager.getInstance().setBitmap(loader.getImage().getBitmap());
		photoView = (ImageView) findViewById(R.id.editor_photo);
		photoView.setImageBitmap(EngineManager.getInstance().getBitmap());
		panelContainer = (FrameLayout) findViewById(R.id.editor_panel_container);
		for (int entry : ENTRIES)
			findViewById(entry).setOnClickListener(this);
		filterPanel = findViewById(R.id.editor_filter_panel);
		filterName = (TextView) findViewById(R.id.editor_filter_name);
		findViewById(R.id.editor_entry_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilters();
			}
		});
		findViewById(R.id.editor_filter_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyFilter();
			}
		});
	}

	private void showFilters() {
		if (panel != null)
			return;
		// the photo may have changed since the last time
		filterView.releaseSurface();
		filterView.setImage(BitmapUtil.compress(EngineManager.getInstance().getBitmap(), Bitmap.CompressFormat.JPEG));
		filterView.bindPreviewImage(getIntent().getData());
		if (filterAdapter == null) {
			filterAdapter = new FilterListAdapter(this, null, new FilterListAdapter.FilterClickListener() {
				@Override
				public void onFilterClick(int position, FilterItem filter) {
					filterAdapter.setSelectedPosition(position);
					filterView.setFilter(filter);
					filterName.setText(filter.getName());
				}

				@Override
				public void onStoreClick() {
					startActivity(new Intent(EditorActivity.this, ShopActivity.class).putExtra("shopNewFilterEn", true));
				}
			});
			RecyclerView strip = (RecyclerView) findViewById(R.id.editor_filter_list);
			strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			strip.setAdapter(filterAdapter);
		}
		filterPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Renders the photo through the filter and makes the result the photo.
	 */
	private void applyFilter() {
		Bitmap photo = EngineManager.getInstance().getBitmap();
		Bitmap filtered = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		filterView.setPreviewBitmaps(photo, filtered);
		EngineManager.getInstance().setBitmap(filtered);
		photoView.setImageBitmap(filtered);
		filterPanel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (panel != null)
			return;
		panelEngine = new EditEngine(getApplicationContext());
		panelEngine.loadBitmap(EngineManager.getInstance().getBitmap());
		switch (v.getId()) {
		case R.id.editor_entry_deblemish:
			panel = new EditorViewDeblemish(this, panelEngine);
			break;
		case R.id.editor_entry_enlarge_eyes:
			panel = new EditorViewEnlargeEyes(this, panelEngine);
			break;
		case R.id.editor_entry_eye_bag:
			panel = new EditorViewEyeBag(this, panelEngine);
			break;
		case R.id.editor_entry_eye_circle:
			panel = new EditorViewEyeCircle(this, panelEngine);
			break;
		case R.id.editor_entry_eye_shine:
			panel = new EditorViewEyeShine(this, panelEngine);
			break;
		case R.id.editor_entry_soften:
			panel = new EditorViewFaceSoften(this, panelEngine);
			break;
		case R.id.editor_entry_trim:
			panel = new EditorViewFaceTrim(this, panelEngine);
			break;
		case R.id.editor_entry_whiten:
			panel = new EditorViewFaceWhiten(this, panelEngine);
			break;
		case R.id.editor_entry_freckle:
			panel = new EditorViewFleckerRemove(this, panelEngine);
			break;
		case R.id.editor_entry_eyes:
			panel = new EditorViewEyes(this, panelEngine);
			break;
		case R.id.editor_entry_frame:
			panel = new EditorViewFrame(this, panelEngine);
			break;
		default:
			panel = new EditorViewFace(this, panelEngine);
		}
		panel.setHandler(handler);
		panel.setUri(getIntent().getData());
		// the face points can be placed anew in the panels that reload the face
		if (panel instanceof FacePointDisplayView.FacePointListener)
			panel.facePointImage.setVisibility(View.VISIBLE);
		panelContainer.addView(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		panel.showPanels();
	}

	/**
	 * Besides BaseActivity's messages: 12291 the panel is done (arg2 -1 confirmed, 0 left with
	 * back), 12294 cancelled, 28673 fade the panel's percentage text.
	 */
	@Override
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 12291:
			if (msg.arg2 == -1)
				save();
			else
				closePanel();
			break;
		case 12294:
			closePanel();
			break;
		case 28673:
			if (panel != null)
				panel.hideBarText();
			break;
		default:
			super.dispatchMessage(msg);
		}
	}

	/**
	 * Saves the photo as a new picture and opens the share screen on it; the panel closes. When it
	 * can't be saved, the panel stays with the failure shown.
	 */
	private void save() {
		MediaStoreUtil.prepareDirectory();
		long dateTaken = System.currentTimeMillis();
		Uri saved = MediaStoreUtil.insertImage(getContentResolver(), FileNameUtil.createName(dateTaken), dateTaken,
				null, 0, EngineManager.getInstance().getBitmap());
		panel.showSaveTips(saved != null);
		if (saved == null)
			return;
		closePanel();
		Cursor cursor = getContentResolver().query(saved, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		startActivityForResult(new Intent(this, ShareActivity.class).setData(saved).putExtra("shareImagePath", path)
				.putExtra("shareActivityCallFromBrowseimage", 5), REQUEST_SHARE);
	}

	private void closePanel() {
		if (panel == null)
			return;
		panelContainer.removeView(panel);
		panelEngine.release();
		panel = null;
		photoView.setImageBitmap(EngineManager.getInstance().getBitmap());
	}

	@Override
	protected void onResume() {
		super.onResume();
		filterView.resumeRendering();
	}

	@Override
	protected void onPause() {
		filterView.pauseRendering();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (filterPanel.getVisibility() == View.VISIBLE)
			filterPanel.setVisibility(View.GONE);
		else if (panel != null)
			panel.onBackPressed();
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FACE_POINTS) {
			if (resultCode == RESULT_OK && panel != null)
				panel.displayView.setFaceInfo((FaceInfo) data.getParcelableExtra(OutlineActivity.EXTRA_FACE_INFO));
		} else if (data != null && data.hasExtra("toback")) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
