/*
 * Wraps a native face-makeup engine addressed by a handle: setSourceBitmap creates the handle, and
 * the native steps after it assert that it is non-zero. Detection (detectAndBeautify or
 * refineFaceRect) caches the landmarks. applyMakeUpPack then reads a pack's JSON description
 * through the encrypted asset loader and feeds its FirstLut, face parts and LastLut images to the
 * native calls in a fixed order, using MakeUpTracker to skip parts. computeCropRect and cropImage
 * derive a 3:4 crop around the detected face and apply it to imageBytes. copyOriginal and
 * copyDestination copy native results out, and release frees the handle.
 */
package com.cydelor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.cydelor.asset.EncryptedAssetLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.everything.webp.WebPDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeUpEngine {

	static {
		System.loadLibrary("facebeautify_4");
		System.loadLibrary("FacialOutline");
		System.loadLibrary("makeup");
	}

	private static final String TAG = MakeUpEngine.class.getSimpleName();
	/**
	 * Values passed as the isBeauty argument of detectFace; refineFaceRect passes enabledMode.
	 */
	public final int enabledMode = 1;
	public final int disabledMode = 0;

	/**
	 * Copies of the 77 landmark points from the last detection; null until a detection succeeds,
	 * which refineLandmarks depends on.
	 */
	private Point[] landmarks = null;
	public MakeUpTracker tracker = new MakeUpTracker();
	public String materialId = "";

	private CropUtil cropper = new CropUtil();
	private EncryptedAssetLoader assetLoader;
	/**
	 * Encoded image that cropImage crops; only callers set it, and cropImage returns null while it
	 * is null.
	 */
	public byte[] imageBytes = null;

	/**
	 * Face box filled by detectFace or setDefaultFaceRect, laid out as [left, top, bottom, right],
	 * the order computeCropRect relies on.
	 */
	public int[] faceRect = new int[4];
	private long nativeHandle = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	/**
	 * Output size that computeCropRect maps its rectangle into when fitDst is set.
	 */
	public int targetWidth = 0;
	public int targetHeight = 0;
	public int[] landmarkCoords = new int[154];

	public MakeUpEngine(Context context) {
		assetLoader = new EncryptedAssetLoader(context);
	}

	/**
	 * Must run before the other native calls; it also records the size that computeCropRect,
	 * setDefaultFaceRect and refineFaceRect work against.
	 */
	public long setSourceBitmap(Bitmap src) {
		nativeHandle = init(src);

		Log.e("devlog", "src w:" + src.getWidth() + " h:" + src.getHeight());

		imageWidth = src.getWidth();
		imageHeight = src.getHeight();

		return nativeHandle;
	}

	/**
	 * detectFace fills coords and faceRect. Landmarks are cached only when it returns a positive
	 * value, but beautification runs either way, so after a miss the landmarks of an earlier call
	 * remain.
	 */
	public int detectAndBeautify(int isBeauty) {
		CommonUtil.assertTrue(nativeHandle != 0);
		Point[] coords = new Point[77];
		int detectResult = detectFace(nativeHandle, coords, null, faceRect, isBeauty);
		if (detectResult > 0) {
			cacheLandmarks(coords);
		}
		faceBeaty(nativeHandle);

		return detectResult;
	}

	/**
	 * Picks a 3:4 (width:height) window that spans the full image in one dimension and is centred
	 * on the face in the other, shifted back inside the image at the edges. Returns null when
	 * neither branch applies, as for an image that is already 3:4.
	 */
	public RectF computeCropRect(boolean fitDst) {
		RectF rectf = null;

		Log.e("devlog", "face L:" + faceRect[0] + " T:" + faceRect[1] + " B:" + faceRect[2] + " R:" + faceRect[3]);

		// resW is the 3:4 width for the full height and resH the 3:4 height for the full width;
		// whichever is smaller than the image decides which dimension is cropped.
		int resW = (int) (imageHeight * 0.75f);
		int resH = (int) (imageWidth / 0.75f);

		boolean hor = resW < imageWidth;
		boolean ver = resH < imageHeight;

		Log.e("devlog", "hor:" + hor + " ver:" + ver);

		// Example: a 1000x2000 image gives resW 1500 and resH 1333, so only ver holds and the
		// height is cropped. resH becomes even (1334) so both halves are equal, and a face centred
		// at y=200 first gives -467..867, which the top clamp moves to 0..1334.
		if (!hor && ver) {
			//crop height

			int faceCenterY = (faceRect[2] - faceRect[1]) / 2 + faceRect[1];

			if (resH % 2 != 0) {
				resH++;
			}

			int marginB = faceCenterY + resH / 2;
			int marginT = faceCenterY - resH / 2;

			// Each clamp moves the window instead of shrinking it, so its height stays resH.
			if (marginB > imageHeight) {
				int margin = imageHeight - faceCenterY;
				marginB = imageHeight;
				marginT = faceCenterY - (resH - margin);
			}

			if (marginT < 0) {
				int margin = faceCenterY - 0;
				marginB = faceCenterY + (resH - margin);
				marginT = 0;
			}

			rectf = new RectF(0.0f, marginT, imageWidth, marginB);

			Log.e("devlog", "marginB:" + marginB + " marginT:" + marginT + " W:" + rectf.width() + " H:" + rectf.height());
		} else if (hor && !ver) {
			//crop width

			int faceCenterX = (faceRect[3] - faceRect[0]) / 2 + faceRect[0];

			// Mirrors the height case on the x axis: the width is made even, the window is centred
			// on the face and shifted to stay within 0..imageWidth.
			if (resW % 2 != 0) {
				resW++;
			}

			int marginR = faceCenterX + resW / 2;
			int marginL = faceCenterX - resW / 2;

			if (marginR > imageWidth) {
				int margin = imageWidth - faceCenterX;
				marginR = imageWidth;
				marginL = faceCenterX - (resW - margin);
			}

			if (marginL < 0) {
				int margin = faceCenterX - 0;
				marginR = faceCenterX + (resW - margin);
				marginL = 0;
			}

			rectf = new RectF(marginL, 0.0f, marginR, imageHeight);

			Log.e("devlog", "marginR:" + marginR + " marginL:" + marginL + " W:" + rectf.width() + " H:" + rectf.height());

		}

		if (fitDst) {
			// Scales only when both target dimensions differ from the image's; CENTER keeps the
			// aspect ratio, so the window stays 3:4 in target coordinates.
			if (targetWidth != imageWidth && targetHeight != imageHeight) {
				if (rectf != null) {
					RectF rectDst = new RectF();
					Matrix matrixDst = new Matrix();
					matrixDst.setRectToRect(new RectF(0.0f,0.0f, imageWidth, imageHeight),
							new RectF(0.0f,0.0f, targetWidth, targetHeight), Matrix.ScaleToFit.CENTER);
					matrixDst.mapRect(rectDst, rectf);

					rectf = rectDst;
				}
			}
		}

		return rectf;
	}

	/**
	 * rectf is applied to imageBytes as given, with no mapping between coordinate spaces.
	 */
	public byte[] cropImage(RectF rectf) {
		byte[] imageCopy = null;
		if (imageBytes == null) {
			return imageCopy;
		}
		imageCopy = cropper.cropBytes(imageBytes, rectf);
		return imageCopy;
	}

	/**
	 * Fallback 20x20 box around the image centre for when no face is found, in the same [left,
	 * top, bottom, right] layout.
	 */
	public void setDefaultFaceRect() {
		int x = imageWidth / 2;
		int y = imageHeight / 2;
		faceRect[0] = x - 10;
		faceRect[1] = y - 10;
		faceRect[2] = y + 10;
		faceRect[3] = x + 10;
	}

	/**
	 * Copies each non-null point into a fresh 77-slot array, so later native writes to coords
	 * don't reach landmarks; a null or empty array keeps the previous landmarks.
	 */
	private void cacheLandmarks(Point[] coords) {
		if (coords != null && coords.length > 0) {
			landmarks = new Point[77];
			for (int i = 0; i < coords.length; i++) {
				if (i < coords.length && coords[i] != null) {
					landmarks[i] = new Point(coords[i].x, coords[i].y);
				}
			}
		}
	}

	/**
	 * nativeHandle is assigned only by setSourceBitmap, so release does not change this result.
	 */
	public boolean isInitialized() {
		return nativeHandle != 0;
	}

	public void release() {
		unInit(nativeHandle);
	}

	/**
	 * Returns dst in every case, including when the pack is rejected or a step fails; errors are
	 * logged rather than thrown.
	 */
	public Bitmap applyMakeUpPack(String packPath, int authorizeValue, int ver, float factor, Bitmap dst) {
		ByteArrayOutputStream baos = null;
		InputStream inputStream = null;

		try {
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// The JSON description sits inside packPath, while images are resolved against
			// packPath's parent directory (packPathS).
			inputStream = assetLoader.open2(packPath + File.separator + "material_pack.json");

			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			byte[] data = baos.toByteArray();
			String jsonString = new String(data);
			JSONObject json = new JSONObject(jsonString);

			materialId = json.optString("ID");
			boolean materialPass = true;
			// A pack is applied only if its ID appears in its path; otherwise no native drawing
			// call runs and dst is returned as passed.
			if (packPath.trim().contains(materialId.trim())) {

			} else {
				materialPass = false;
			}

			if (materialPass) {
				String packPathS = packPath.substring(0, packPath.lastIndexOf("/"));

				BitmapFactory.Options opt = new BitmapFactory.Options();
				boolean canScale = true;
				try {
					// Images decode unpremultiplied as ARGB_8888 at stored size; inPremultiplied
					// exists only from API 19.
					if(Build.VERSION.SDK_INT >= 19)
					{
						opt.inPremultiplied = false;
					}else {
						canScale = false;
					}
				}catch (NoSuchFieldError e){
					Log.e(TAG, "NoSuchFieldError "+e.getMessage());
					canScale = false;
				}

				opt.inScaled = false;
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

				Bitmap sc = null;
				String FirstLut = json.optString("FirstLut");
				// FirstLut runs before any face part; when the pack names none, sc stays null and
				// is passed to native as null.
				if (!TextUtils.isEmpty(FirstLut.trim())) {
					if (FirstLut.endsWith(".webp")) {
						byte[] buf = readStream(assetLoader.open2(packPathS + File.separator + FirstLut));
						sc = WebPDecoder.getInstance().decodeWebP(buf);
					} else
						sc = BitmapFactory.decodeStream(assetLoader.open2(packPathS + File.separator + FirstLut), null, opt);
				}
				CommonUtil.assertTrue(nativeHandle != 0);
				makeupFirstLut(nativeHandle, sc);
				if (sc != null && !sc.isRecycled())
					sc.recycle();


				// A missing FacePart array, or an entry for which FaceEle.createByJson returns
				// null, raises NullPointerException, which is caught below; steps already sent to
				// native are not undone.
				JSONArray facePart = json.optJSONArray("FacePart");
				for (int i = 0; i < facePart.length(); i++) {
					FaceEle ele = FaceEle.createByJson(facePart.optString(i), factor);
					// The tracker decides per material whether this part's group is still active;
					// skipped parts get no native call in this loop.
					boolean isMakeup = tracker.checkAndMarkPart(materialId, "" + ele.makeUpType);
					if (!isMakeup) continue;

					sc = null;
					if (!TextUtils.isEmpty(ele.scImg)) {
						if (ele.scImg.endsWith(".webp")) {
							byte[] buf = readStream(assetLoader.open2(packPathS + File.separator + ele.scImg));
							sc = WebPDecoder.getInstance().decodeWebP(buf);
						} else
							sc = BitmapFactory.decodeStream(assetLoader.open2(packPathS + File.separator + ele.scImg), null, opt);
					}

					CommonUtil.assertTrue(nativeHandle != 0);
					makeupFacePart(nativeHandle, sc, ele);
					if (sc != null && !sc.isRecycled())
						sc.recycle();

				}

				// no filter
				JSONArray noFilterPart = json.optJSONArray("NoFilterPart");

				//final draw
				sc = null;
				String FinalLut = json.optString("LastLut");
				if (!TextUtils.isEmpty(FinalLut.trim())) {
					if (FinalLut.endsWith(".webp")) {
						byte[] buf = readStream(assetLoader.open2(packPathS + File.separator + FinalLut));
						sc = WebPDecoder.getInstance().decodeWebP(buf);
					} else
						sc = BitmapFactory.decodeStream(assetLoader.open2(packPathS + File.separator + FinalLut), null, opt);
				}

				CommonUtil.assertTrue(nativeHandle != 0);
				// Without NoFilterPart, LastLut writes into dst. Otherwise LastLut leaves dst
				// alone, and the last no-filter part writes the result instead.
				if (noFilterPart == null) {
					makeupLastLut(nativeHandle, dst, sc);
				} else {
					makeupLastLutWithOutDst(nativeHandle, sc);
				}

				if (sc != null && !sc.isRecycled())
					sc.recycle();

				if (noFilterPart != null) {
					sc = null;
					for (int j = 0; j < noFilterPart.length(); j++) {
						FaceEle ele = FaceEle.createByJson(noFilterPart.optString(j), factor);
						boolean isMakeup = tracker.checkAndMarkPart(materialId, "" + ele.makeUpType);
						// skipped parts are still passed to the engine, without a bitmap
						if (!isMakeup) {
							sc = null;
						} else if (!TextUtils.isEmpty(ele.scImg)) {
							if (ele.scImg.endsWith(".webp")) {
								byte[] buf = readStream(assetLoader.open2(packPathS + File.separator + ele.scImg));
								sc = WebPDecoder.getInstance().decodeWebP(buf);
							} else
								sc = BitmapFactory.decodeStream(assetLoader.open2(packPathS + File.separator + ele.scImg), null, opt);
						}

						CommonUtil.assertTrue(nativeHandle != 0);
						// Only the final entry writes into dst, so the output includes every
						// earlier no-filter part.
						if (j == noFilterPart.length() - 1) {
							makeupFacePartWithDst(nativeHandle, sc, ele, dst);
						} else {
							makeupFacePart(nativeHandle, sc, ele);
						}

						if (sc != null && !sc.isRecycled())
							sc.recycle();
						sc = null;
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "IOException" + e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSONException" + e.getMessage());
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.e(TAG, "NullPointerException" + e.getMessage());
		} finally {
			try {
				if (baos != null) baos.close();
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return dst;
	}

	/**
	 * Re-runs detection inside the given box. Boxes narrower or shorter than 10 px are widened by
	 * 10 on each side, then clamped to the image, modifying face.faceRect in place. The detected
	 * box goes to a throwaway array, so faceRect keeps its value, while landmarks are recached.
	 */
	public void refineFaceRect(FaceInfo face) {
		CommonUtil.assertTrue(nativeHandle != 0);
		Rect rect = face.faceRect;
		int[] keys = {face.leftEyeRect.centerX(), face.leftEyeRect.centerY(), face.rightEyeRect.centerX(), face.rightEyeRect.centerY(), face.mouthRect.centerX(), face.mouthRect.centerY()};

		if (rect.width() < 10) {
			rect.left -= 10;
			rect.right += 10;
		}
		if (rect.height() < 10) {
			rect.top -= 10;
			rect.bottom += 10;
		}

		rect.left = Math.max(rect.left, 0);
		rect.right = Math.min(rect.right, imageWidth - 1);
		rect.top = Math.max(rect.top, 0);
		rect.bottom = Math.min(rect.bottom, imageHeight - 1);

		Point[] coords = new Point[77];
		detectFace(nativeHandle, coords, rect, new int[4], enabledMode);

		cacheLandmarks(coords);
	}

	/**
	 * Reads in 16 KB chunks and closes inStream in every case; on an IOException it returns the
	 * bytes read so far.
	 */
	private byte[] readStream(InputStream inStream) {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024 * 16];
		int len = -1;
		try {
			while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			outSteam.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return outSteam.toByteArray();
	}

    public void copyOriginal(Bitmap dst) {
		CommonUtil.assertTrue(nativeHandle != 0);
		getOri(nativeHandle, dst);
	}

    /**
     * The result is written into dst; the return value is null in every case.
     */
    public Bitmap copyDestination(Bitmap dst) {
        CommonUtil.assertTrue(nativeHandle != 0);
		getDst(nativeHandle, dst);
		return null;
	}

    public Point[] getLandmarks() {
        return landmarks;
    }

    /**
     * Needs landmarks cached by an earlier detection; with none, landmarks.length throws
     * NullPointerException.
     */
    public void refineLandmarks(Point[] refine) {
		CommonUtil.assertTrue(nativeHandle != 0);

		refineFacialLandmark(nativeHandle, landmarks, refine, landmarks.length);
	}
	private static native void getOri(long handle, Bitmap original);
	private static native void getDst(long handle, Bitmap result);

	public static native void restorepng(Bitmap dst);

	public native long init(Bitmap src);
	public native int detectFace(long handle, Point[] coords, Rect rect, int[] detectRect, int isBeauty);
	public native void faceBeaty(long handle);
	public native void refineFacialLandmark(long handle, Point[] old, Point[] refine, int size);
	public native void makeupFirstLut(long handle, Bitmap sc);
	public native void makeupFacePartWithDst(long handle, Bitmap sc, FaceEle ele, Bitmap dst);
	public native void makeupFacePart(long handle, Bitmap sc, FaceEle ele);
	public native void makeupLastLutWithOutDst(long handle, Bitmap sc);
	public native void makeupLastLut(long handle, Bitmap dst, Bitmap sc);
	public native int unInit(long handle);
}
