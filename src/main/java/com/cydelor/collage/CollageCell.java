/*
 * Holds one photo slot of a collage: the bitmap, its rectangle on the canvas, and a Matrix that
 * maps bitmap pixels into that rectangle. updateRegion rebuilds the matrix from rotation and user
 * zoom so the photo covers the region center-cropped, and keeps the plain fit in fitMatrix. Touch
 * calls (beginDrag, drag, zoom, endTouch) edit the matrix and set mode, and settle then either
 * restores a saved matrix or animates back to fitMatrix through MatrixAnimator. The draw methods
 * read the same matrix, bitmapRect and region, so nothing is drawn until a bitmap and a region are
 * both set.
 */
package com.cydelor.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * CollageCell 照片单元管理类<br>
 * 拖放，旋转，切换，
 */
public class CollageCell {
	/**
	 * Modes set by touch handling and read by settle: idle means nothing to correct, animate means
	 * a zoom step left a gap so the image eases back to fitMatrix, overflow means a drag exposed
	 * edges so the pre-drag snapshot is restored.
	 */
	private final int MODE_IDLE = 1;
	private final int MODE_ANIMATE = 2;
	private final int MODE_OVERFLOW = 3;
	private int mode = MODE_IDLE;
	
	/**
	 * Upper bound for the accumulated user zoom in scale; scaleMatrix turns any step that would
	 * reach it into a factor of 1.
	 */
	private float maxScale = 3.0f;
	private Bitmap bitmap = null;
	private Bitmap frameBitmap = null;
	private RectF region = null;
	private RectF contentRect = null;
	
	/**
	 * Bitmap bounds in its own pixels (0,0,w,h), set by updateDimensions; mapping it through
	 * matrix gives where the photo lies on the canvas.
	 */
	private RectF bitmapRect = new RectF();
	private int bitmapWidth = 0, bitmapHeight = 0;
	/**
	 * Size of the bitmap as displayed: width and height swapped for 90 and 270 degrees so the fit
	 * scale uses the rotated shape.
	 */
	private int rotatedWidth = 0, rotatedHeight = 0;
	private Paint borderPaint = null;
	private Paint highlightPaint = null;
	private Paint maskPaint = null;
	private Paint bitmapPaint = null;
	/**
	 * Live bitmap-to-canvas transform used for drawing; drag and zoom post their changes onto it.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Rotation plus center-crop fit without user zoom; the animate-back in settle targets it.
	 */
	private Matrix fitMatrix = new Matrix();
	/**
	 * Snapshot taken when a drag first overflows; null when there is nothing to restore.
	 */
	private Matrix savedMatrix = null;
	
	private int rotation = 0;
	private boolean selected = false;
	private Matrix tempMatrix = new Matrix();
	private RectF layerRect = null;
	/**
	 * User zoom on top of the fit, multiplied only by zoom steps that keep the region covered;
	 * reset to 1 by resetTransform and at the end of the animate-back.
	 */
	private float scale = 1f;
	private MatrixAnimator animator = null;
	
	private final int TOUCH_NONE = 0;
	private final int TOUCH_ZOOM = 1;
	private final int TOUCH_DRAG = 2;
	
	private int touchMode = TOUCH_NONE;
	private PointF downPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger spacing at the previous zoom step; each step's factor is the new spacing divided by
	 * it.
	 */
	private float lastSpacing = 0;

	/**
	 * Set by drag and zoom so endTouch can tell a tap from a gesture that changed the photo.
	 */
	private boolean moved = false;
	
	/** 创建单元管理类
	 */
	public CollageCell() {
		scale = 1f;
		animator = new MatrixAnimator();
	}
	
	/** 重置单元旋转与放大参数<br>
	 * 此方法不会刷新当前显示<br>
	 * 需调用updateRegion进行刷新
	 */
	public void resetTransform() {
		scale = 1.0f;
		rotation = 0;
	}
	
