/*
 * Draws and moves the front photo card, with two BackPhotoItem cards behind it and a MsgItem
 * overlay on top. load or setBitmaps must run before measure, which fits the front bitmap in the
 * margins, centres it and lays out the back cards. onScroll, step and snapBack move position.x;
 * each move recomputes a tilt and passes it to the overlay. Leaving the view fires the swipe
 * listener once, and swap then shifts the bitmaps forward.
 */
package com.ixnotix.beautycontest.voteview.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.melnetor.util.DensityUtil;
import com.ixnotix.beautycontest.voteview.VoteView;

public class FrontPhotoItem {
	
	private final String tag = "FrontPhotoItem";
	private Context context;
	private Handler handler;
	private BackPhotoItem currentPhoto;
	private BackPhotoItem nextPhoto;
	
	private int width;
	private int height;
	private int photoWidth;
	private int photoHeight;
	private final int margin;
	private final int topMargin;
	private Bitmap frontBitmap;
	private Matrix photoMatrix = new Matrix();
	private Matrix reflectionMatrix = new Matrix();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Point position = new Point();
	private float rotation = 0.0f;
	private int rotationStep = 0;
	private float scale = 1.0f;
	private MsgItem msgItem;
	private final int swipeStep;
	/**
	 * Makes the swipe callback fire once per departure; only swap sets it back to true.
	 */
	private boolean pendingEvent = true;
	
	private int state = 2;
	private final int idleState = 1;
	private final int readyState = 2;
	
	private VoteView.SwipeListener swipeListener;
	
	public FrontPhotoItem(Context context, Handler handler){
		
		this.context = context;
		this.handler = handler;
		
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		margin = DensityUtil.dipToPx(this.context, 16);
		topMargin = DensityUtil.dipToPx(this.context, 29);
		
		swipeStep = DensityUtil.dipToPx(this.context, 15);
		
		msgItem = new MsgItem(this.context, this.handler);
	}
	
	// Load from uri
	public void load(Uri frontPhoto, Uri currentPhoto, Uri nextPhoto){
		
		frontBitmap = BitmapFactory.decodeFile(frontPhoto.getPath());
		this.currentPhoto = new BackPhotoItem(context, handler, currentPhoto);
		this.nextPhoto = new BackPhotoItem(context, handler, nextPhoto);
	}
	
	public void setBitmaps(Bitmap _frontBitmap, Bitmap _thumbnail){
		
		frontBitmap = _frontBitmap;
		
		currentPhoto = new BackPhotoItem(context, handler, _thumbnail);
		nextPhoto = new BackPhotoItem(context, handler, _thumbnail);
	}
	
	public void measure(int viewWidth, int viewHeight){
		
		Log.d(tag, "onMeasure:" + viewWidth + " " + viewHeight);
		
		width = viewWidth;
		height = viewHeight;
		
		photoWidth = viewWidth - margin * 2;
		photoHeight = viewHeight - topMargin * 2;
		
		// Keeps the bitmap's aspect ratio by shrinking the non-limiting side, e.g. area 984x1746
		// and bitmap 800x1200 compare 1180800 with 1396800, so photoHeight becomes 984*1200/800 =
		// 1476.
		if(photoWidth * frontBitmap.getHeight() > frontBitmap.getWidth() * photoHeight){
			
			photoWidth = photoHeight * frontBitmap.getWidth() / frontBitmap.getHeight();
			
		}else{
			
			photoHeight = photoWidth * frontBitmap.getHeight() / frontBitmap.getWidth();
		}
		
		position.x = (viewWidth - photoWidth) / 2;
		position.y = (viewHeight - photoHeight) / 2 + topMargin / 2;
		
		rotation = 0.0f;
		// One percent of the view width; updateRotation measures its angle bands in this unit.
		rotationStep = width / 100;
		
		scale = (float)photoWidth / frontBitmap.getWidth();
		
		currentPhoto.layout(viewWidth, viewHeight, position, 1);
		// Must follow the first layout, since it reads the offset point that call just set.
		nextPhoto.layout(viewWidth, viewHeight, currentPhoto.getOffset(), 2);
		
		msgItem.setSize(width, height, photoWidth, photoHeight);
	}
	
	public void draw(Canvas canvas){
		
		Log.d(tag, "onDraw");
		if(frontBitmap != null && !frontBitmap.isRecycled()){
			
			//Draw back photo
			nextPhoto.draw(canvas);
			currentPhoto.draw(canvas);
			
			paint.setAlpha(178);
			// A 4 dip strip across the photo width, 2 dip above it, turned with the photo.
			reflectionMatrix.reset();
			reflectionMatrix.postScale(
					(float)photoWidth / VoteView.stripBitmap.getWidth(), 
					(float)DensityUtil.dipToPx(context, 4) / VoteView.stripBitmap.getHeight());
			reflectionMatrix.postRotate(rotation, width / 2, height / 2);
			reflectionMatrix.postTranslate(position.x, position.y - DensityUtil.dipToPx(context, 2));
			
			canvas.drawBitmap(VoteView.stripBitmap, reflectionMatrix, paint);
			paint.setAlpha(255);
						
			//Draw front photo
			photoMatrix.reset();
			photoMatrix.postScale(scale, scale);
			photoMatrix.postRotate(rotation, width / 2, height / 2);
			photoMatrix.postTranslate(position.x, position.y);
			
			canvas.drawBitmap(frontBitmap, photoMatrix, paint);
			
			msgItem.draw(canvas);
		}
	}
	
