/*
 * Lays out and draws a whole collage from a CollageTemplate and routes touches to its cells.
 * setTemplate sizes the cell array, layoutRegion maps the template's fractional cell, cover and
 * overlay rectangles into a canvas rectangle, and drawCollage paints background, cell photos,
 * frames and highlights, overlays, borders and the drag preview in that order. handleTouch finds
 * the touched cell, handles up, cancel and move itself, then feeds the event to a GestureDetector
 * whose callbacks pan, zoom, select or start a drag. touchedIndex, sourceIndex and dragging are
 * shared by these paths; a release over a different cell while dragging swaps the two cells'
 * photos.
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melnetor.util.LogUtil;
import com.cydelor.collage2.CollageTemplate;

import java.util.Map;

/**
 * Collage 布局管理类<br>
 * 加载模板，加载图片，更新显示，刷新布局，交换图片，交换模板<br>
 */
public class CollageLayout {
	/**
	 * Collage事件监听
	 * 
	 */
	interface CollageListener {
		/**
		 * 请求刷新显示
		 */
		void onLongPress2();

		/**
		 * 拖放切换单元间照片
		 * 
		 * @param fromIndex
		 *            拖放开始单元索引
		 * @param toIndex
		 *            拖放结束单元索引
		 */
		void onCellSwapped(int fromIndex, int toIndex);

		/**
		 * 选择另一单元
		 * 
		 * @param index
		 *            被选中单元索引
		 */
		void onCellSelected(int index);

		/**
		 * 返回单元边框宽度
		 * 
		 * @param scaler
		 *            系数
		 * @return 边框宽度
		 */
		float getBorderWidth(float scaler);

		/**
		 * Collage可编辑性变更
		 * 
		 * @param isEditting
		 *            是否被编辑过
		 */
		void onEditChanged(boolean isEditting);

		/**
		 * 单击界面隐藏/显示操作提示信息
		 * 
		 * @param isShow
		 *            是否显示区域
		 * @param rect
		 *            区域位置
		 */
		void onTap(boolean isShow, RectF rect);
	}

	/**
	 * Overlay 布局前景层类
	 * 
	 */
	class Overlay {
		/**
		 * Full-canvas decoration drawn above every cell, with its rectangle already in canvas
		 * coordinates.
		 */
		Bitmap bitmap = null;
		RectF rect = null;
	}

	private CollageCell[] cells = null;
	/**
	 * Frame bitmaps from the template, indexed like the cells.
	 */
	private Bitmap[] bitmaps = null;
	private CollageTemplate template = null;
	/**
	 * Cell under the latest touch event, or -1; recomputed on every handleTouch call, so it
	 * follows the finger.
	 */
	private int touchedIndex = -1;
	/**
	 * Cell where the current gesture started, fixed until ACTION_UP or ACTION_CANCEL.
	 */
	private int sourceIndex = -1;
	/**
	 * Collage area on the canvas after aspect fitting; also the outer bounds for highlight insets.
	 */
	private RectF regionRect = new RectF();
	private Paint backgroundPaint = null;
	/**
	 * Set by a long press or by moving into another cell; while true, single-finger moves do not
	 * pan and a release over another cell swaps.
	 */
	private boolean dragging = false;
	private Overlay[] overlays = null;
	private GestureDetector gestureDetector = null;
	private CollageListener listener = null;

	/**
	 * Highlight stroke widths by index: 0 means none, 1 to 3 come from the listener at factors
	 * 2.5, 5 and 7.5.
	 */
	private float[] highlightWidths = new float[4];

	private float borderWidth = 10.0f;
	/**
	 * Finger offset from the down point, used to place the drag preview.
	 */
	private PointF dragOffset = new PointF();
	
	public void setListener(CollageListener listener) {
		this.listener = listener;

		if (null != this.listener) {
			highlightWidths[0] = 0;
			for (int i = 1; i < 4; ++i)
				highlightWidths[i] = listener.getBorderWidth(i * 2.5f);
			borderWidth = listener.getBorderWidth(2.5f);
		}
	}

