/*
 * Holds one loaded picture for an editor panel. loadBitmap keeps the original, a mutable ARGB_8888
 * copy that effects are drawn into, and a MakeupEngine built on the original. The views share
 * ImageState by reference: they write its matrix and read its bitmaps. The inner FaceDetector
 * reads the original. The Session registers with EngineManager when the engine is constructed,
 * receives the edited bitmap from applyState, and is closed again by release. A picture must be
 * loaded before detectFace, resetImage or hasChanges run, since they read the original.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.cydelor.engine.MakeUpEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.makeup.widget.MagnifierView;
import com.melnetor.util.BitmapUtil;

/**
 * The picture that one editor panel works on: the original as loaded, the edited copy that the
 * panel draws its effects into, where the picture sits on screen, and the session that the
 * edit is kept in until EngineManager saves it.
 */
public class EditEngine {

	/** The values that each panel leaves on confirm. */
	public String enlargeEyesStrength = null;
	public String eyeCircleStrength = null;
	public String lastStrength = null;
	public String softenValue = null;
	public String trimValue = null;
	public String whitenValue = null;
	public String strength = null;
	public String frameName = null;

	private final Context context;
	private final ImageState state = new ImageState();
	private final Session session = new Session();
	private MakeupEngine renderer = null;
	private final FaceDetector detector = new FaceDetector();
	private MagnifierView magnifierView = null;

	/** The picture, and where it sits in its view before the user zooms. */
	public static class ImageState {
		private Bitmap bitmap = null;
		private Bitmap original = null;
		private boolean showingOriginal = false;
		private final Matrix imageMatrix = new Matrix();

		public Bitmap getBitmap() {
			return bitmap;
		}

		/** The picture to show: the original while it is compared with the edit. */
		public Bitmap getShownBitmap() {
			return showingOriginal ? original : bitmap;
		}

		public Matrix getImageMatrix() {
			return imageMatrix;
		}
	}

	/** The edit as it stands when the panel is confirmed. */
	public static class Session {
		/**
		 * Every EditEngine registers its session with the EngineManager singleton when it is
		 * built, so an id is never 0 and never reused. release must be called to remove the
		 * session again.
		 */
		private final int id = EngineManager.getInstance().openSession(this);
		/**
		 * The same Bitmap object that applyState was given, not a copy of it.
		 */
		Bitmap bitmap = null;

		public int getId() {
			return id;
		}
	}

	/** Finds the face of the original picture. */
	public class FaceDetector {
		private Point[] outline = null;

		public int detectFace() {
			// A fresh MakeUpEngine for every call, released before returning; only the landmarks
			// read from it are kept here.
			MakeUpEngine finder = new MakeUpEngine(context);
			finder.setSourceBitmap(state.original);
			int found = finder.detectAndBeautify(finder.disabledMode);
			outline = finder.getLandmarks();
			finder.release();
			return found;
		}

		/** The face's landmark points in bitmap pixels, null before a face is found. */
		public Point[] getOutline() {
			return outline;
		}
	}

	public EditEngine(Context context) {
		this.context = context;
	}

	public boolean loadImagePath(String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return loadBitmap(BitmapUtil.decodeBitmap(path, dm.widthPixels, dm.heightPixels));
	}

	public boolean loadImageUri(Uri uri) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return loadBitmap(BitmapUtil.loadBitmap(uri, context, dm.widthPixels, dm.heightPixels));
	}

	/** Takes the bitmap as the original and edits a copy of it; false when there is none. */
	public boolean loadBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return false;
		state.original = bitmap;
		// The copy is mutable so effects can be written into it, while the original stays as
		// decoded for comparing and resetting.
		state.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		// The renderer is built on the original rather than the copy, so each effect pass starts
		// from the unedited pixels.
		renderer = new MakeupEngine(context, bitmap);
		return true;
	}

	/** Lets go of the picture, before another is loaded. */
	public void clearImage() {
		// Only the bitmaps are dropped; the renderer and the detector's outline are left as they
		// are.
		state.bitmap = null;
		state.original = null;
	}

	public ImageState getImage() {
		return state;
	}

	public ImageState getImageHolder() { return state; }

	public ImageState getSource() { return state; }

	public MakeupEngine getMakeupEngine() {
		return renderer;
	}

	public MakeupEngine getMakeupRenderer() { return renderer; }

	public MakeupEngine getEffectEngine() { return renderer; }

	/** Drops the panel's effects: the edited picture starts again from the original. */
	public void resetImage() {
		// A new mutable copy replaces the edited bitmap. A session that was given the old one
		// keeps it.
		state.bitmap = state.original.copy(Bitmap.Config.ARGB_8888, true);
	}

	public void restoreOriginal() { resetImage(); }

	public FaceDetector getFaceDetector() {
		return detector;
	}

	public ImageState getState() {
		return state;
	}

	/** Keeps the state's picture as the session's edit. */
	public void applyState(ImageState state) {
		// Stores the reference, so later drawing into that same bitmap object shows in the session
		// too. A new copy from resetImage does not.
		session.bitmap = state.getBitmap();
	}

	public void commitEdits() {
		applyState(state);
	}

	public Session getSession() {
		return session;
	}

	public boolean hasChanges() {
		// sameAs compares size, config and every pixel, so this turns true as soon as any pixel of
		// the edit differs from the original.
		return !state.bitmap.sameAs(state.original);
	}

	/** Maps bitmap pixels to the view's pixels, before the user's zoom. */
	public Matrix getDisplayMatrix() {
		// The same Matrix object that ScaledDisplayView.fitImage writes, not a copy.
		return state.imageMatrix;
	}

	/** The engine has no live preview to switch: nothing to do. */
	public void setPreviewEnabled(boolean enabled) {
	}

	public void setShowingOriginal(boolean showing) {
		// getShownBitmap then gives the original instead of the edit; a view must redraw for the
		// change to show.
		state.showingOriginal = showing;
	}

	/** The loupe that the picture's touches go to, instead of zooming and panning. */
	public void setMagnifierView(MagnifierView view) {
		magnifierView = view;
	}

	public MagnifierView getMagnifierView() {
		return magnifierView;
	}

	public void release() {
		// Only the session's entry in EngineManager is removed; the bitmaps and the renderer stay
		// with this object.
		EngineManager.getInstance().closeSession(session.id);
	}
}
