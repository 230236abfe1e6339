/*
 * Keeps the source bitmap and the latest FeatureInfo of each type. Each makeEffect opens its own
 * MakeUpEngine. With no feature active it copies the original. Otherwise it beautifies either on
 * the hand-placed face stored for the target bitmap or on a detected face, then copies the result
 * and releases the engine. The face table is static, shared by every instance, and guarded by
 * synchronizing on itself.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.cydelor.engine.MakeUpEngine;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Draws the retouch effects of one picture. Each makeEffect starts over from the source pixels:
 * the native engine finds the face (the one the user placed, once ReloadFaceInfo has been given
 * it) and beautifies it, and its result is written into the target bitmap. With no effect left
 * active the target gets the source back.
 */
public class MakeupEngine {

	/** Faces the user has placed by hand, per picture. */
	private static final Map<Bitmap, FaceInfo> faces = new WeakHashMap<Bitmap, FaceInfo>();

	private final Context context;
	private final Bitmap source;
	private final SparseArray<FeatureInfo> features = new SparseArray<FeatureInfo>();

	public MakeupEngine(Context context, Bitmap source) {
		this.context = context;
		this.source = source;
	}

	/**
	 * The face points of the bitmap have been moved: later effects on it are drawn on this face
	 * instead of the detected one.
	 */
	public static void ReloadFaceInfo(Bitmap bitmap, FaceInfo info) {
		synchronized (faces) {
			// Keys are held weakly, so an entry goes once its bitmap is no longer referenced
			// elsewhere. A second call for the same bitmap replaces the face.
			faces.put(bitmap, info);
		}
	}

	/** Sets the parameters of the feature's type; features of other types stay as they were. */
	public void setFeature(FeatureInfo feature) {
		// Keyed by type, so a later FeatureInfo of the same type replaces the earlier object.
		features.put(feature.type, feature);
	}

	public void makeEffect(Bitmap dst) {
		MakeUpEngine session = new MakeUpEngine(context);
		long handle = session.setSourceBitmap(source);
		if (!hasActiveFeature()) {
			session.copyOriginal(dst);
		} else {
			FaceInfo face;
			synchronized (faces) {
				// Looked up by the target, not the source, so ReloadFaceInfo must have been given
				// the same bitmap that is later passed here as dst.
				face = faces.get(dst);
			}
			if (face == null) {
				session.detectAndBeautify(session.enabledMode);
			} else {
				session.refineFaceRect(face);
				// The handle that setSourceBitmap returned is passed on here.
				session.faceBeaty(handle);
			}
			session.copyDestination(dst);
		}
		// Released on both paths, so no engine outlives a single call.
		session.release();
	}

	private boolean hasActiveFeature() {
		for (int i = 0; i < features.size(); i++) {
			if (features.valueAt(i).isActive())
				return true;
		}
		return false;
	}
}