	/**
	 * 判断是否是当前模板
	 * 
	 * @param template
	 * @return boolean
	 */
	public boolean isCurrentTemplate(CollageTemplate template) {
		
		boolean result = true;
		try {
			// touch flag reset
			if (cells != null && touchedIndex != -1 && touchedIndex < cells.length) {
				cells[touchedIndex].endTouch(true);
			}
			touchedIndex = -1;
			sourceIndex = -1;
			
			// Templates match by path; a null argument, no current template or a null path lands
			// in a catch and counts as different.
			if (!template.getPath().equals(this.template.getPath())) {
				result = false;
			}
		} catch (NullPointerException npe) {
			result = false;
		} catch (Exception e) {
			result = false;
		}
		
		return result;
				
	}
	
	/**
	 * 取得当前选中单元的旋转角度
	 * 
	 * @return
	 */
	
	public int getActiveRotation() {
		try {
			// Returns 0 when no cell is touched or the index is out of range.
			return cells[touchedIndex].getRotation();
		} catch (Exception e) {
			return 0;
		}
	}

	public RectF getRegion() {
		return regionRect;
	}

	/** 设置Collage模板
	 * 
	 * @param template
	 *            模板
	 */
	public void setTemplate(CollageTemplate template) {
		this.template = template;

		int count = this.template.getCellCount();
		// Cells are rebuilt only when the count changes; each new cell at an old index takes that
		// cell's photo, zoom and rotation, and extra cells start empty.
		if (null == cells || (null != cells && cells.length != count)) {
			CollageCell[] temp = new CollageCell[count];
			for (int i = 0; i < count; i++) {
				temp[i] = new CollageCell();
				if (null != cells && i < cells.length) {
					temp[i].restoreState(cells[i].saveState());
				}
			}
			cells = temp;
		}
		gestureDetector = new GestureDetector(gestureListener);
	}

	/** 布局模板
	 * 
	 * @param rect
	 *            模板总区域
	 */
	public void layoutRegion(RectF rect) {
		// The template area is aspect ratio by 1, fitted centered into rect. Example: ratio 1.5
		// into a 1000x800 rect at the origin gives a 1000x666.67 area with top 66.67.
		float aspectRatio = (float) template.getAspectRatio();
		Matrix matrix = new Matrix();
		RectF sourceRect = new RectF(0, 0, aspectRatio, 1f);
		matrix.setRectToRect(sourceRect, rect, Matrix.ScaleToFit.CENTER);
		matrix.mapRect(sourceRect);
		Log.d("dev", "setRegion = " + sourceRect);

		regionRect.set(sourceRect);
		// Template rectangles are fractions of the area: x maps to left + x*width and y to top +
		// y*height, truncated to whole pixels.
		float factor1 = sourceRect.width();
		float factor2 = sourceRect.height();

		RectF[] cellRegions = this.template.getCells();
		// Frames load only while bitmaps is null; recycle2 resets it so the next layout reloads
		// them.
		if (null == bitmaps) {
			bitmaps = this.template.loadCovers();
		}

		// Overlays are built only while overlays is null; recycle2 resets it.
		if (null == overlays) {
			Map<String, RectF> fullCovers = this.template.getFullCovers();
			if (null != fullCovers) {
				overlays = new Overlay[fullCovers.size()];
				if (null != fullCovers) {
					int i = 0;
					for (String key : fullCovers.keySet()) {
						RectF temp = new RectF(fullCovers.get(key));
						temp.left = (int) (sourceRect.left + temp.left * factor1);
						temp.right = (int) (sourceRect.left + temp.right * factor1);
						temp.top = (int) (sourceRect.top + temp.top * factor2);
						temp.bottom = (int) (sourceRect.top + temp.bottom * factor2);

						overlays[i] = new Overlay();
						overlays[i].bitmap = this.template.loadFullCover(key);
						overlays[i].rect = temp;
						i++;
					}
				}
			}
		}

		if (null == cells || (null != cells && cellRegions.length != cells.length)) {
			CollageCell[] temp = new CollageCell[cellRegions.length];
			for (int i = 0; i < cellRegions.length; i++) {
				temp[i] = new CollageCell();
				
				if (null != cells && null != cells[i]) {
					temp[i].restoreState(cells[i].saveState());
				}
			}
			cells = temp;
		}

		RectF[] coverRects = template.getCoverRects();
		boolean isAutoCovers = template.isAutoCovers();
		for (int i = 0; i < cellRegions.length; i++) {
			RectF regionRect = new RectF(cellRegions[i]);
			regionRect.left = (int) (sourceRect.left + regionRect.left * factor1);
			regionRect.right = (int) (sourceRect.left + regionRect.right * factor1);
			regionRect.top = (int) (sourceRect.top + regionRect.top * factor2);
			regionRect.bottom = (int) (sourceRect.top + regionRect.bottom * factor2);
			// updateRegion rebuilds each matrix, so a relayout discards any pan or unsettled zoom.
			cells[i].updateRegion(regionRect);

			// With automatic covers the frame spans the cell region; otherwise each cell's cover
			// rect is mapped the same way as the region.
			if (isAutoCovers) {
				cells[i].setContentRect(regionRect);
			} else {
				RectF coverRect = new RectF(coverRects[i]);
				coverRect.left = (int) (sourceRect.left + coverRect.left * factor1);
				coverRect.right = (int) (sourceRect.left + coverRect.right * factor1);
				coverRect.top = (int) (sourceRect.top + coverRect.top * factor2);
				coverRect.bottom = (int) (sourceRect.top + coverRect.bottom * factor2);
				cells[i].setContentRect(coverRect);
			}

			if (null != bitmaps) {
				cells[i].setFrameBitmap(bitmaps[i]);
			}

			LogUtil.log("Collage", "cell %d, region=" + regionRect, i);
		}
	}

