/*
 * Paints like or dislike feedback over the front photo: a tinted rectangle plus a message image or
 * a heart, turned and moved with the card. FrontPhotoItem calls setSize after measuring and update
 * after each move; draw needs setSize first, since it loads the message image.
 */
package com.ixnotix.beautycontest.voteview.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;

import com.melnetor.util.DensityUtil;
import com.ixnotix.beautycontest.voteview.BitmapLoader;
import com.ixnotix.selfie.R;

public class MsgItem {
	
	private final String tag = "MsgItem";
	private Context context;
	private Handler handler;
	
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix backgroundMatrix = new Matrix();
	private Matrix imageMatrix = new Matrix();
	
	private int itemWidth;
	private int itemHeight;
	
	/**
	 * One pixel, recoloured in update and scaled by backgroundMatrix to the photo size, so it
	 * fills the photo in one tint.
	 */
	private Bitmap background = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	
	private int imageWidth;
	private int imageHeight;
	private Bitmap imageBitmap;
	private Bitmap heartBitmap;
	private boolean liked;
	
	public MsgItem(Context context, Handler handler){
		
		this.context = context;
		this.handler = handler;
		
		fadePaint.setAntiAlias(true);
		fadePaint.setAlpha(0);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.dipToPx(this.context, 26));
		textPaint.setAlpha(0);
		
		// Load heart bitmap
		heartBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.vote_heart_like);
	}
	
	public void setSize(int _itemWidth, int _itemHeight, int _imageWidth, int _imageHeight){
		
		itemWidth = _itemWidth;
		itemHeight = _itemHeight;
		
		imageWidth = _imageWidth;
		imageHeight = _imageHeight;
		
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		imageBitmap = BitmapLoader.loadMessageBitmap(context, imageWidth, imageHeight);
	}
	
	public void draw(Canvas canvas){
		
		// Both layers use textPaint, so its alpha from update fades the whole overlay.
		canvas.drawBitmap(background, backgroundMatrix, textPaint);
		
		if(liked){
			
			canvas.drawBitmap(heartBitmap, imageMatrix, textPaint);
		}else{
			canvas.drawBitmap(imageBitmap, imageMatrix, textPaint);
		}
	}
	
	public void update(Point position, float rotation, int shift){
		
		imageMatrix.reset();
		
		float distance = Math.abs(position.x - shift);
		// Opacity saturates at a third of the item width, e.g. 180 of 1080 gives 0.5, so alpha 89
		// on the left and 76 on the right.
		float alpha = distance * 3 / itemWidth;
		if(alpha > 1.0) alpha = 1.0f;
		
		fadePaint.setAlpha((int)(alpha * 178.5));
		imageMatrix.postRotate(rotation, itemWidth / 2, itemHeight / 2);
		
		// Left of centre shows the grey tint with the message image; right shows the red tint with
		// the heart inset 19 and 20 dip.
		if(position.x < shift){
			
			liked = false;
			textPaint.setAlpha((int)(alpha * 178.5));
			background.eraseColor(Color.parseColor("#9e9e9e"));
			imageMatrix.postTranslate(position.x, position.y);
			
		}else{
			
			liked = true;
			textPaint.setAlpha((int)(153.0 * alpha));
			background.eraseColor(Color.parseColor("#ff3c5e"));
			imageMatrix.postTranslate(position.x + DensityUtil.dipToPx(context, 19), position.y + DensityUtil.dipToPx(context, 20));
		}
		
		backgroundMatrix.reset();
		// Same order as the photo matrix, scale, rotate about the view centre, then translate, so
		// the tint covers the photo.
		backgroundMatrix.postScale(imageWidth, imageHeight);
		backgroundMatrix.postRotate(rotation, itemWidth / 2, itemHeight / 2);
		backgroundMatrix.postTranslate(position.x, position.y);
	}
}