	public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		
		position.x -= (int)distanceX;
		
        updateRotation();
	}
	
	public void onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		
		
	}
	
	public boolean isCentered(){
		
		// Compares twice the distance from the centred x, so a centre between pixels still counts,
		// e.g. width 1080, photoWidth 983, position.x 48 gives -1.
		if((Math.abs(position.x * 2 + photoWidth - width) < 2))
			return true;
		
		return false;
	}
	
	public boolean isOutOfBounds(){
		
		if((position.x < -width) || (position.x > width))
			return true;
		
		return false;
	}
	
	public void snapBack(){
			
			final int center = (width - photoWidth) / 2;
			
			// Beyond a fifth of the view width from centre the card keeps moving outward by
			// swipeStep per call, otherwise it snaps straight back; e.g. width 1080 and centre 48
			// put the right threshold at 264.
			if(position.x > width / 5 + center || position.x < -width / 5 + center){
				
				if(position.x < -width / 5 + center){
					
					position.x = position.x - swipeStep;
					
				}else if(position.x > center + width / 5){
					
					position.x = position.x + swipeStep;
				}
				
			}else{
				
				position.x = (width - photoWidth) / 2;
			}
			
			if(position.x < -width && pendingEvent){
				
				if(swipeListener != null) swipeListener.onSwipeLeft();
				pendingEvent = false;
			}
			
			if(position.x > width && pendingEvent){
				
				if(swipeListener != null) swipeListener.onSwipeRight();
				pendingEvent = false;
			}
			
			updateRotation();
	}
	
	public void step(boolean direction){
		
		if(direction)
			position.x += swipeStep;
		else
			position.x -= swipeStep;
			
		updateRotation();
	}
	
	private void updateRotation(){
		
		// The angle follows distance from centre in bands of 20 rotationSteps: none, rising to 10
		// degrees, held, falling to 0. E.g. width 1080 (step 10) and offset 300 give start 100 and
		// rotation 100/20 = 5 degrees.
		final int offset = position.x - (width - photoWidth) / 2;
		
		if(offset > 0){
			
			// Start rotate
			final int start = offset - rotationStep * 20;
			
			if(start > 0 && start <= rotationStep * 20){
				
				rotation = (float)start / (rotationStep * 2);
				
			}else if(start > rotationStep * 20 && start <= rotationStep * 40){
				
				// Hold the current angle
				
			}else if (start > rotationStep * 40 && start <= rotationStep * 60){
				
				rotation = 10.0f - (float)(start - rotationStep * 40) / (rotationStep * 2);
			}else{
				
				rotation = 0.0f;
			}
			
		}else{

			final int start = offset + rotationStep * 20;
			
			if(start < 0 && start >= rotationStep * -20){
				
				rotation = (float)start / (rotationStep * 2);
				
			}else if(start < rotationStep * -20 && start >= rotationStep * -40){
				
				// Hold the current angle
				
			}else if (start < rotationStep * -40 && start >= rotationStep * -60){
				
				rotation = -10.0f - (float)(start + rotationStep * 40) / (rotationStep * 2);
			}else{
				
				rotation = 0.0f;
			}
		}
		Log.v("FrontPhotoItem", "Rotate" + rotation);
		
		msgItem.update(position, rotation, (width - photoWidth) / 2);
	}
	
	public void swap(Uri next, boolean direction) {
		
		// Recycled first, so nothing may draw the outgoing front bitmap afterwards.
		frontBitmap.recycle();
		pendingEvent = true;
		
		// true takes the current card's thumbnail as the new front; false frees that thumbnail and
		// uses its full source bitmap.
		if(direction){
			
			frontBitmap = currentPhoto.getThumbnail();
			if(swipeListener != null) swipeListener.onSwap();
			
		}else{
			
			currentPhoto.releaseThumbnail();
			frontBitmap = currentPhoto.getSourceBitmap();
		}
		
		// The current card now shares the next card's bitmaps while the next card, hidden
		// meanwhile, reloads.
		currentPhoto.setBitmaps(nextPhoto.getSourceBitmap(), nextPhoto.getThumbnail());
		nextPhoto.loadAsync(next);
		
		
		// Recentres the card, resets rotation and lays out both back cards for the new front
		// bitmap.
		measure(width, height);
	}
	
	public void setSwipeListener(VoteView.SwipeListener listener){
		
		swipeListener = listener;
	}
	
	public void release(){
		
		currentPhoto.recycle();
		nextPhoto.recycle();
		if(frontBitmap != null && !frontBitmap.isRecycled())
			frontBitmap.recycle();
	}
	
	public boolean isReady(){
		
		// state never leaves readyState here, so readiness follows the current back card's load.
		if(currentPhoto.isLoaded() && state == readyState)
			return true;
		return false;
	}

}