	/**
	 * 设置指定单元的图片
	 * 
	 * @param bitmap
	 * @param index
	 * @param reset
	 */
	public void setCellBitmap(Bitmap bitmap, int index, boolean reset) {
		cells[index].replaceBitmap(bitmap, reset);
	}

	/**
	 * 依次为所有单元设置图片
	 * 
	 * @param bitmaps
	 */
	public void setBitmaps(Bitmap[] bitmaps) {
		// Photos are assigned cyclically after resetting each cell's zoom and rotation: with 2
		// photos and 5 cells the cells get photos 0, 1, 0, 1, 0.
		if (bitmaps != null) {
			for (int i = 0; i < cells.length; i++) {
				cells[i].resetTransform();
				cells[i].setBitmap(bitmaps[i % bitmaps.length]);
			}
		}
	}

	/** 调用drawCollage(Canvas canvas, boolean isEditing)以完成Collage显示
	 * @param canvas
	 *            画布
	 */
	public void draw2(Canvas canvas) {
		drawCollage(canvas, false);
	}

	/** 绘制Collage
	 * @param canvas
	 *            画布
	 * @param isEditing
	 *            是否处于可编辑模式
	 */
	public void drawCollage(Canvas canvas, boolean isEditing) {
		
		// Order matters: photos, then frames and highlights, then overlays, then borders, then the
		// drag preview on top.
		if (cells != null) {
			if (backgroundPaint == null) {
				backgroundPaint = new Paint();
				backgroundPaint.setStyle(Paint.Style.FILL);
				backgroundPaint.setColor(Color.WHITE);
			}
			canvas.drawRect(regionRect, backgroundPaint);
			
			for (CollageCell cell : cells) {
				cell.drawBitmap(canvas);
				cell.drawFrame(canvas);
				// Every cell uses the same width, picked by highlightIndex; an index past the
				// array skips highlights.
				int index = highlightIndex;
				if (highlightWidths != null && highlightWidths.length > index)
					cell.drawHighlight(canvas, highlightWidths[index], regionRect);
			}

			// A missing overlay bitmap is caught and logged, skipping the remaining overlays.
			try {
				if (overlays != null && overlays.length > 0) {
					for (Overlay item : overlays) {
						canvas.drawBitmap(item.bitmap, null, item.rect, null);
					}
				}
			} catch (NullPointerException npe) {
				Log.d("dev", "Collage draw(Canvas, boolean) err=" + npe.toString());
			} catch (Exception e) {
			}

			// Borders are drawn only outside editing mode, and drawBorder shows them only for
			// selected cells.
			if (!isEditing) {
				CollageCell[] allCells = cells;
				int j = allCells.length;
				for (int i = 0; i < j; ++i) {
					CollageCell cell = allCells[i];
					cell.drawBorder(canvas, borderWidth);
				}
			}

			if (dragging && sourceIndex != -1) {
				cells[sourceIndex].drawDragPreview(canvas, dragOffset.x, dragOffset.y);
			}
		}
	}

	GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			
			try {
				// handleTouch sets touchedIndex before feeding the detector, so beginDrag targets
				// the cell under the finger.
				if (touchedIndex != -1 && cells != null) {
					cells[touchedIndex].beginDrag(e.getX(), e.getY());
					if (null != listener)
						listener.onTap(false, null);
				}
	
				// downPoint here is the layout's own field, read by ACTION_MOVE to compute
				// dragOffset.
				dragOffset.set(0, 0);
				downPoint.set(e.getX(), e.getY());
			} catch (Exception e2) {

			}
			
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			try {
				int pc1 = e1.getPointerCount();
				int pc2 = e2.getPointerCount();
				
				if (touchedIndex != -1 && cells != null) {
					// The detector's distances are previous minus current position, so they are
					// negated to move the photo with the finger.
					switch (pc2) {
					case 1:
						cells[touchedIndex].drag(-distanceX, -distanceY, dragging);
						break;
						
					// Two fingers zoom only when findCellAt puts both in the same cell.
					case 2:
						int ind1 = findCellAt(e2.getX(0), e2.getY(0));
						int ind2 = findCellAt(e2.getX(1), e2.getY(1));
						if (ind1 == ind2) {
							cells[touchedIndex].zoom(e2, dragging);
						}
						break;
					}
				}
				
				// Any scroll reports an edit, even when no cell is touched.
				if (listener != null) {
					listener.onTap(false, null);
					listener.onEditChanged(true);
				}
			} catch (Exception ex) {
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e) {

			dragging = true;
			if (null != listener) {
				listener.onLongPress2();
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			try {
				if (null != listener) {
					if (touchedIndex != -1 && cells != null) {
						// A tap toggles selection; the listener learns whether to show hints and
						// over which rect.
						boolean show = cells[touchedIndex].toggleSelected();

						listener.onTap(show, cells[touchedIndex].getRegion());
					} else {
						listener.onTap(false, null);
					}
				}
			} catch (Exception e2) {
			}
			
			return super.onSingleTapUp(e);
		}
	};

