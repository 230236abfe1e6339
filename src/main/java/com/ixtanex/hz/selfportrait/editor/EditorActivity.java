/*
 * EngineManager's shared bitmap is the current photo: onCreate puts it there, the filter, sticker
 * and retouch paths replace it, and save reads it. onClick makes a retouch panel with its own
 * EditEngine loaded from that bitmap; while one is set, entry clicks and showFilters do nothing.
 * The panel reports back through dispatchMessage, where a confirm leads to save and anything else
 * to closePanel. closePanel releases the engine and shows the bitmap again. In onActivityResult,
 * face points go to the open panel and any other result is handed on with handOnToBack.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.shop.resource.ThumbDownloader;
import com.cydelor.shop.stamp.StampManager;
import com.cydelor.stamp.StampPack;
import com.cydelor.watermark.WatermarkAdapter;
import com.cydelor.watermark.WatermarkCatalog;
import com.cydelor.watermark.WatermarkItem;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkUtils;
import com.ixnotix.selfie.AppPrefs;
import com.ixnotix.share.ShareActivity;
import com.ixnotix.shop.ShopActivity;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EngineManager;
import com.ixtanex.hz.selfportrait.makeup.OutlineActivity;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.melnetor.faceeditor.BaseActivity;
import com.melnetor.faceeditor.R;
import com.melnetor.filter.FilterItem;
import com.melnetor.filter.PreviewEditorFilterView;
import com.melnetor.listener.ViewEventListener;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.MediaStoreUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor: the photo that the intent's file uri names, with the list of retouch panels. A
 * panel works on a copy of the photo; confirming it makes the copy the photo, saves it as a new
 * picture and opens the share screen on it. Cancel and back leave the photo as it was. What the
 * share screen hands back with "toback" goes on to the screen that opened the editor. The filter
 * entry shows the photo through the filter picked in the strip, with its name, the first frame
 * wiping from the photo as it was into the filtered one; OK makes the filtered picture the photo.
 * The sticker entry shows the sticker packs (the bundled and downloaded ones, then the shop's as
 * they come) above the stickers of the pack picked, downloading a shop pack's stickers as it
 * opens; a sticker tapped is drawn in the middle of the photo. Opened with "go_to_sticker", the
 * editor starts on the stickers of the pack that "sticker_type" names. The watermark entry opens the
 * chooser of the watermark that saved pictures carry, here and in the camera.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener {
	/** The request code that the panels start the face point editor with. */
	private static final int REQUEST_FACE_POINTS = 1;
	/**
	 * The share screen's request; its reply, like every result except face points, goes to
	 * handOnToBack.
	 */
	private static final int REQUEST_SHARE = 2;

	/**
	 * Every id here opens a retouch panel through onClick; an id with no case of its own there,
	 * such as editor_entry_skin, gets EditorViewFace.
	 */
	private static final int[] ENTRIES = { R.id.editor_entry_deblemish, R.id.editor_entry_enlarge_eyes,
			R.id.editor_entry_eye_bag, R.id.editor_entry_eye_circle, R.id.editor_entry_eye_shine,
			R.id.editor_entry_soften, R.id.editor_entry_trim, R.id.editor_entry_whiten,
			R.id.editor_entry_freckle, R.id.editor_entry_eyes, R.id.editor_entry_skin, R.id.editor_entry_frame };

	private ImageView photoView = null;
	private FrameLayout panelContainer = null;
	/**
	 * The open retouch panel, or null; it is set in onClick and cleared only in closePanel.
	 */
	private EditorViewBase panel = null;
	private EditEngine panelEngine = null;
	private View filterPanel = null;
	private PreviewEditorFilterView filterView = null;
	private TextView filterName = null;
	private FilterListAdapter filterAdapter = null;
	private View stickerPanel = null;
	private RecyclerView stickerGrid = null;
	private StampCateAdapter stickerCates = null;
	/** Whether each shop pack (by its index) has its stickers; false shows its download marker. */
	private final Map<Integer, Boolean> stickerStates = new HashMap<>();
	/** The name of the pack whose stickers show. */
	private String stickerName = null;
	private WatermarkListView watermarks = null;
	/** The photo's picture, which the panels' face points are placed on: the last one saved. */
	private Uri photoUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		filterView = (PreviewEditorFilterView) findViewById(R.id.editor_filter_view);
		EditEngine loader = new EditEngine(getApplicationContext());
		// The intent's data must be a uri with a file path; when it can't be loaded, the activity
		// ends before any view is wired.
		if (!loader.loadImagePath(getIntent().getData().getPath())) {
			finish();
			return;
		}
		loader.release();
		// From here on, the engine manager's bitmap is the photo that every path reads and
		// replaces.
		EngineManager.getInstance().setBitmap(loader.getImage().getBitmap());
		// Starts as the opened file and moves to each picture that save writes.
		photoUri = getIntent().getData();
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
		stickerPanel = findViewById(R.id.editor_sticker_panel);
		stickerGrid = (RecyclerView) findViewById(R.id.editor_sticker_grid);
		stickerGrid.setLayoutManager(new GridLayoutManager(this, 4));
		findViewById(R.id.editor_entry_sticker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStickers(null);
			}
		});
		watermarks = (WatermarkListView) findViewById(R.id.editor_watermark_list);
		watermarks.setOnWaterSelectedListener(new WatermarkAdapter.OnWatermarkSelectedListener() {
			@Override
			public void onWatermarkSelected(WatermarkItem item, int index) {
				// Stored on every pick, so withWatermark reads the latest choice and the down
				// button only has to hide the list.
				AppPrefs.getInstance().saveWatermarkIndex(index);
			}
		});
		watermarks.setDownClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				watermarks.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.editor_entry_watermark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				watermarks.setCurrentIndex(AppPrefs.getInstance().getWatermarkIndex());
				watermarks.setVisibility(View.VISIBLE);
			}
		});
		if (getIntent().getBooleanExtra("go_to_sticker", false))
			showStickers(getIntent().getStringExtra("sticker_type"));
	}

	/**
	 * Shows the sticker strips on the pack named, the first one when none is; the shop's packs join
	 * the strip when they come.
	 */
	private void showStickers(String name) {
		// The strip, its click handling and the load of the shop's packs are set up once; later
		// calls only change the pack shown.
		if (stickerCates == null) {
			stickerCates = new StampCateAdapter(this);
			stickerCates.setOnItemClickListener(new ViewEventListener() {
				@Override
				public void onViewEvent(View view, int position, Object pack) {
					stickerName = ((StampPack) pack).getName();
					showStickerPack();
				}
			});
			RecyclerView strip = (RecyclerView) findViewById(R.id.editor_sticker_cates);
			strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			strip.setAdapter(stickerCates);
			StampManager.getInstance().loadCategories(this, new StampManager.CategoryCallback() {
				@Override
				public void onLoaded(List<StampPack> packs) {
					if (packs == null)
						return;
					for (StampPack pack : packs)
						stickerStates.put(pack.getIndex(), !pack.hasNoContent());
					stickerCates.updateStamps(packs, stickerStates);
					// Looks the named pack up again in the grown list, since its position may have
					// moved.
					showStickerPack();
				}
			});
		}
		// With no name, the pack first in the strip at this moment is used.
		stickerName = name != null ? name : ((StampPack) stickerCates.getItem(0)).getName();
		showStickerPack();
		stickerPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the stickers of the pack named, of the first one when no pack has that name; a pack
	 * that has none yet gets them from the shop first.
	 */
	private void showStickerPack() {
		// Any negative index from indexOfStamp becomes 0, the first pack.
		int position = Math.max(0, stickerCates.indexOfStamp(stickerName));
		if (!stickerCates.setSelectedIndex(position))
			stickerCates.notifyDataSetChanged();
		// Final, so the click and download callbacks keep using this pack even if another is
		// chosen later.
		final StampPack pack = (StampPack) stickerCates.getItem(position);
		StampAdapter stickers = new StampAdapter(this, pack);
		stickers.setOnStampClickListener(new StampAdapter.OnStampClickListener() {
			@Override
			public void onStampClick(View view, int index) {
				// The tapped position indexes the pack's stamps; a preview that loads as null is
				// skipped by placeSticker.
				placeSticker(pack.getStamps().get(index).loadPreview());
			}
		});
		stickerGrid.setAdapter(stickers);
		// Only a pack without content is downloaded; a pack that already has stickers is done
		// here.
		if (!pack.hasNoContent())
			return;
		StampManager.getInstance().downloadStamps(this, pack, new ThumbDownloader.ThumbListCallback() {
			@Override
			public void onLoaded(List<String> urls) {
				// After the download, showStickerPack rebuilds the grid for whichever pack
				// stickerName names at that time, which may no longer be this one.
				stickerStates.put(pack.getIndex(), true);
				showStickerPack();
			}

			@Override
			public void onFailed() {
				ToastUtil.show(EditorActivity.this, R.string.download_fail);
			}
		});
	}

	/**
	 * Draws the sticker in the middle of the photo, which it becomes part of; one not downloaded
	 * yet is left out.
	 */
	private void placeSticker(Bitmap sticker) {
		if (sticker == null)
			return;
		// A mutable copy, since a Canvas can only draw into a mutable bitmap and the shared one is
		// not changed in place.
		Bitmap photo = EngineManager.getInstance().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		// Centred by halving the spare room: a 1000 by 800 photo and a 200 by 100 sticker give
		// left 400, top 350. A larger sticker gets negative offsets and is cut equally on both
		// sides.
		new Canvas(photo).drawBitmap(sticker, (photo.getWidth() - sticker.getWidth()) / 2f,
				(photo.getHeight() - sticker.getHeight()) / 2f, null);
		// The stickered copy becomes the photo but is not written out; only a confirmed panel's
		// save does that.
		EngineManager.getInstance().setBitmap(photo);
		photoView.setImageBitmap(photo);
	}

	/**
	 * A copy of the photo with the watermark picked in the chooser, where WatermarkUtils places it,
	 * at the bottom left.
	 */
	private Bitmap withWatermark(Bitmap photo) {
		WatermarkItem watermark = WatermarkCatalog.getWatermarks().get(AppPrefs.getInstance().getWatermarkIndex());
		// The mark goes on a copy, so the shared photo stays unmarked and later saves don't add a
		// second mark.
		Bitmap marked = photo.copy(Bitmap.Config.ARGB_8888, true);
		Rect bounds = new Rect(0, 0, marked.getWidth(), marked.getHeight());
		// The whole picture serves as both rectangles that WatermarkUtils takes.
		Rect place = WatermarkUtils.computeRect(getResources(), watermark, bounds, bounds);
		// on a picture this small the mark is less than a pixel high
		if (!place.isEmpty())
			new Canvas(marked).drawBitmap(Bitmap.createScaledBitmap(watermark.getBitmap(getResources()),
					place.width(), place.height(), true), place.left, place.top, null);
		return marked;
	}

	private void showFilters() {
		// Does nothing while a retouch panel is open.
		if (panel != null)
			return;
		// the photo may have changed since the last time
		filterView.releaseSurface();
		// The current photo goes in JPEG-compressed, so the preview starts from it with stickers
		// and earlier filters included.
		filterView.setImage(BitmapUtil.compress(EngineManager.getInstance().getBitmap(), Bitmap.CompressFormat.JPEG));
		// The preview is bound to the uri the editor was opened with, not to photoUri.
		filterView.bindPreviewImage(getIntent().getData());
		if (filterAdapter == null) {
			filterAdapter = new FilterListAdapter(this, FilterListAdapter.newFilterKeys(this), new FilterListAdapter.FilterClickListener() {
				@Override
				public void onFilterClick(int position, FilterItem filter) {
					filterAdapter.setSelectedPosition(position);
					filterView.setFilter(filter);
					filterName.setText(filter.getName());
				}

				@Override
				public void onStoreClick() {
					// Started without asking for a result, so a package picked in the shop is not
					// delivered here.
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
		// An empty bitmap the size of the photo; it is handed to the filter view together with the
		// photo and then becomes the photo.
		Bitmap filtered = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		filterView.setPreviewBitmaps(photo, filtered);
		EngineManager.getInstance().setBitmap(filtered);
		photoView.setImageBitmap(filtered);
		filterPanel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only one retouch panel at a time; showFilters checks the same field.
		if (panel != null)
			return;
		panelEngine = new EditEngine(getApplicationContext());
		// Each panel starts from the photo as it is now, with any filter or sticker already on it.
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
		panel.setUri(photoUri);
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
			// A confirm saves, and save closes the panel only on success; a done message with any
			// other arg2 just closes it.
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
		Uri saved = MediaStoreUtil.insertImage(getContentResolver(), withWatermark(EngineManager.getInstance().getBitmap()));
		panel.showSaveTips(saved != null);
		if (saved == null)
			return;
		// The next panel places its face points on this picture.
		photoUri = saved;
		// Closed before the share screen starts, so coming back shows the saved photo with no
		// panel over it.
		closePanel();
		String path = MediaStoreUtil.getPath(getContentResolver(), saved);
		// Started for a result, so its "toback" reply reaches onActivityResult and goes on to this
		// editor's caller.
		startActivityForResult(new Intent(this, ShareActivity.class).setData(saved).putExtra("shareImagePath", path)
				.putExtra("shareActivityCallFromBrowseimage", 5), REQUEST_SHARE);
	}

	private void closePanel() {
		// Does nothing without a panel, so a late or repeated message is harmless.
		if (panel == null)
			return;
		panelContainer.removeView(panel);
		panelEngine.release();
		panel = null;
		// After a confirm this shows the panel's result; after a cancel, the photo from before the
		// panel.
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
		// Back closes the topmost layer first: the filter panel, then a retouch panel (which
		// handles back itself), then the sticker panel. Only when none is open does the editor
		// close.
		if (filterPanel.getVisibility() == View.VISIBLE)
			filterPanel.setVisibility(View.GONE);
		else if (panel != null)
			panel.onBackPressed();
		else if (stickerPanel.getVisibility() == View.VISIBLE)
			stickerPanel.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FACE_POINTS) {
			// Face points are taken only on OK, and only while a panel is still open.
			if (resultCode == RESULT_OK && panel != null)
				panel.displayView.setFaceInfo((FaceInfo) data.getParcelableExtra(OutlineActivity.EXTRA_FACE_INFO));
		} else {
			// Every other request, the share screen's included, comes here whatever its result
			// code, with data that may be null.
			handOnToBack(data);
		}
	}
}
