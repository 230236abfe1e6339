/*
 * Draws one of the cards stacked behind the front photo: a top-aligned crop of a thumbnail with a
 * faint strip bitmap along its upper edge. Bitmaps arrive synchronously through the Uri
 * constructor, directly through setBitmaps, or on VoteView's background executor through
 * loadAsync. layout must run after a thumbnail is set and before draw, because it fixes the
 * rectangles draw uses; its offset point anchors the next card.
 */
package com.ixnotix.beautycontest.voteview.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.melnetor.util.DensityUtil;
import com.ixnotix.beautycontest.voteview.BitmapLoader;
import com.ixnotix.beautycontest.voteview.VoteView;

public class BackPhotoItem {
	
	private final String tag = "BackPhotoItem";
	private Context context;
	private Handler handler;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private int width;
	private int height;
	private final int padding;
	private Point origin = new Point();
	private Point offset = new Point();
	
	/**
	 * Starts loaded so cards built from ready bitmaps draw at once; a failed loadAsync leaves it
	 * at loadingState, keeping the card hidden and isLoaded false.
	 */
	private int state = 2;
	private final int loadingState = 1;
	private final int loadedState = 2;
	
	private Bitmap sourceBitmap;
	private Bitmap thumbnail;
	private int orientation = 1;
	
	private Rect sourceRect = new Rect();
	private Rect destRect = new Rect();
	
	public BackPhotoItem(Context context, Handler handler, Uri uri){
		
		this.context = context;
		this.handler = handler;
		
		paint.setAntiAlias(true);
	
		padding = DensityUtil.dipToPx(this.context, 10);
	
		sourceBitmap = BitmapLoader.loadBitmap(uri);
		thumbnail = BitmapLoader.loadThumbnail(this.context, uri);
	}
	
	public BackPhotoItem(Context context, Handler handler, Bitmap _thumbnail){
			
			this.context = context;
			this.handler = handler;
			
			paint.setAntiAlias(true);
		
			padding = DensityUtil.dipToPx(this.context, 10);
		
			thumbnail = _thumbnail;
	}
	
	public void layout(int viewWidth, int viewHeight, Point anchor, int mode){
		
		orientation = mode;

		// The card is narrower than the anchor span by the padding on each side, e.g. viewWidth
		// 1080, anchor.x 48 and padding 30 give 924.
		width = viewWidth - anchor.x * 2 - padding * 2;
		height = (viewHeight - orientation * 2 * anchor.y) * width / (viewWidth - anchor.x * 2);

		origin.x = anchor.x;			//Pos Unchanged 
		origin.y = anchor.y;
		
		// Shift right and up by the padding
		offset.x = origin.x + padding;
		offset.y = origin.y - padding;
		
		// The second layer is lowered by a third of the padding
		if(orientation == 2){

			offset.y += padding / 3;
			// The second layer is only a sliver ending at the anchor's y: height is padding minus
			// padding/3, e.g. 30 - 10 = 20.
			height = origin.y - offset.y;
		}
		
		destRect.left = offset.x;
		destRect.top = offset.y;
		destRect.right = offset.x + width;
		destRect.bottom = offset.y + height;
		
		sourceRect.left = 0;
		sourceRect.top = 0;
		sourceRect.right = thumbnail.getWidth();
		// Crops the top of the thumbnail, at full width, to the destination's aspect ratio, e.g.
		// width 400 with a 924x20 destination gives 400x8.
		sourceRect.bottom = thumbnail.getWidth() * height / width;
		
		// If the thumbnail is too short, all of it is used and the destination is shortened
		// instead, so the image is not stretched.
		if(sourceRect.bottom > thumbnail.getHeight()){
			sourceRect.bottom = thumbnail.getHeight();
			destRect.bottom = offset.y + width * thumbnail.getHeight() / thumbnail.getWidth();
		}
	}
	
	public void draw(Canvas canvas) {
		
		Log.d(tag, "onDraw");
		if(state == loadedState){
			
			if(orientation == 1){
				
				paint.setAlpha(127);
				// A 1.5 dip band just above the card; the rear layer below uses a lower alpha.
				canvas.drawBitmap(VoteView.stripBitmap, null, new Rect(offset.x, offset.y - DensityUtil.dipToPx(context, 1.5f), offset.x + width, offset.y), paint);
				paint.setAlpha(255);
				
			}else if(orientation == 2){
				
				paint.setAlpha(76);
				canvas.drawBitmap(VoteView.stripBitmap, null, new Rect(offset.x, offset.y - DensityUtil.dipToPx(context, 1.5f), offset.x + width, offset.y), paint);
				paint.setAlpha(255);
			}
			
			if(thumbnail != null && !thumbnail.isRecycled()){
			
				canvas.drawBitmap(thumbnail, sourceRect, destRect, paint);
			}
		}
	}
	
	public void setBitmaps(Bitmap _sourceBitmap, Bitmap _thumbnail){
		
		sourceBitmap = _sourceBitmap;
		thumbnail = _thumbnail;
	}
	
	public void loadAsync(final Uri uri){
		
		// Set before submitting so the card stays hidden until both background loads finish and
		// message 100 is posted.
		state = loadingState;
		// Load both bitmaps in the background
		VoteView.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	
            	try {
            		
            		sourceBitmap = BitmapLoader.loadBitmap(uri);
            		thumbnail = BitmapLoader.loadThumbnail(context, uri);
            		
            		state = loadedState;
                	handler.sendEmptyMessage(100);
            		
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
		});
	}
	
	public Bitmap getSourceBitmap(){
		
		return sourceBitmap;
	}
	
	public Bitmap getThumbnail(){
		
		return thumbnail;
	}
	
	public void releaseThumbnail(){
		
		if(thumbnail != null)
			thumbnail.recycle();
	}
	
	public Point getOffset(){
		
		return offset;
	}
	
	public void recycle(){
		
		if(thumbnail != null && !thumbnail.isRecycled()){
			
			thumbnail.recycle();
		}
	}
	
	public boolean isLoaded(){
		
		return (state == loadedState)? true : false;
	}
}