	/**
	 * Keeps the current cell while the point is still inside it, so a shared edge, which counts
	 * for both neighbours, resolves to the same cell; otherwise the first containing cell by
	 * index, or -1.
	 */
	private int findCellAt(float x, float y) {
		int ret = touchedIndex;
		if (ret == -1 || (ret != -1 && !cells[ret].contains(x, y))) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i].contains(x, y)) {
					return i;
				}
			}

			return -1;
		}

		return ret;
	}

	private PointF downPoint = new PointF();

	/** 响应画布Touch事件，支持拖动图片放大，以及两个图片之间的交换拖放
	 * @param event
	 *            触屏消息
	 * @return 当前选中图片索引
	 */
	public int handleTouch(MotionEvent event) {

		try {
			float x = event.getX(), y = event.getY();

			if (cells != null) {
				// Updated on every event, including moves, which is how the swap target is known
				// at release.
				touchedIndex = findCellAt(x, y);
				// sourceIndex records the cell where the gesture started and stays fixed until
				// ACTION_UP or ACTION_CANCEL clears it.
				if (touchedIndex != -1 && sourceIndex == -1) {
					sourceIndex = touchedIndex;
				}
			}

			if (null != listener) {
				// Reported on every event, including -1 when the finger is over no cell.
				listener.onCellSelected(touchedIndex);
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				break;

			case MotionEvent.ACTION_UP:
	
				// The released cell ends its touch and settles before any swap.
				if (touchedIndex != -1 && cells != null) {
					cells[touchedIndex].endTouch(dragging);
					cells[touchedIndex].settle(listener);
				}
	
				// Swapping exchanges photo, zoom and rotation through CellState; the listener gets
				// the target index first, then the source.
				if (dragging && sourceIndex != touchedIndex) {
					if (touchedIndex != -1 && sourceIndex != -1) {
						CollageCell.CellState state = cells[sourceIndex].saveState();
						cells[sourceIndex].restoreState(cells[touchedIndex].saveState());
						cells[touchedIndex].restoreState(state);
	
						if (null != listener) {
							listener.onCellSwapped(touchedIndex, sourceIndex);
							listener.onEditChanged(true);
						}
					}
				}
	
				dragging = false;
				sourceIndex = -1;
				break;
	
			// Cancel neither settles nor swaps; it only clears the drag state.
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				sourceIndex = -1;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
	
				break;
	
			case MotionEvent.ACTION_POINTER_UP:

				break;
	
			case MotionEvent.ACTION_MOVE: {
				dragOffset.set(x - downPoint.x, y - downPoint.y);
	
				// Keeps the cell under the finger selected during a drag so its border marks the
				// drop target.
				if (dragging && touchedIndex != -1 && cells != null) {
					cells[touchedIndex].select();
				}
				updateSwapTarget();
				break;
			}
			}

			// The detector runs after the layout's own handling, so its callbacks see the updated
			// touchedIndex and dragging.
			gestureDetector.onTouchEvent(event);

		} catch (Exception e) {
		}

		return touchedIndex;
	}

	private void updateSwapTarget() {
		// Once the finger leaves the starting cell, that cell settles and dragging turns on, so
		// moving a photo onto a neighbour becomes a swap even without a long press.
		if (sourceIndex != touchedIndex && sourceIndex != -1) {
			cells[sourceIndex].settle(listener);
			dragging = true;
		}
	}

	/**
	 * 设置选中图片的旋转角度
	 * 
	 * @param degree
	 *            角度
	 * @return 是否旋转成功
	 */
	public boolean rotateActiveCell(int degree) {
		return (touchedIndex != -1 ? cells[touchedIndex].rotate(degree) : false);
	}

	/**
	 * Index into highlightWidths; the default 1 uses the listener's width at factor 2.5.
	 */
	private int highlightIndex = 1;

	/**
	 * highlight cell's border index
	 * 
	 * @param index
	 */
	public void setHighlightIndex(int index) {
		highlightIndex = index;
	}

	
	
	/**
	 * Recycles frame and overlay bitmaps and nulls both arrays, so the next layoutRegion reloads
	 * them; cell photos are left alone.
	 */
	public void recycle2() {
		if (null != bitmaps && bitmaps.length > 0) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (null != bitmaps[i] && !bitmaps[i].isRecycled()) {
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			}
			bitmaps = null;
		}

		if (null != overlays && overlays.length > 0) {
			for (int i = 0; i < overlays.length; i++) {
				if (null != overlays[i].bitmap
						&& !overlays[i].bitmap.isRecycled()) {
					overlays[i].bitmap.recycle();
					overlays[i].bitmap = null;
				}
				overlays[i] = null;
			}
			overlays = null;
		}
	}

	public int getWidth() {
		return (int) regionRect.width();
	}

	public int getHeight() {
		return (int) regionRect.height();
	}

	public Rect getBoundsRect() {
		return new Rect((int)regionRect.left, (int)regionRect.top, (int) regionRect.right,
				(int) regionRect.bottom);
	}

	/**
	 * 结束当前触屏操作
	 */
	public void finishTouch() {
		try {
			// Ends the touch as if it were a long press, so the touched cell loses its selection.
			if (touchedIndex != -1 && cells != null) {
				cells[touchedIndex].endTouch(true);
			}

			if (listener != null) {
				listener.onTap(false, null);
			}
		} catch (Exception e) {
		}

	}
	
	
}
