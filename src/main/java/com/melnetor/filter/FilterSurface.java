/*
 * Shows and exports the edited image through a GLSurfaceView that acts as its own renderer and
 * drives a FilterRenderer. Setters keep the editing values (filter, strength, vignette, blur,
 * brightness, beauty, face rect, aspect) in fields and set modified; onDrawFrame copies them into
 * the renderer on each frame, and most other renderer calls are queued onto the GL thread with
 * queueEvent. The renderer exists only between onSurfaceCreated, which loads any image already
 * set, and the queued release in onPause, hence the null checks. Input is either JPEG bytes,
 * decoded to a width-capped bitmap and optionally beautified on the caller's thread, or NV21
 * camera frames. The sync methods block the caller on syncLock until the GL thread has read pixels
 * or rendered an export.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.melnetor.gles.GlTexture;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.MemoryManager;
import com.cydelor.watermark.WatermarkItem;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterSurface extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface SizeChangedListener {
        void onSizeChanged();
    }

    interface SurfaceReadyListener {
        void onSurfaceReady();
    }

    /**
     * One-shot: cleared after the first onSizeChanged that finds it set.
     */
    private SizeChangedListener sizeChangedListener = null;
    
	/**
	 * Created in onSurfaceCreated and nulled on the GL thread in onPause, so null means no usable
	 * surface.
	 */
	private FilterRenderer renderer = null;

	/**
	 * JPEG bytes of the still image. While set, beauty and pause changes re-run setImage to
	 * rebuild the uploaded bitmap.
	 */
	protected byte[] imageData = null;
	/**
	 * The same object as originalBitmap when beauty is below 0.01.
	 */
	protected Bitmap beautifiedBitmap = null;
	protected Bitmap originalBitmap = null;
	private FilterItem filter = null;
	private int filterRotation = 0;
	protected int imageWidth = 0;
	protected int imageHeight = 0;
	private int outWidth = 0;
	private int outHeight = 0;	
	private boolean mirrorX = false;
	private boolean mirrorY = false;
	private int imageRotation = 0;
	private int previewRotation = 0;
	private int correction = 0;
	private float strength = 0.7f;
	private float vignette = 0;
	private float brightness = 0.5f;
	private float blur = 0;
	private float beauty = 0;
	private boolean beautyPaused = false;
	/**
	 * Export renderers get this only when it differs from the 0.75 default.
	 */
	private float aspect = 0.75f;
	private WatermarkItem watermark = null;
	private float[] particles = null;
	private RectF faceRect = null;
	
	/**
	 * Set by setting changes and cleared after a sync render, a processed image or a save that
	 * returned positive sizes.
	 */
	protected boolean modified = false;
	
	/**
	 * Monitor the caller waits on and the GL thread notifies in the sync methods.
	 */
	protected Object syncLock = new Object();

	SurfaceReadyListener surfaceReadyListener;	
	ImageProcessListener imageProcessListener;

	/**
	 * Bound to the looper of the thread that built the view; the GL thread posts results back
	 * through it.
	 */
	Handler mainHandler = new Handler();
	
	/**
	 * Reused by the NV21 setImage to map the face rect.
	 */
	private Matrix transformMatrix = new Matrix();

	public FilterSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEgl();
	}
	
	public FilterSurface(Context context) {
		super(context);
		initEgl();
	}
	
	private void initEgl() {
		// OpenGL ES 2 with RGBA 8888, a 16-bit depth buffer and no stencil; below SDK 8 a custom
		// chooser picks the same config.
		setEGLContextClientVersion(2);
		if (Build.VERSION.SDK_INT >= 8) {
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		} else {
			setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 16, 0));
		}
		setRenderer(this);
		// Frames are drawn only after requestRender.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Marks modified only on a real change. The GL event reads the field when it runs, so the
	 * latest value wins.
	 */
	public void setBeauty(float beauty) {
		if (beauty != this.beauty) {
			modified = true;
		}
		this.beauty = beauty;
		
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					renderer.setBeauty(FilterSurface.this.beauty);
				}
			}			
		});
		
		// Re-decodes and re-beautifies the still image at the new level.
		if (imageData != null) {
			setImage(imageData);
		}
	}
	
	public float getBeauty() {
		return beauty;
	}
	
	protected byte[] nv21Data = null;
	/**
	 * A different array drops originalBitmap so it is decoded again; passing the same array reuses
	 * it. Without a renderer only the size is stored, and onSurfaceCreated decodes the image
	 * later.
	 */
	public synchronized void setImage(byte[] data) {
		if (data != imageData) {
			modified = true;
			originalBitmap = null;
		}
		imageData = data;
		decodeImageSize();
		
		if (renderer != null) {
			// Beautifies in place on the calling thread, then uploads on the GL thread.
			if (beauty > 0.01f && !beautyPaused) {
				LogUtil.startTrace("rkt beautifyJpeg");
				beautifiedBitmap = decodeScaledBitmap(true);
				BeautyUtil.beautifyBitmap(beautifiedBitmap, (int) (beauty * 100f));
				// The face box found by the beauty step is taken only when none is set. It is
				// divided into fractions of the bitmap size; for example, a left edge of 270 in a
				// 1080-wide bitmap becomes 0.25.
				if (faceRect == null) {
					Rect r = BeautyUtil.getFaceRect();
					if (r != null) {
						int beautyWidth = beautifiedBitmap.getWidth(), beautyHeight = beautifiedBitmap.getHeight();
						RectF rf = new RectF(r);
						rf.left /= beautyWidth;
						rf.right /= beautyWidth;
						rf.top /= beautyHeight;
						rf.bottom /= beautyHeight;
						setFaceRect(rf);
					}
				}
				LogUtil.endTrace("rkt beautifyJpeg");
				
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (renderer != null) {
							renderer.setImage(beautifiedBitmap);
						}
					}
				});
			} else {
				// This branch is also taken when beauty is paused at a level above 0.01;
				// beautifiedBitmap then keeps the earlier result for resumeBeauty.
				if (originalBitmap == null) {
					originalBitmap = decodeScaledBitmap(true);
				}
				if (beauty < 0.01f) {
					beautifiedBitmap = originalBitmap;
				}
				
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (renderer != null) {
							renderer.setImage(originalBitmap);
						}
					}					
				});
			}
		}
	}

	/**
	 * The camera-frame path: the frame is beautified in place before being uploaded.
	 */
	public synchronized void setImage(final byte[] data, final int width, final int height) {
		nv21Data = data;
		imageWidth = width;
		imageHeight = height;
		
		if (beauty > 0.01f) {
			LogUtil.startTrace("rkt beautifyNv21");
			Rect r = null;
			if (faceRect != null) {
				// map the normalized face rect into NV21 frame coordinates
				RectF rf = new RectF(faceRect);
				// Centre at the origin, mirror, undo the image rotation, then scale and shift to
				// frame pixels. For example, (0.25, 0.25, 0.75, 0.75) with no mirror or rotation
				// on a 640x480 frame maps to (160, 120, 480, 360).
				transformMatrix.reset();
				transformMatrix.postTranslate(-0.5f, -0.5f);
				if (mirrorX) {
					transformMatrix.postScale(-1, 1);
				}
				transformMatrix.postRotate(360 - imageRotation);
				transformMatrix.postScale(width, height);
				transformMatrix.postTranslate(width / 2f, height / 2f);
				transformMatrix.mapRect(rf);
				r = CommonUtil.toRect(rf);
			}
			BeautyUtil.beautifyNv21(data, width, height, (int) (beauty * 100f), r);
			LogUtil.endTrace("rkt beautifyNv21");
		}
		
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					try {
						// Any exception from the upload is dropped.
						renderer.setNv21Image(data, width, height);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	public void setOverlay(final byte[] data, final int width, final int height) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					renderer.setOverlay(data, width, height);
				}
			}
		});
	}
	
	/**
	 * Bounds-only decode. Width and height are swapped for quarter-turn EXIF orientations, so
	 * 4000x3000 at 90 degrees gives 3000x4000. imageData must not be null.
	 */
	protected void decodeImageSize() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		if (ExifUtil.getOrientation(imageData) % 180 == 0) {
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
		} else {
			imageWidth = options.outHeight;
			imageHeight = options.outWidth;
		}
	}
	
	/**
	 * Decodes imageData as ARGB_8888 and rotates it by its EXIF orientation. With rotateBitmap
	 * set, it also subsamples and then resizes the result to an even width no larger than the
	 * target.
	 */
	protected Bitmap decodeScaledBitmap(boolean rotateBitmap) {
		MemoryManager.getInstance().release();

		int w = getWidth();
		View parentView = (View) getParent();
		if (parentView != null) {
			w = parentView.getWidth();
		}
		// The target is the parent's width, or this view's width without a parent, clamped to
		// 480..1080.
		w = Math.max(480, Math.min(1080, w));
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		if (rotateBitmap) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
			
			// The sample step uses the stored, unrotated width; for example, 4000 / 1080 = 3. A
			// result of 0 acts as 1.
			options.inSampleSize = options.outWidth / w;
			options.inJustDecodeBounds = false;
		}
		options.inPreferredConfig = Config.ARGB_8888;
		options.inPreferQualityOverSpeed = true;			
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options); 
		
		int rotation = ExifUtil.getOrientation(imageData);
		if (bitmap != null && rotation != 0) {
			bitmap = BitmapUtil.rotate(bitmap, rotation);
		}
		
		if (rotateBitmap && bitmap != null) {
			int w2 = Math.min(bitmap.getWidth(), w);
			if (bitmap.getWidth() > w2 || bitmap.getWidth() % 2 != 0) {
				int h2 = w2 * bitmap.getHeight() / bitmap.getWidth();
				// The height is computed before the width is made even. For example, a 1079-wide
				// bitmap gives w2 = 1078 and h2 from 1079.
				w2 = w2 / 2 * 2;
				Bitmap newBitmap = Bitmap.createBitmap(w2, h2, Config.ARGB_8888);
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(bitmap, null, new Rect(0, 0, w2, h2), null);
				bitmap.recycle();
				bitmap = newBitmap;
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Only stored; onDrawFrame passes imageRotation and mirrorX, while export renderers use
	 * mirrorY.
	 */
	public void setRotation(int rotation, boolean mirrorX, boolean mirrorY) {
		imageRotation = rotation;
		this.mirrorX = mirrorX;
		this.mirrorY = mirrorY;
	}
	
	public void setPreviewRotation(int previewRotation) {
		this.previewRotation = previewRotation;
	}
	
	public boolean isMirrorY() {
		return mirrorY;
	}
	
	public int getImageRotation() {
		return imageRotation;
	}
	
	public void setCorection(int value) {
		correction = value;
	}
	
	public void setFilter(final FilterItem item, final int rotation) {
		// Rejected items leave every field, including the rotation, unchanged; an item with no
		// path or no name is rejected.
		if (item == null || item.getPath() == null || item.getName() == null) {
			return;
		}

        filterRotation = rotation;

		if (item != null && !item.equals(filter)) {
			modified = true;
		}
		
		// Each accepted filter resets strength to 1.
		setStrength(1);
		filter = item;
		
		if (renderer != null) {
			Thread.currentThread().getStackTrace();
			queueEvent(new Runnable() {
				@Override
				public void run() {
                    // Read when the event runs, so a later setFilter that arrives before it
                    // changes the degree used.
                    int degree = filterRotation % 360;
                    Log.d("jdoe", "final rotate:" + degree);
					renderer.setFilter(item, degree);
				}
			});
		}
	}

	public FilterItem getFilter() {
		return filter;
	}

	public void setStrength(float strength) {
		if (strength != this.strength) {
			modified = true;
		}
		this.strength = strength;
	}
	
	public float getStrength() {
		return strength;
	}
	
	/**
	 * These setters mark modified even for an unchanged value; the renderer gets the value on the
	 * next frame.
	 */
	public void setVignette(float value) {
		modified = true;
		this.vignette = value;
	}
	
	public float getVignette() {
		return vignette;
	}
	
	public void setBlur(float value) {
		modified = true;
		this.blur = value;
	}

	public float getBlur() {
		return blur;
	}
	
	public void setBrightness(float value) {
		modified = true;
		this.brightness = value;
	}
	
	public float getBrightness() {
		return brightness;
	}
	
	/**
	 * Calls the renderer on the caller's thread. The rect holds fractions of the image size, as
	 * setImage builds it.
	 */
	public synchronized void setFaceRect(RectF faceRect) {
		if (renderer != null) {
			renderer.setFaceRect(faceRect);
		}
		this.faceRect = faceRect;
	}
	
	/**
	 * Prefers the renderer's copy while a renderer exists.
	 */
	public RectF getFaceRect() {
		return renderer != null ? renderer.getFaceRect() : faceRect;
	}

	/**
	 * Re-running setImage while paused uploads the undecorated original.
	 */
	public void pauseBeauty() {
		beautyPaused = true;
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					renderer.setBeautyPaused(beautyPaused);
				}
			}			
		});
		
		if (imageData != null) {
			setImage(imageData);
		}
	}
	
	/**
	 * Does not beautify again; it re-uploads the last beautified bitmap.
	 */
	public void resumeBeauty() {
		beautyPaused = false;
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					if (beautifiedBitmap != null) {
						renderer.setImage(beautifiedBitmap);
					}
					renderer.setBeautyPaused(beautyPaused);
				}
			}			
		});
	}
	
	/**
	 * Reads the renderer's current output into the bitmap and clears modified even when no
	 * renderer read anything.
	 */
	public void renderBitmapSync(final Bitmap bitmap) {
		// held until the wait, so that the GL thread's notify comes after it; without a renderer
		// (no surface yet, or paused) the GL thread has nothing to do and is not waited for
		synchronized (syncLock) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					renderer.readPixels(bitmap);
				}
				synchronized (syncLock) {
					syncLock.notify();
				}
			}			
		});
		
		// block until the GL thread has finished the event
		try {
			synchronized (syncLock) {
				// wait releases syncLock, which lets the queued event enter its block and notify.
				if (renderer != null) syncLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
		
		modified = false;
	}
	
	/**
	 * Switches the beauty step to high quality, then renders the given bitmap into dstBitmap with
	 * a temporary renderer that copies the current settings at rotation 0. The live renderer is
	 * left as it was.
	 */
	public void processImageSync(final Bitmap bitmap, final Bitmap dstBitmap) {
		BeautyUtil.beautifyUnInit();
		BeautyUtil.setHighQuality(true);
		
		// held until the wait, as in renderBitmapSync
		synchronized (syncLock) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					FilterRenderer tempRenderer = new FilterRenderer(getContext());
					tempRenderer.setBeauty(beauty);
					tempRenderer.setImage(bitmap);
					tempRenderer.setRotation(0, mirrorY);
					tempRenderer.setFilter(filter, FilterSurface.this.filterRotation);
					tempRenderer.setPreviewRotation(0, (float) outWidth / outHeight);
					
					tempRenderer.setParticles(getParticles());
					
					tempRenderer.setStrength(strength);
					tempRenderer.setVignette(vignette);
					tempRenderer.setBlur(blur);
					tempRenderer.setBrightness(brightness);
					tempRenderer.setFaceRect(faceRect);
					
					// 0.75 is the field's default, so only a changed aspect is passed on.
					if (aspect != 0.75) {
						tempRenderer.setAspect(aspect);
					}
					
					tempRenderer.render();
					tempRenderer.readPixels(dstBitmap);
					tempRenderer.release();
				}
				synchronized (syncLock) {
					syncLock.notify();
				}
			}			
		});
		
		try {
			synchronized (syncLock) {
				if (renderer != null) syncLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
		
		modified = false;
	}
	
	/**
	 * Renders the given JPEG, or imageData when data is null, with the current settings and the
	 * watermark into a file. The returned point stays (0, 0) without a renderer.
	 */
	public synchronized Point saveImageToFile(final byte[] data, final String filename, final WatermarkItem watermark) {
		BeautyUtil.beautifyUnInit();
		BeautyUtil.setHighQuality(true);
		final Point point = new Point();
		// held until the wait, as in renderBitmapSync
		synchronized (syncLock) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					byte[] bytes = data;
					if (bytes == null) {
						bytes = imageData;
					}
					FilterRenderer tempRenderer = new FilterRenderer(getContext());
					tempRenderer.setBeauty(beauty);
					tempRenderer.setJpegData(bytes);
					tempRenderer.setRotation(0, mirrorY);
					tempRenderer.setFilter(filter, FilterSurface.this.filterRotation);
					tempRenderer.setPreviewRotation(0, (float) outWidth / outHeight);
					
					tempRenderer.setParticles(getParticles());
					
					tempRenderer.setStrength(strength);
					tempRenderer.setVignette(vignette);
					tempRenderer.setBlur(blur);
					tempRenderer.setBrightness(brightness);
					tempRenderer.setFaceRect(faceRect);
					
					if (aspect != 0.75) {
						tempRenderer.setAspect(aspect);
					}
					
					tempRenderer.setWatermark(watermark);
					tempRenderer.render();
					// ret sets the returned point; modified is cleared only when both values are
					// positive.
					Point ret = tempRenderer.saveToFile(filename, null);
					point.x = ret.x;
					point.y = ret.y;
					tempRenderer.release();
				}
				synchronized (syncLock) {
					syncLock.notify();
				}
			}			
		});
		
		try {
			synchronized (syncLock) {
				if (renderer != null) syncLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
		
		if (point != null && point.x > 0 && point.y > 0) {
			modified = false;
		}
		
		return point;
	}
	
	/**
	 * For JPEG input these are sizes in display orientation; for NV21 input they are the raw
	 * frame's sizes.
	 */
	public int getImageWidth() {
		return imageWidth;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	
	/**
	 * Size of the last rendered texture; 0 until a frame has rendered.
	 */
	public int getOutWidth() {
		return outWidth;
	}
	
	public int getOutHeight() {
		return outHeight;
	}
	
	public boolean isModified() {
		return modified;
	}
	
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	public void markModified() {
		modified = true;
	}
	
	public float getAspect() {
		return aspect;
	}
	
	public void setAspect(float aspect) {
		this.aspect = aspect;
	}
	
	/**
	 * Passed straight to the renderer on the caller's thread; the field is what onSurfaceCreated
	 * restores.
	 */
	public void setParticles(float[] particles) {
		this.particles = particles;
		if (renderer != null) {
			renderer.setParticles(particles);
		}
	}
	
	/**
	 * Null without a renderer, even when the field holds particles.
	 */
	public float[] getParticles() {
		return renderer == null ? null : renderer.getParticles();
	}
	
	public void suspendRenderer() {
		if (renderer != null) {
			renderer.suspend();
		}
	}
	
	public void resumeRenderer() {
		if (renderer != null) {
			renderer.resume();
		}
	}
	
	@Override
	public void onPause() {
		// Queued ahead of super.onPause so the release runs on the GL thread; the saved particles
		// are restored by the next onSurfaceCreated.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) {
					particles = renderer.getParticles();
					renderer.release();
				}
				renderer = null;
			}
		});
		
		super.onPause();
	}
	
	/**
	 * The renderer is rebuilt in onSurfaceCreated once a new surface exists.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public interface ImageProcessListener {
		void onImageProcessed(Bitmap originBitmap, Bitmap filtedBitmap);
	}

	/**
	 * Set once after surface creation; the next frame with a listener produces the before and
	 * after images.
	 */
	private boolean pendingCapture = false;
	@Override
	public void onDrawFrame(GL10 gl) {
		if (renderer != null) {
			
			LogUtil.startTrace("rkt process");
			LogUtil.log("gl505", "onDrawFrame is Preview:" + renderer.isPreview());
			// While beauty is paused, the renderer keeps its previous parameters; only aspect is
			// updated.
			if(beautyPaused == false)
			{
				renderer.setRotation(imageRotation, mirrorX);
				renderer.setPreviewRotation(previewRotation, (float) outWidth / outHeight);				
				renderer.setStrength(strength);
				renderer.setVignette(vignette);
				renderer.setBlur(blur);
				renderer.setBrightness(brightness);
                renderer.setBeauty(beauty);
                renderer.setFaceRect(faceRect);
			}

			renderer.setAspect(aspect);

			// A pending listener makes the frame show the original bitmap without beauty.
			if (imageProcessListener != null) {
				renderer.setBeautyPaused(true);
				renderer.setImage(originalBitmap);
			} else {
				renderer.setBeautyPaused(beautyPaused);
			}
			
			GlTexture finalTexture = renderer.render();
			if (finalTexture != null) {
				outWidth = finalTexture.getWidth();
				outHeight = finalTexture.getHeight();
			}
			LogUtil.endTrace("rkt process");
			
			LogUtil.startTrace("rkt draw");
			GLES20.glViewport(0, 0, getWidth(), getHeight());
			renderer.draw();
			LogUtil.endTrace("rkt draw");
					
			// Renders twice, once as the sampled original with beauty paused and once as the
			// beautified bitmap. Each is read into a new bitmap of the texture's size and handed
			// to the listener on the main thread.
			if (pendingCapture) {
				pendingCapture = false;
				if (imageProcessListener != null) {
					try {
						renderer.setBeautyPaused(true);
						Bitmap scaledBitmap = decodeScaledBitmap(true);
						renderer.setImage(scaledBitmap);
						GlTexture texture = renderer.render();
						final Bitmap originResult = Bitmap.createBitmap(texture.getWidth(),
								texture.getHeight(), Config.ARGB_8888);
						renderer.readPixels(originResult);
	
						renderer.setBeautyPaused(false);
						renderer.setImage(beautifiedBitmap);
						texture = renderer.render();
						final Bitmap filteredResult = Bitmap.createBitmap(texture.getWidth(),
								texture.getHeight(), Config.ARGB_8888);
						renderer.readPixels(filteredResult);
	
						// The listener is cleared before the call so it fires once, and it is
						// skipped if imageData has been cleared meanwhile.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								ImageProcessListener l = imageProcessListener;
								imageProcessListener = null;
								if (l != null && imageData != null) {
									l.onImageProcessed(originResult, filteredResult);
								}
							}
						});
					} catch (Exception e) {
						// On failure the listener is dropped and a redraw is requested.
						imageProcessListener = null;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								requestRender();
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Ignores the surface size and picks the beauty variant from whether the display is wider
		// than 720 px.
		Display display = ((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
		int disW = display.getWidth();
		BeautyUtil.beautifyUseBeauty4(disW > 720);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs only after onPause has cleared the renderer or on first creation; JPEG input takes
		// precedence over NV21.
		if (renderer == null) {
			renderer = new FilterRenderer(getContext());
			if (imageData != null) {
				originalBitmap = decodeScaledBitmap(true);
				renderer.setImage(originalBitmap);
			} else if (nv21Data != null) {
				renderer.setNv21Image(nv21Data, imageWidth, imageHeight);
			}
			renderer.setFilter(filter, filterRotation);
			if (particles != null) {
				renderer.setParticles(particles);
			}
			renderer.setWatermark(watermark);
			requestRender();
			
			if (surfaceReadyListener != null) {
				surfaceReadyListener.onSurfaceReady();
			}
			
			// setBeauty on the main thread re-decodes, beautifies and uploads, then arms the
			// capture for the next frame.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setBeauty(beauty);
					pendingCapture = true;
					requestRender();
				}				
			});
		}
	}

	/**
	 * With originalBitmap null, the next setImage or surface creation decodes again.
	 */
	public void recycleBitmaps() {
		if (beautifiedBitmap != null && !beautifiedBitmap.isRecycled()) {
			beautifiedBitmap.recycle();
			beautifiedBitmap = null;
		}
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
		}
		// at zero beauty it is the beautified bitmap, recycled above
		originalBitmap = null;
	}
	
	/**
	 * True only between surface creation and the queued release in onPause.
	 */
	public boolean isRendererReady() {
		return renderer != null;
	}

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged();
            // Cleared so the listener fires once.
            sizeChangedListener = null;
        }
    }
}