	/** 更新单元显示区域<br>
	 * 此方法区域长宽不一定与rect.width, rect.height相同
	 * 
	 * @param rect
	 */
	public void updateRegion(RectF rect) {
		// The matrix is rebuilt from scratch, so any pan or unsaved position is lost and a pending
		// overflow snapshot is dropped.
		mode = MODE_IDLE;
		region = rect;
		matrix.reset();
		fitMatrix.reset();
		savedMatrix = null;
		
		// Rotate bitmap
		updateDimensions();
		// Rotating about the origin moves the bitmap into negative coordinates, and each case
		// shifts it back to start at (0,0). Example: a 400x300 bitmap at 90 degrees spans x from
		// -300 to 0, so it is shifted right by its height, 300.
		matrix.postRotate(rotation);
		switch (rotation) {
			case 90:
				matrix.postTranslate(bitmapHeight, 0);
				break;
			case 180:
				matrix.postTranslate(bitmapWidth, bitmapHeight);
				break;
			case 270:
				matrix.postTranslate(0, bitmapWidth);
				break;
		}
		
		// Translate to content rect
		matrix.postTranslate(region.left, region.top);
		
		// Scale to fill rect center of bitmap
		if (null != bitmap) {
			// Cover fit: the larger ratio makes the image fill the region in both directions and
			// crop the other. Example: a 300x400 rotated image in a 600x600 region gives max(2,
			// 1.5) = 2, so it becomes 600x800 and 100 pixels are cropped above and below.
			float scale = Math.max(
					region.width() / (float)rotatedWidth,
					region.height() / (float)rotatedHeight);
			
			// Centers the unscaled image on the region first, so scaling about the region center
			// keeps it centered.
			matrix.postTranslate((region.width() - rotatedWidth) / 2.0f, 
					(region.height() - rotatedHeight) / 2.0f);
			matrix.postScale(scale, scale, region.centerX(), region.centerY());
			
			// Captured before the user zoom is applied, so fitMatrix is the zoom-free target used
			// by settle.
			fitMatrix.set(matrix);
			matrix.postScale(this.scale, this.scale, region.centerX(), region.centerY());
		}
	}
	
	/** 取得单元当前区域 
	 * 
	 * @return 单元当前在画布上的区域
	 */
	public RectF getRegion() {
		return region;
	}
	
	public void setFrameBitmap(Bitmap bitmap) {
		// A null or recycled frame is ignored and the previous frame stays.
		if (bitmap != null && !bitmap.isRecycled()) {
			frameBitmap = bitmap;
		}
	}
	
	/** 更换单元当前图片<br>
	 * 参见replaceBitmap(Bitmap, boolean)
	 * 
	 * @param bitmap  新图片
	 */
	public void setBitmap(Bitmap bitmap) {
		replaceBitmap(bitmap, false);
	}
	
	/** 更换单元当前图片
	 * 
	 * @param bitmap  新图片
	 * @param reset  是否重置单元图片缩放与旋转参数
	 */
	public void replaceBitmap(Bitmap bitmap, boolean reset) {
		this.bitmap = bitmap;
		if (reset)
			resetTransform();
		
		// Without a region the matrix is not built yet; a later updateRegion call picks up the new
		// bitmap.
		if (null != region)
			updateRegion(region);
	}
	
