/*
 * Draws a collage on screen and renders it to a file. The template's cell rectangles are in units
 * of the collage height, so the collage spans ratio units across and 1 unit down. setImages turns
 * a unit into cellUnit pixels, and drawMatrix scales that pixel space into the view. setCollage
 * must come before setImages, and onDraw draws nothing until both are set. Taps are mapped back
 * through the inverted matrix to pick a cell, and tapping the selected cell again reports it to
 * the click listener. A watermark can fade in through animRunnable, which onDraw reposts every 50
 * ms until the fade stops.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.cydelor.watermark.WatermarkItem;
import com.cydelor.watermark.WatermarkUtils;

public class CollageView extends View {
	
	public interface CellClickListener {
		public void onCellDeselected();
		public void onCellSelected(CollageView collageView, int which);
	}
	
	public interface LayoutParamsDoneListener {
		public void onLayoutParamsDone(int cellUnit, float ratio);
	}
	
	/**
	 * Receives cellUnit and ratio after each size change.
	 */
	private LayoutParamsDoneListener layoutListener; 
	
	private CollageTemplate collage = null;
	private Bitmap[] sourceImages = null;
	/**
	 * Maps collage pixels into view pixels. It is cleared whenever the collage, images or size
	 * change, and rebuilt lazily in onDraw.
	 */
	private Matrix drawMatrix = null;
	private Paint linePaint = null;
	/**
	 * Index into cellRects, or -1 when no cell is selected.
	 */
	private int selectedCell = -1;
	
	private Paint strokePaint = null;
	private Bitmap retakeIcon = null;
	private Paint fillPaint = null;
	private PaintFlagsDrawFilter drawFilter = null;
	private WatermarkItem watermark = null;
	private Paint textPaint = null;
	private String retakeText = null;
	private Paint maskPaint = null;
	
	private RectF[] cellRects = null;
	/**
	 * Per-cell overlay bitmaps from the template, drawn over each image; entries may be null.
	 */
	private Bitmap[] cellOverlays = null;
	
	private int lineStyle;
	/**
	 * Pixels per collage unit, set by setImages; 0 until then.
	 */
	private float cellUnit = 0;
	private float ratio = 1f;
	
	/**
	 * Watermark opacity used on screen, from 0 up to the stop value of 254.
	 */
	private int fadeAlpha = 0;
	private final int alphaStep = 24;
	private final int frameDelay = 50;
	private boolean animating = false;
	private Object animLock = new Object();
	/**
	 * Each tick adds 24: 0, 24, …, 240, then 264, which is clamped to 255. stopFade then sets 254,
	 * so the fade takes 11 ticks, about 550 ms.
	 */
	Runnable animRunnable = new Runnable() {

		@Override
		public void run() {
			fadeAlpha += alphaStep;
			if(fadeAlpha > 255) {
				fadeAlpha = 255;
				stopFade();
			}
			// Redrawing calls scheduleFade from onDraw, which posts the next tick while the fade
			// is running.
			postInvalidate();
		}
	};
	
	public CollageView(Context context) {
		super(context);
		initPaints();
	}
	
	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	private void initPaints() {
		// Canvas.setDrawFilter, used for the overlays and the watermark, is not supported by
		// hardware-accelerated canvases on older Android versions.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		
		// Adds anti-aliasing and bitmap filtering to scaled overlay and watermark draws and clears
		// no flags.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);		
		
		maskPaint = new Paint();
		maskPaint.setColor(Color.WHITE);
		maskPaint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * collage must not be null. cellUnit keeps its old value until setImages runs again.
	 */
	public synchronized void setCollage(CollageTemplate collage) {		
		this.collage = collage;
		this.drawMatrix = null;
		this.selectedCell = -1;
		
		this.cellRects = this.collage.getCells();
		this.cellOverlays = this.collage.loadCovers();
		this.ratio = (float) this.collage.getAspectRatio();
		postInvalidate();
	}
	
	public CollageTemplate getCollage() {
		return collage;
	}
	
	/**
	 * Expects one bitmap per cell in template order, and drawCells reads sourceImages[i] for every
	 * cell. Example: a first image 600 px wide in a first cell 0.5 units wide gives cellUnit 1200,
	 * so a square collage renders at 1200×1200.
	 */
	public synchronized void setImages(Bitmap[] images) {
		this.sourceImages = images;
		this.drawMatrix = null;
		
		// 单元格尺寸：第一张图片宽度除以第一个单元格的相对宽度
		this.cellUnit = this.sourceImages[0].getWidth() / this.cellRects[0].width();
		postInvalidate();
	}

	public void setLineStyle(int style) {
		lineStyle = style;
		postInvalidate();
	}
	
	/**
	 * Restarts the fade from alpha 0; setWaterMark below swaps the watermark but keeps the current
	 * alpha.
	 */
	public void startWatermarkFade(WatermarkItem watermark) {
		this.watermark = watermark;
		startFade();
	}
	
	private void startFade() {
		synchronized(animLock) {
			animating = true;
			fadeAlpha = 0;
			postInvalidate();
		}
	}
	
	private void scheduleFade(){
		synchronized(animLock) {
			if(!animating) {
				return;
			}
		}
		
		// Stops posting once the alpha reaches the 254 stop value or more.
		if(fadeAlpha < 254) {
			getHandler().postDelayed(animRunnable , frameDelay);
		}		
	}
	
	/**
	 * 254 is both the final on-screen alpha and the value that keeps scheduleFade from posting
	 * again.
	 */
	private void stopFade() {
		synchronized(animLock) {
			animating = false;
			fadeAlpha = 254;
		}
	}
	
	public void setWaterMark(WatermarkItem watermark) {
		if(watermark != this.watermark) {
			this.watermark = watermark;
			postInvalidate();
		}
	}
	
	private void updateMatrix() {
		// Before layout there is no matrix, so drawCells draws unscaled collage pixels.
		if (getWidth() == 0) {
			return;
		}
		
		int padding = DensityUtil.dp2px(getContext(), 5);
		
		// Example: a 1080×1000 view at density 3 has 15 px padding, giving a 1080×970 target. A
		// 1200×1200 collage is scaled by 970/1200 and centred, leaving 55 px on each side.
		RectF viewRect = new RectF(0, padding, getWidth(), getHeight() - padding);
		RectF collageRect = getCollageRect();
		
		drawMatrix = new Matrix();
		drawMatrix.setRectToRect(collageRect, viewRect, Matrix.ScaleToFit.CENTER);
	}
	
	private RectF getCollageRect() {
		return new RectF(0, 0, cellUnit * this.ratio, cellUnit);
	}
	
	private void drawCells(Canvas canvas, Matrix matrix) {
		//background
		canvas.save();
		// The background is drawn in collage space; cell bitmaps below are instead mapped into
		// view pixels and drawn on the untransformed canvas.
		if(matrix != null) {
			canvas.concat(matrix);
		}	
		drawBackground(canvas);
		canvas.restore();
		
		//cells
		Bitmap bmp;
		RectF rect, decodeRect;
		Rect targetRect;
		// Each bitmap is stretched to fill its cell rectangle. Null or recycled bitmaps are
		// skipped, so the white background shows through.
		for(int i = 0; i < cellRects.length; i++) {
			bmp = sourceImages[i];
			
			rect = cellRects[i];
			decodeRect = new RectF(rect);
			
			decodeRect.left = decodeRect.left * cellUnit;
			decodeRect.top = decodeRect.top * cellUnit;
			decodeRect.right = decodeRect.right * cellUnit;
			decodeRect.bottom = decodeRect.bottom * cellUnit;			
			if(matrix != null) {
				matrix.mapRect(decodeRect);
			}
			
			targetRect = CommonUtil.toRect(decodeRect);			
			if(bmp != null && !bmp.isRecycled()) {
				canvas.drawBitmap(bmp, null, targetRect, null);
			}
			if (cellOverlays != null && cellOverlays[i] != null) {
				// The filter stays set on the canvas for every draw after it.
				canvas.setDrawFilter(drawFilter);
				canvas.drawBitmap(cellOverlays[i], null, targetRect, null);
			}
			
		}
		
		//lines
		if(lineStyle != 0) {
			canvas.save();			
			if(matrix != null) {
				canvas.concat(matrix);
			}
			
			drawLineGuides(canvas, lineStyle);
			canvas.restore();
		}
	}
	
	private void drawBackground(Canvas canvas) {
		canvas.drawRect(0, 0, (int) (cellUnit * this.ratio), (int) cellUnit, maskPaint);
	}
	
	private void drawLineGuides(Canvas canvas, int lineStyle) {
		
		int cw = (int) (cellUnit * this.ratio);
		int ch = (int) cellUnit;
		
		int lineWidth;
		if(lineStyle == 1) {
			// Width scales with the collage width. For cw 1200, style 1 gives 9 px, style 2 gives
			// 15 px, and any other style gives 24, bumped to 25.
			lineWidth = cw / 128;
		}else if(lineStyle == 2) {
			lineWidth = cw / 80;
		}else {
			lineWidth = cw / 50;
		}
		
		// An odd width keeps the stroke centred on whole pixels around the line.
		if(lineWidth % 2 == 0) {
			lineWidth ++;
		}
		
		if(linePaint == null) {
			linePaint = new Paint();
		}
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(lineWidth);
		
		float lineL, lineT, lineR, lineB;
		float bmpL, bmpT, bmpR, bmpB;
		RectF rect;
		for(int i = 0; i < cellRects.length; i++) {
			rect = cellRects[i];
			
			bmpL = rect.left * cellUnit; 
			bmpR = rect.right * cellUnit;
			bmpT = rect.top * cellUnit; 
			bmpB = rect.bottom * cellUnit;
			
			// Inset by half the width on the collage's outer edges, so border lines are not half
			// cut off; interior edges keep the cell coordinate.
			lineL = Math.max(bmpL, lineWidth/2);
			lineT = Math.max(bmpT, lineWidth/2);
			
			lineR = Math.min(bmpR, cw - lineWidth / 2);
			lineB = Math.min(bmpB, ch - lineWidth / 2);
			
			// Edges shared by neighbouring cells are drawn once for each of them, at the same
			// place.
			canvas.drawLine(bmpL, lineT, bmpR, lineT, linePaint);//top
			canvas.drawLine(bmpL, lineB, bmpR, lineB, linePaint);//bottom
			canvas.drawLine(lineL, bmpT, lineL, bmpB, linePaint);//left
			canvas.drawLine(lineR, bmpT, lineR, bmpB, linePaint);//right
		}
	}
	
	private void drawWatermark(Canvas canvas, WatermarkItem watermark, Matrix matrix, int alpha) {
		// The watermark bitmap is decoded again on every call, so once per frame while the fade
		// runs.
		Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), watermark.resId);

		canvas.setDrawFilter(drawFilter);
		Paint paint  = new Paint();
		// The rectangle comes in collage pixels and is mapped into the view only when a matrix is
		// given.
		RectF rect = WatermarkUtils.computeRectF((int)cellUnit, ratio, watermark, getContext().getResources());
		if(matrix != null){
			matrix.mapRect(rect);
		}
		paint.setAlpha(alpha);
		paint.setAntiAlias(true);
		canvas.drawBitmap(bmp, null, rect, paint);
	}

	/**
	 * Used only when saving. It draws at full opacity and also ends any on-screen fade.
	 */
	private void drawFadedWatermark(Canvas canvas, WatermarkItem watermark) {
		stopFade();
		drawWatermark(canvas, watermark, null, 255);
	}
	
	public void saveCollage(String filePath) {
		saveCollageWithWatermark(filePath, this.watermark);
	}
	
	public void saveCollageWithWatermark(String filePath, WatermarkItem watermark) {
		// Output size equals the collage pixel space. Example: cellUnit 1200 and ratio 1.5 give an
		// 1800×1200 bitmap.
		int cw = (int) (cellUnit * this.ratio);
		int ch = (int) cellUnit;
		
		// A failed allocation is passed on to the caller.
		Bitmap bmp = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bmp);
		// A null matrix draws cells straight into bitmap pixels; the selection highlight is not
		// included.
		drawCells(canvas, null);
		
		if (watermark != null) {
			drawFadedWatermark(canvas, watermark);
		}
		
		BitmapUtil.saveBitmap(bmp, filePath);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forces onDraw to rebuild the matrix for the new size.
		drawMatrix = null;
		if(layoutListener != null) {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					layoutListener.onLayoutParamsDone((int) cellUnit, ratio);
				}

			});
			
		}
	}
	
	@Override
	 public synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (collage != null && sourceImages != null) {			
			if (drawMatrix == null) {
				updateMatrix();
			}
			
			// Layer order: cells, then the watermark, then the selection highlight on top.
			drawCells(canvas, drawMatrix);
			
			if (watermark != null) {
				drawWatermark(canvas, watermark, drawMatrix, fadeAlpha);
			}
			
			if (selectedCell > -1) {
				drawSelectedCell(canvas, selectedCell);
			}
			
			scheduleFade();
		}
	}
	
	public void setSelectedCell(int which) {		
		// Only a deselect or a second tap on the already-selected cell reaches the listener; a
		// first tap on a cell only highlights it.
		if(which == -1 && clickListener != null) {
			clickListener.onCellDeselected();
		}
		
		if(selectedCell == which && which > -1 && clickListener != null) {
			clickListener.onCellSelected(this, which);
		}
		
		selectedCell = which;
		
		if (retakeIcon == null) {
			// Loaded lazily because drawSelectedCell needs it once a cell is selected.
			retakeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.collage_btn_retake);
		}
		
		postInvalidate();
	}
	
	private void drawSelectedCell(Canvas canvas, int which) {
		RectF cellRect = cellRects[which];
		RectF rect = new RectF(cellRect);
		
		rect.left = rect.left * cellUnit;
		rect.right = rect.right* cellUnit;
		rect.top = rect.top * cellUnit;
		rect.bottom = rect.bottom * cellUnit;
		
		drawMatrix.mapRect(rect);
		
		int strokeWidth = DensityUtil.dp2px(getContext(), 3);
		int buttonHeight = DensityUtil.dp2px(getContext(), 40);
		
		// The stroke is inset by half its width, so it lies inside the cell.
		float left = rect.left + strokeWidth / 2;
		float top = rect.top + strokeWidth / 2;
		float right = rect.right - strokeWidth / 2;
		float bottom = rect.bottom - strokeWidth / 2;
		
		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setColor(Color.parseColor("#90FF3C5F"));
		}
		
		if (textPaint == null) {
			int textSize = DensityUtil.dp2px(getContext(), 16);
			textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(textSize);
		}
		
		strokePaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, right, bottom, strokePaint);
		
		strokePaint.setStyle(Paint.Style.FILL);
		// A filled bar 40 dp tall along the cell's bottom holds the retake icon and label.
		canvas.drawRect(left, bottom - buttonHeight, right, bottom, strokePaint);
		
		if (retakeText == null) {
			retakeText = getContext().getString(R.string.collage_cell_retake);
		}		
		Rect bounds = new Rect();
		int textLength = retakeText.length();
		textPaint.getTextBounds(retakeText, 0, textLength, bounds);
		// Centres the icon and text as a group. Example: left 4, cell width 300, icon 60 and text
		// 100 give iconx 4 + 150 − 40 − 50 = 64, with the text starting at 124.
		float iconx = left + rect.width() / 2 - retakeIcon.getWidth()/3*2 - bounds.width() / 2;
		float icony = bottom - buttonHeight / 2 - retakeIcon.getHeight() / 2;
		canvas.drawBitmap(retakeIcon, iconx, icony, null);
		
		float textX = iconx + retakeIcon.getWidth();
		float textY = bottom - buttonHeight / 2 + bounds.height() / 2;
		canvas.drawText(retakeText, textX, textY, textPaint);
	}
	
	private CellClickListener clickListener = null;
	
	private float[] tmpPoint = new float[2];
	
	private float downX = 0;
	private float downY = 0;
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		boolean processed = false;
		
		// Only single-pointer events are consumed; multi-touch events return false.
		if(event.getPointerCount() <= 1) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
				
			case MotionEvent.ACTION_UP:
				if (drawMatrix != null) {
					int deviation = DensityUtil.dp2px(getContext(), 20);
					// A tap counts only if the finger moved under 20 dp on both axes between down
					// and up.
					if ((Math.abs(downX - event.getX()) < deviation) && (Math.abs(downY - event.getY()) < deviation)) {
						tmpPoint[0] = event.getX();
						tmpPoint[1] = event.getY();
						
						Matrix invertMatrix = new Matrix();
						drawMatrix.invert(invertMatrix);
						// Turns the touch point from view pixels back into collage pixels.
						invertMatrix.mapPoints(tmpPoint);
						
						int x = (int)tmpPoint[0];
						int y = (int)tmpPoint[1];
						if(x < 0 || y < 0) {
							setSelectedCell(-1);
						} else {
							float l, r, t, b;
							// Searches from the last cell down, so when cells overlap the
							// later-drawn one wins. A point outside every cell deselects.
							for(int i = cellRects.length - 1; i > -1; i--) {
								l = cellUnit * cellRects[i].left;
								r = cellUnit * cellRects[i].right;
								t = cellUnit * cellRects[i].top;
								b = cellUnit * cellRects[i].bottom;
								RectF rect = new RectF(l, t, r, b);
								if(rect.contains(x, y)) {
									setSelectedCell(i);
									processed = true;
									break;
								}
							}
							if(!processed) {
								setSelectedCell(-1);
							}
						}
					}
				}
				break;

			default:
				break;
			}
			
			processed = true;
		}
		
		return processed;
	}
	
	public void setOnCollageClickListener(CellClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void setOnLayoutParamsDoneListener(LayoutParamsDoneListener parmsListener) {
		this.layoutListener = parmsListener;
	}
}
