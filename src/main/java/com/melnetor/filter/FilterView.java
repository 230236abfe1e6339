/*
 * Stacks a GL FilterSurface, a FilterAnimationView and a full-size cover ImageView, sizing the
 * first two to a display rect derived from the image size, the surface's aspect and rotation, and
 * the view size. Image data enters through loadImageFromUri or setImage, goes to the surface and
 * triggers updateLayout, which recomputes displayRect, resizes the children's layout params and
 * posts a relayout; onLayout then places the children on that rect. Most other methods forward an
 * effect setting to the surface and request a render. A static soft-referenced cover bitmap,
 * shared by every instance, holds a downsampled preview that cropCoverImage crops to the aspect
 * and shows until the listener set by bindPreviewImage hides it.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.filter.animation.FilterAnimationView;
import com.melnetor.util.BeautyUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.ImageScaler;
import com.melnetor.util.LogUtil;
import com.cydelor.watermark.WatermarkItem;

import java.lang.ref.SoftReference;

public class FilterView extends RelativeLayout {
	/**
	 * The bitmap can be cleared by the garbage collector and the field itself is set to null
	 * elsewhere, so readers check both the reference and get().
	 */
	protected static SoftReference<Bitmap> coverBitmap = new SoftReference<Bitmap>(null);
	public interface PreviewRectListener {
		public void onPreviewRectDone(RectF rect);
	}
	public interface ImageLayoutListener {
    	public void onLayoutDone(RectF rect);
    }
	protected Context context = null;
	public FilterSurface surface = null;
	protected FilterAnimationView animationView;
	protected ImageView coverImageView;
	protected int imageWidth = 0;
	protected int imageHeight = 0;
	protected boolean scaleToFit = false;
	protected boolean openEffect = true;
	protected boolean fitToAspect = false;
	protected PreviewRectListener previewRectListener;
	protected ImageLayoutListener imageLayoutListener;

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public FilterView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public void releaseSurface(){
		if (surface != null)
			surface.recycleBitmaps();
	}

	public void setOpenEffect( boolean open){
		openEffect = open;
	}
	
	public void setPreviewDisplayRectDoneListener( PreviewRectListener listener){
		previewRectListener = listener;
	}
	
	public void setOnImageLayoutDoneListener(ImageLayoutListener listener){
    	imageLayoutListener = listener;
    }
	
	protected void initViews(){
		surface = new FilterSurface(context);
		// Starts at 0 by 0; updateLayout later sets width and height from displayRect.
		LayoutParams lp = new LayoutParams(0, 0);
		addView(surface, lp);
		surface.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves each touch unconsumed, so it passes on to other handlers.
				return false;
			}
		});
		animationView = new FilterAnimationView(context);
		LayoutParams lp2 = new LayoutParams(0, 0);
		addView(animationView, lp2);
		
		coverImageView = new ImageView(context);
		coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The cover fills the whole view and is added last, so it draws above the surface and the
		// animation view.
		LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(coverImageView, lp3);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes with the fitToAspect value stored by the last updateLayout call.
		updateLayout( fitToAspect);
	}
	
	public void setScaleToFit(boolean fit){
		scaleToFit = fit;
	}
	
	/** Virtual display rect after scaled fitting
	 */
	RectF displayRect = new RectF();

	
	/*
	 * Places the surface and the animation view on the display rect, and the cover on the whole
	 * view.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Coordinates are relative to this view; fractional edges of displayRect are truncated by
		// the casts.
		surface.layout((int)displayRect.left,(int)displayRect.top,(int)displayRect.right,(int)displayRect.bottom);
		animationView.layout((int)displayRect.left,(int)displayRect.top,(int)displayRect.right,(int)displayRect.bottom);
		coverImageView.layout(0, 0, right - left, bottom - top);
	}
	
	/**
	 * layout size
	 * @param fitToAspect stored for later layout updates
	 */
	public void updateLayout( boolean fitToAspect){
		this.fitToAspect = fitToAspect;
		// When no rect can be computed (no image or a zero view size) the old rect and layout
		// params stay unchanged.
		if( computeDisplayRect( fitToAspect)){
			RelativeLayout.LayoutParams lp = (LayoutParams) surface.getLayoutParams();
			lp.width = (int) displayRect.width();
			lp.height = (int) displayRect.height();
	
			RelativeLayout.LayoutParams lp2 = (LayoutParams) animationView.getLayoutParams(); 
			lp2.width = (int) displayRect.width();
			lp2.height = (int) displayRect.height();
			// The ready callback is only installed for a rect with area; it posts to this view's
			// handler, so the image layout listener runs on that handler's thread and the shared
			// cover reference is dropped there.
			if(displayRect.width() > 0 && displayRect.height() > 0){
				surface.surfaceReadyListener = new FilterSurface.SurfaceReadyListener() {
					@Override
					public void onSurfaceReady() {
						FilterView.this.getHandler().post(new Runnable() {  
				            public void run() {
				            	if(imageLayoutListener != null){
									imageLayoutListener.onLayoutDone(displayRect);
								}
								coverBitmap = null;
				            }  
				          }); 
					}
				};
			}
			
			// The child relayout is posted rather than called directly, so it runs on a later pass
			// of the message queue.
			post( new Runnable(){				
				@Override
				public void run(){
					surface.requestLayout();
				}
			});
		}
	}
	
	/** Compute display rect with control info 
	 * @return true if success
	 */
	protected boolean computeDisplayRect(boolean fitToAspect) {
		// These locals shadow the imageWidth and imageHeight fields; the size comes from the
		// surface.
		int imageWidth = surface.getImageWidth();
		int imageHeight = surface.getImageHeight();
		if (imageWidth == 0||imageHeight == 0) 
			return false;

		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (viewWidth == 0||viewHeight == 0)
			return false;
		
		//调整成裁剪模式
		if(this.surface.getAspect() != 0.75f){
			// Aspect 0.75 keeps the image size; any other aspect stretches the shorter side to
			// that ratio, using the screen aspect when the aspect is a screen one. Example: a
			// 3000x4000 portrait with aspect 1.0 becomes 4000x4000; a 4000x3000 landscape with
			// 0.5625 becomes 4000x2250.
			if (CommonUtil.isScreenAspect(this.surface.getAspect())) {
				if (imageWidth < imageHeight) {
					imageWidth = (int)(imageHeight * CommonUtil.getScreenAspect(context));
				} else {
					imageHeight = (int)(imageWidth * CommonUtil.getScreenAspect(context));
				}
			} else {
				if (imageWidth < imageHeight) {
					imageWidth = (int)(imageHeight * this.surface.getAspect());
				} else {
					imageHeight = (int)(imageWidth * this.surface.getAspect());
				}
			}
		}
		
		// A rotation of 90 or 270 swaps width and height.
		if(surface.getImageRotation() % 180 == 0) {
			displayRect = new RectF(0, 0, imageWidth, imageHeight);
		} else {
			displayRect = new RectF(0, 0, imageHeight, imageWidth);
		}
		RectF target = new RectF(0, 0, viewWidth, viewHeight);
		Matrix m = new Matrix();
		// CENTER keeps proportions and centers the rect in the view. Example: 4000x3000 into a
		// 1080x1920 view scales by 0.27 to 1080x810, with top (1920 - 810) / 2 = 555.
		m.setRectToRect( displayRect, target, Matrix.ScaleToFit.CENTER);	// display size based on scale type
		m.mapRect( displayRect);
		return true;
	}

	/**
	 * image url to bytes
	 * @param contentUri image to load
	 * @return true if the image was loaded
	 */
	public boolean loadImageFromUri(Uri contentUri) {
		String url = null;
		String type = null;
		// A "file" URI gets its MIME type from the path extension; any other URI asks the content
		// resolver.
		if (contentUri.toString().startsWith("file")) {
			url = MimeTypeMap.getFileExtensionFromUrl(contentUri.getEncodedPath());
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(url);
		} else {
			type = getContext().getContentResolver().getType(contentUri);
		}
		
		byte[] bitmap = null;
		// JPEG bytes are passed on as read; any other format goes through BitmapUtil.loadBitmap
		// with 1024 by 1024 arguments and is re-encoded as JPEG, and the temporary bitmap is
		// recycled after compressing.
		if ("image/jpeg".equalsIgnoreCase(type)) {
			bitmap = CommonUtil.readBytes(context, contentUri);
		} else {
			Bitmap temp = BitmapUtil.loadBitmap(contentUri, getContext(), 1024, 1024);
			bitmap = BitmapUtil.compress(temp, Bitmap.CompressFormat.JPEG);
			if (temp != null && !temp.isRecycled())
				temp.recycle();
		}
		if(bitmap != null) {
			setImage(bitmap);
			
			return true;
		} else
			return false;
	}
	
	/**
	 * load cover image from uri
	 * @param contentUri
	 */
	public void setCoverImage(Uri contentUri) {
		// A null URI leaves the cover unchanged.
		if(contentUri == null || contentUri.toString() == null)
			return;
		String url = null;
		String type = null;
		if (contentUri.toString().startsWith("file")) {
			url = MimeTypeMap.getFileExtensionFromUrl(contentUri.getEncodedPath());
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(url);
		} else {
			type = getContext().getContentResolver().getType(contentUri);
		}
		
		Bitmap bitmap = null;
		if ("image/jpeg".equalsIgnoreCase(type)) {
			// Bytes that cannot be read leave the cover as it is.
			byte[] bitmapArray = CommonUtil.readBytes(context, contentUri);
			if (bitmapArray == null)
				return;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of the width and height; decodeByteArray
			// ignores EXIF, so the orientation read from the bytes is applied afterwards.
			options.inSampleSize = 4;
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, options);
			int orientation = ExifUtil.getOrientation(bitmapArray);
			if (bitmap != null && orientation != 0)
				bitmap = BitmapUtil.rotate(bitmap, orientation);
		} else {
			bitmap = BitmapUtil.loadBitmap(contentUri, getContext(), 1024, 1024);
		}
		
		Matrix mat = new Matrix();
		// A mirrored surface flips the cover horizontally so both show the same way round.
		mat.postScale(isMirrored()? -1.f: 1.f, 1.f);
		
		if(null !=   bitmap )
		{
			// A failed decode keeps the previous cover.
			coverBitmap = new SoftReference<Bitmap>(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, false));
		}
	}
	
	/**
	 * crop coverimage
	 * 
	 */
	public void cropCoverImage(){
		if (coverBitmap == null || coverBitmap.get()==null || coverBitmap.get() == null || coverBitmap.get().isRecycled())
			return;
		Bitmap src = coverBitmap.get();
		// At 0.75 the cover is shown uncropped; any other aspect cuts a centered band. Example: a
		// 750x1000 portrait with aspect 1.0 gives width 750, height 750 / 1.0 = 750 and y = (1000
		// - 750) / 2 = 125.
		if (getAspect() != 0.75f) {
			int x = 0, y = 0, width = 0, height = 0;
			if (src.getHeight() > src.getWidth()) {
				width = src.getWidth();
				height = (int)(width / getAspect());
				x = 0;
				y = (src.getHeight() - height) / 2;
			} else {
				height = src.getHeight();
				width = (int)(height / getAspect());
				x = (src.getWidth() - width) / 2;
				y = 0;
			} 
			
			
			// A non-positive crop size drops the cover, and the image view is then given null.
			if (width > 0 && height > 0) {
				// createBitmap may give back the same object when the crop covers the whole
				// source; that bitmap is kept, not recycled.
				src = Bitmap.createBitmap(src, x, y, width, height);
				try {
					if (src != coverBitmap.get())
						coverBitmap.get().recycle();
				} catch (Exception e) {
				}
				coverBitmap = new SoftReference<Bitmap>(src);
			} else {
				coverBitmap = null;
				src = null;
			}
		}
		coverImageView.setImageBitmap(src);
	}
	
	
	/**
	 * set input image
	 * @param bitmap
	 */
	public void setImage(byte[] bitmap) {
		// This overload always relayouts, since the surface works out the image size from the
		// bytes.
		surface.setImage(bitmap);
		updateLayout(fitToAspect);
		surface.requestRender();
	}
	
	public void setImage(Bitmap bitmap) {			
			// &~1 clears the lowest bit, rounding each side down to an even number; 1081 becomes
			// 1080.
			int width = (bitmap.getWidth()&~1);
			int height = (bitmap.getHeight()&~1);
			byte[] bytes = ImageScaler.resize(BeautyUtil.bitmapToBytes(bitmap),width, height); 
			setImage( bytes, width,height);
	}

	/**
	 * set input image
	 * @param bitmap
	 */
	public void setImage(byte[] bitmap, int width, int height) {
		surface.setImage(bitmap, width, height);
		// Relayout happens only when the size differs from the last one passed to this overload,
		// which the imageWidth and imageHeight fields record.
		if( width != imageWidth || height != imageHeight){
			imageWidth = width;
			imageHeight = height;
			updateLayout(fitToAspect);
		}
		surface.requestRender();
	}
	
	/**
	 * set overlay image
	 * @param bitmap
	 * @param width
	 * @param height
	 */
	public void setOverlay( byte[] bitmap, int width, int height) {
		surface.setOverlay( bitmap, width, height);
	}
	
	/**
	 * set image rotation
	 * @param iRot rotation
	 */
	public void setRotation( int iRot, boolean mirror, boolean force) {
		surface.setRotation( iRot, mirror, force);
	}
	
	/**
	 * preview旋转
	 */
	public void setPreviewRotation( int iRot) {
		LogUtil.log("setPreviewRotation", "rotation:" + iRot);
		surface.setPreviewRotation( iRot);
	}
	
	public int getImageRotation() {
		return surface.getImageRotation();
	}
	
	public int getImageWidth() {
		return surface.getImageWidth();
	}
	
	public int getImageHeight() {
		return surface.getImageHeight();
	}

	public int getOutWidth() {
		return surface.getOutWidth();
	}
	
	public int getOutHeight() {
		return surface.getOutHeight();
	}
		
	public void setCorection( int filter){
		surface.setCorection( filter);
	}
	
	public void setFilter(FilterItem filter){
		// Same as the two-argument overload with a default strength of 0.
		surface.setFilter(filter, 0);
		surface.requestRender();
	}
	
	public void setFilter( FilterItem filter, int defaultStrength){
		surface.setFilter( filter, defaultStrength);
		surface.requestRender();
	}
	
	public FilterItem getFilter(){
		return surface.getFilter();
	}

	public void setStrength( float value) {
		surface.setStrength( value);
		surface.requestRender();
	}

	public float getStrength() {
		return surface.getStrength();
	}
	
	public void setVignette( float value){
		surface.setVignette( value);
		surface.requestRender();
	}
	
	public float getVignette(){
		return surface.getVignette();
	}
	
	public void setBlur( float value){
		surface.setBlur( value);
		surface.requestRender();
	}
	
	public float getBlur(){
		return surface.getBlur();
	}
	
	public void setBrightness( float value){
		surface.setBrightness( value);
		surface.requestRender();
	}
	
	public float getBrightness(){
		return surface.getBrightness();
	}
	
	/**
	 * beauty level 
	 * @param value
	 */
	public void setBeauty( float value) {
		surface.setBeauty( value);
		surface.requestRender();
	}
	
	/**
	 * face rect
	 * @param rect in lt rb format
	 */
	public void setFaceRect( RectF rect) {
		surface.setFaceRect( rect);
	}

	/**
	 * face rect
	 * @return rect in lt rb format
	 */
	public RectF getFaceRect() {
		return surface.getFaceRect();
	}

	
	public boolean isMirrored(){
		return surface.isMirrorY();
	}
	

	public float getBeauty() {
		return surface.getBeauty();
	}

	public void setAspect( float aspect) {	
		surface.setAspect( aspect);
	}
	
	public float getAspect() {	
		return surface.getAspect();
	}
	
	public void resetEffects() {
		surface.pauseBeauty();
		surface.requestRender();
	}
	
	public void applyFilterChanges() {
		surface.resumeBeauty();
		surface.requestRender();
	}
	
	public void setParticles(float[] data){
		surface.setParticles(data);
		surface.requestRender();
	}
	
	public float[] getParticles() {
		return surface.getParticles();
	}
	
	public void startRendering(){
		surface.suspendRenderer();
	}
	
	public void stopRendering(){
		surface.resumeRenderer();
	}
	
	public void pauseRendering(){
		surface.onPause();
	}
	
	public void resumeRendering(){
		surface.onResume();
	}
	
	public void setPreviewBitmaps( Bitmap temp, Bitmap back){
			surface.processImageSync( temp, back);
	}
	
	public Point locateWatermark( String filePath, WatermarkItem item) {
		return locateWatermarkBytes( null, filePath, item);
	}
	
	public Point locateWatermarkBytes(byte[] img, String filePath, WatermarkItem item) {
		return surface.saveImageToFile( img, filePath, item);
	}

    public boolean isDirty() {
		return surface.isModified();
	}
	
	public void setModified( boolean modified) {
		surface.setModified( modified);
	}
	
	public void applyPendingFilter( int index){
		surface.markModified();
	}
	
	public boolean isReady() {
		return surface.isRendererReady();
	}
	
	public void setRenderListener( FilterSurface.SizeChangedListener listener){
		surface.setSizeChangedListener( listener);
	}
	
	public void bindPreviewImage( Uri uri){
		if( surface != null) {
			// Replaces any earlier listener. A null or recycled source hides the cover and renders
			// at once; otherwise the animation runs from the old bitmap to the new one and the
			// render request waits until it ends.
			surface.imageProcessListener = new FilterSurface.ImageProcessListener(){

				@Override
				public void onImageProcessed(Bitmap source, Bitmap oldBmp) {
					if( source == null || source.isRecycled()) {
						coverImageView.setVisibility(View.GONE);
						surface.requestRender();
					}else {
						animationView.setBitmap( source, oldBmp);
						coverImageView.setVisibility(View.GONE);
						animationView.startAnimation( new FilterAnimationView.AnimationEndListener(){
							@Override
							public void onAnimationEnd() {
								surface.requestRender();
							}
						});
					}
				}
				
			};
		}
	} 
}