	/** 显示拖放后的单元预览图片<br>
	 * 由CollageLayout调用
	 * 
	 * @param canvas  画布
	 * @param deltaX  拖放x轴移动量
	 * @param deltaY  拖放y轴移动量
	 */
	public void drawDragPreview(Canvas canvas, final float deltaX, final float deltaY) {
		if (null == maskPaint) {
			maskPaint = new Paint();
			maskPaint.setColor(0x80000000);
			maskPaint.setStyle(Paint.Style.FILL);
			maskPaint.setAntiAlias(true);
		}
		
		// While a drag has overflowed, the preview starts from the snapshot, showing the photo at
		// its last covering position.
		if (null == savedMatrix)
			tempMatrix.set(matrix);
		else
			tempMatrix.set(savedMatrix);
		
		if (null != bitmap && null != region) {
			if (null == layerRect)
				layerRect = new RectF();
			
			// The layer is the region shifted by the finger offset, so the preview is clipped to a
			// cell-sized window that follows the finger.
			layerRect.set(region);
			layerRect.offset(deltaX, deltaY);
			canvas.saveLayer(layerRect, null, Canvas.MATRIX_SAVE_FLAG 
					| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG 
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG 
					| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			
			tempMatrix.postTranslate(deltaX, deltaY);
			canvas.concat(tempMatrix);
			// Both the bitmap and a filled rect use the mask paint, so the moving copy appears
			// covered by that paint.
			canvas.drawBitmap(bitmap, null, bitmapRect, maskPaint);
			canvas.drawRect(bitmapRect, maskPaint);
			canvas.restore();
		}
	}
	
	/** 画出单元照片层
	 * 
	 * @param canvas  画布
	 */
	public void drawBitmap(Canvas canvas) {
		// Any exception while drawing is swallowed and this cell's photo is skipped for the frame.
		try {
			if (null != bitmap && !bitmap.isRecycled() && null != region) {
				// The layer clips to the region, so a zoomed or panned photo stays inside its
				// cell; restore pops the clip and the concatenated matrix together.
				canvas.saveLayer(region, null, Canvas.MATRIX_SAVE_FLAG 
						| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG 
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG 
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				canvas.concat(matrix);
				
				if (null == bitmapPaint) {
					bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					bitmapPaint.setAntiAlias(true);
				}
				
				canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
				canvas.restore();
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}
	
	/** 画出单元装饰层
	 * 
	 * @param canvas  画布
	 */
	public void drawFrame(Canvas canvas) {
		if (frameBitmap != null && !frameBitmap.isRecycled()) {
			if (bitmapPaint == null) {
				bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				bitmapPaint.setAntiAlias(true);
			}
			// The whole frame bitmap is stretched onto contentRect, which layoutRegion sets to
			// either the cell region or a separate cover rect.
			canvas.drawBitmap(frameBitmap, new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), contentRect, bitmapPaint);
		}
	}
	
	/** 画出单元边框
	 * 
	 * @param canvas  画布
	 * @param borderWidth  边框宽度
	 */
	public void drawBorder(Canvas canvas, float borderWidth) {
		// The paint is built once with the first borderWidth passed; later calls keep that stroke
		// width.
		if (selected) {
			if (null == borderPaint) {
				borderPaint = new Paint();
				borderPaint.setAntiAlias(true);
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setStrokeWidth(borderWidth);
				borderPaint.setColor(Color.parseColor("#ff3c5e"));
			}
			
			// Strokes are centered on the edge, so insetting by half the width keeps the whole
			// line inside the region.
			canvas.drawRect(borderWidth / 2.0f + region.left, 
					borderWidth / 2.0f + region.top, 
					region.right - borderWidth / 2.0f, 
					region.bottom - borderWidth / 2.0f, 
					borderPaint);
		}
	}
	
	/**
	 * 画出单元高亮边框
	 * 
	 * @param canvas
	 * @param strokeWidth
	 * @param bounds
	 */
	public void drawHighlight(Canvas canvas, float strokeWidth, RectF bounds) {
		
		// A zero width draws nothing; setListener stores 0 at highlight index 0, so that index
		// turns highlights off.
		if (strokeWidth == 0 || region == null || bounds == null) {
			return;
		}
		
		if (null == highlightPaint) {
			highlightPaint = new Paint();
			highlightPaint.setAntiAlias(true);
			highlightPaint.setStyle(Paint.Style.STROKE);
			highlightPaint.setStrokeWidth(strokeWidth);
			highlightPaint.setColor(Color.WHITE);
		} else {
			highlightPaint.setStrokeWidth(strokeWidth);
		}
		
		// Edges that coincide with the outer collage bounds are pulled in by half the stroke so
		// the line is not cut off there; inner edges stay on the cell boundary. Example: stroke 8
		// with region.left equal to bounds.left 100 gives left 104.
		float left = region.left == bounds.left ? region.left + strokeWidth / 2f : region.left;
		float top = region.top == bounds.top ? region.top + strokeWidth / 2f : region.top;
		float right = region.right == bounds.right ? region.right - strokeWidth / 2f : region.right;
		float bottom = region.bottom == bounds.bottom ? region.bottom - strokeWidth / 2f : region.bottom;

		canvas.drawRect(left, top, right, bottom, highlightPaint);
	}
	
	/** 开始拖动效果<br>
	 * [触屏消息]
	 * @param x  按下点x轴坐标
	 * @param y  按下点y轴坐标
	 */
	public void beginDrag(float x, float y) {
		downPoint.set(x, y);
		touchMode = TOUCH_DRAG;
	}
	
	/** 拖动单元图片<br>
	 * [触屏消息]
	 * @param distanceX  x轴拖动量
	 * @param distanceY  y轴拖动量
	 * @param longPressed  是否处于长按模式
	 */
	public void drag(float distanceX, float distanceY, boolean longPressed) {
		selected = true;
		moved = true;
		
		// During a long press the photo is not panned; the layout passes its dragging flag here
		// while a cell is being dragged for a swap.
		if (!longPressed) {
			if (touchMode == TOUCH_DRAG) {
				translateMatrix(matrix, distanceX, distanceY);
			}
		}
	}

	/** 双指缩放单元图片<br>
	 * [触屏消息]
	 * 
	 * @param event
	 * @param isLongPress
	 */
	public void zoom(MotionEvent event, boolean isLongPress) {
		// The first two-finger call only records the spacing, so that step's factor is 1; zoom
		// mode starts once the fingers are more than 5 pixels apart, keeping the divisor away from
		// zero.
		if (touchMode != TOUCH_ZOOM) {
			lastSpacing = spacing(event);
			if (lastSpacing > 5f) {
				touchMode = TOUCH_ZOOM;
			}
		}
		
		selected = true;
		moved = true;
		
		if (!isLongPress) {
			if (touchMode == TOUCH_ZOOM) {
				float newDistance = spacing(event);
				if (newDistance > 5f) {
					midpoint(midPoint, event);
					// Incremental factor: spacing going from 200 to 220 gives 1.1, and lastSpacing
					// becomes 220 for the next step.
					float scale = newDistance / lastSpacing;
					lastSpacing = newDistance;
					scaleMatrix(matrix, scale, midPoint.x, midPoint.y);
				}
			}
		}
	}
	
	/** 矫正图片匹配单元区域<br>
	 * 结束触屏操作的单元会被调用
	 * @param listener 
	 */
	public void settle(CollageLayout.CollageListener listener) {
		// Ignored while an animation runs, so a second settle cannot restart it midway.
		if (animator.isRunning())
			return;
		
		switch (mode) {
			case MODE_IDLE:
				// A snapshot left by an earlier overflowing drag step is restored even when the
				// last step ended in idle.
				if (savedMatrix != null) {
					matrix = savedMatrix;
					savedMatrix = null;
					if (listener != null) listener.onLongPress2();
				}
				break;
			case MODE_ANIMATE: {
				// Animates from the current matrix to fitMatrix on the animator's thread; each
				// callback swaps in the animator's Matrix and asks the listener to redraw. The
				// mode checks stop callbacks once updateRegion has set idle and rebuilt the
				// matrix.
				animator.start(matrix, fitMatrix, new MatrixAnimator.MatrixListener() {
					@Override
					public void onUpdate(Matrix matrix) {
						if (mode != MODE_IDLE) {
							CollageCell.this.matrix = matrix;
							if (listener != null) listener.onLongPress2();
						}
					}
					
					@Override
					public void onEnd(Matrix matrix) {
						if (mode != MODE_IDLE) {
							mode = MODE_IDLE;
							CollageCell.this.matrix = matrix;
							// fitMatrix carries no user zoom, so scale returns to 1 to match it.
							scale = 1.0f;
							if (listener != null) listener.onLongPress2();
						}
					}
				});
				} break;
			case MODE_OVERFLOW: {                      
				if (savedMatrix != null && mode != MODE_IDLE) {
					mode = MODE_IDLE;
					matrix = savedMatrix;
					savedMatrix = null;
					if (listener != null) listener.onLongPress2();
				}
				} break;
		}
	}
	
	/** 结束单元触屏操作
	 * @param isLongPress  是否处在长按模式
	 */
	public void endTouch(boolean isLongPress) {
		// Selection is dropped after a touch that moved the photo or was a long press; a plain tap
		// keeps what toggleSelected set.
		if (moved || isLongPress) {
			selected = false;
		}
		
		moved = false;
		touchMode = TOUCH_NONE;
	}
	
	/** 切换单元选中效果
	 * 
	 * @return 是否需要显示操作提示信息
	 */
	public boolean toggleSelected() {
		selected = !selected;
		moved = false;
		touchMode = TOUCH_NONE;
		
		// The caller uses the new state to decide whether to show hint information.
		return selected;
	}
	
	/** 设置单元选中
	 * 
	 */
	public void select() {
		selected = true;
	}

	/**
	 * zoom image
	 * 
	 * @param matrix
	 * @param scale
	 * @param midPointX
	 * @param midPointY
	 */
	private void scaleMatrix(Matrix matrix, float scale, float midPointX,
			float midPointY) {

		if (null == bitmap)
			return;
		
		// The step is tried on a copy: if the scaled bitmap would leave any edge of the region
		// uncovered, mode becomes animate so settle eases back to the fit.
		RectF bounds = new RectF(bitmapRect);

		Matrix temp = new Matrix(matrix);
		temp.postScale(scale, scale, midPointX, midPointY);
		temp.mapRect(bounds);
		
		mode = (bounds.left > region.left
				|| bounds.right < region.right
				|| bounds.top > region.top
				|| bounds.bottom < region.bottom) ?
				MODE_ANIMATE : MODE_IDLE;
		
		// A step that would bring total zoom to maxScale or more becomes 1. Example: scale 2.8
		// times step 1.1 is 3.08, so the step is dropped.
		if (this.scale * scale >= maxScale)
			scale = 1f;
		// In animate mode the step is still applied but not counted, since the animate-back resets
		// scale to 1.
		if (MODE_IDLE == mode)
			this.scale *= scale;
		
		matrix.postScale(scale, scale, midPointX, midPointY);
	}

	/**
	 * translate image
	 * 
	 * @param matrix
	 * @param distanceX
	 * @param distanceY
	 */
	private void translateMatrix(Matrix matrix, float distanceX,
			float distanceY) {
		
		if (null == bitmap)
			return;
		
		// Projects where the bitmap would land after the move, then decides per axis what to keep.
		RectF bounds = new RectF(bitmapRect);
		Matrix temp = new Matrix(matrix);
		temp.mapRect(bounds);
		bounds.offset(distanceX, distanceY);
		
		// Vertical axis still covered but the move would expose or touch a side edge: the
		// horizontal part is cancelled and the vertical move kept.
		if ((bounds.left >= region.left || bounds.right <= region.right)
				&& (bounds.top <= region.top) && (bounds.bottom >= region.bottom)) {
			mode = MODE_IDLE;
			distanceX = 0f;
		} else if ((bounds.top >= region.top || bounds.bottom <= region.bottom)
				&& (bounds.left <= region.left) && (bounds.right >= region.right)) {
			mode = MODE_IDLE;
			distanceY = 0f;
		} else {
			// Both axes would show a gap: the move is applied and settle will restore the
			// snapshot.
			mode = MODE_OVERFLOW;
		}
		
		// A strict cover on all four sides clears overflow.
		if (bounds.left < region.left && bounds.right > region.right && 
				bounds.top < region.top && bounds.bottom > region.bottom)
			mode = MODE_IDLE;

		// Only the first overflow of a gesture is saved, so settle returns to the position before
		// the photo left the region.
		if (MODE_OVERFLOW == mode && null == savedMatrix) {
			savedMatrix = new Matrix(matrix);
		}
		
		this.matrix.postTranslate(distanceX, distanceY);
	}

	/**
	 * Calculates the distance between two points.
	 * 
	 * @param event
	 * @return distance
	 */
	private float spacing(MotionEvent event) {
		// Any exception while reading the two pointers yields 0, which zoom treats as below its
		// 5-pixel threshold.
		float distance = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			distance = (float) Math.sqrt(Math.abs(x * x) + Math.abs(y * y));
		} catch (Exception e) {
			distance = 0;
		}

		return distance;
	}

	/**
	 * Calculates the midpoint between two points.
	 * 
	 * @param point
	 * @param event
	 */
	private void midpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/** 判断区域是否包含点
	 * 
	 * @param x  x轴坐标
	 * @param y  y轴坐标
	 * @return 是
	 */
	public boolean contains(float x, float y) {
		boolean ret = false;
		
		// Edges count as inside; a miss also clears this cell's selection, so each cell findCellAt
		// tests and misses is deselected.
		if (null != region) {
			ret = region.left <= x && region.right >= x && region.top <= y && region.bottom >= y;
			if (!ret)
				selected = false;
		}
		
		return ret;
	}
	
	/** 旋转当前照片
	 * 
	 * @param degree  旋转角度
	 * @return 是否旋转图成功
	 */
	public boolean rotate(int degree) {
		boolean ret = false;
		if (bitmap != null) {
			// The degree is absolute, not added to the current one; only 90, 180 and 270 get a
			// shift back into positive space in updateRegion.
			rotation = degree;
			updateRegion(region);
			ret = false;
		}
		
		return ret;
	}
	
	/** 更新照片信息
	 * 
	 */
	private void updateDimensions() {
		if (null != bitmap) {
			rotatedWidth = bitmapWidth = bitmap.getWidth();
			rotatedHeight = bitmapHeight = bitmap.getHeight();
			bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);

			// For quarter turns the displayed width and height swap, e.g. 400x300 at 90 degrees
			// fits as 300x400.
			if (rotation == 90 || rotation == 270) {
				rotatedWidth = bitmapHeight;
				rotatedHeight = bitmapWidth;
			}
		}
	}
	
	/** 设置边框矩形区域
	 * 
	 */
	public void setContentRect(RectF rect) {
		this.contentRect = rect;
	}
	
	/**
	 * 界面切换时saveInstance
	 * 
	 */
	class CellState {
		float scale;
		int rotation;
		Bitmap bitmap;
		
		public CellState(float s, int r, Bitmap b) {
			scale = s;
			rotation = r;
			bitmap = b;
		}
	}
	
	public CellState saveState() {
		return new CellState(this.scale, this.rotation, this.bitmap);
	}
	
	/**
	 * setBitmap rebuilds the matrix with the restored scale and rotation when a region is already
	 * set.
	 */
	public void restoreState(CellState state) {
		if (state != null) {
			this.scale = state.scale;
			this.rotation = state.rotation;
			setBitmap(state.bitmap);
		}
	}
	
	public int getRotation() {
		return rotation;
	}
}
