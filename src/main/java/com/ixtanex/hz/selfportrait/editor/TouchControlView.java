/*
 * Hosts the touch_view layout and turns touches into tap, press and horizontal swipe callbacks
 * through a GestureDetector. onTouchEvent screens each move first. A steep vertical move shorter
 * than 100 pixels is refused before it reaches the detector. A longer one starts a drag, tracked
 * in raw coordinates until the finger lifts.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;

public class TouchControlView extends FrameLayout implements
		GestureDetector.OnGestureListener {

	public interface TouchListener {
		
		/**
		 * 单击事件
		 */
		void onTap();
		
		/**
		 * 按下的事件
		 */
		void onPress();
		
		/**
		 * 滑动事件
		 * @param direction 滑动方向，1 或 -1
		 */
		void onSwipe(int direction);
	}
	
	private static final int [] EMPTY_STATES = new int[0]; 
	
	protected GestureDetector gestureDetector = null;
	private TouchListener listener = null;
	private int mode = 2;
	private boolean resetPending = false;
	private boolean locked = false;
	
	
	public TouchControlView(Context context) {
		super(context);
		
		init();
	}

	public TouchControlView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		gestureDetector = new GestureDetector(getContext(), this);

		//把出世的制定id的布局文件，并将其添加到当前布局中
		inflate(getContext(), R.layout.touch_view, this);
	}

	public void setTouchControlListener(TouchListener listener) {
		this.listener = listener;
	}


	/**
	 * Last recorded raw position; -1 means no gesture has been recorded since the last ACTION_UP.
	 */
	float lastX = -1;
	float lastY = -1;
    float downY = 0;
    boolean dragging = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// dx and dy measure from the last recorded point, which moves only on down and during a
		// drag. Before any down both stay 0, the quotient is NaN, and the gradient test fails.
		float dy = 0,dx = 0;
		DisplayMetrics dm = new DisplayMetrics();
		if((lastX != -1) && (lastY != -1)){
			dy = lastY - event.getRawY();
			dx = lastX - event.getRawX();
		}
		float gradient = Math.abs(dy/dx);
		float dm2 = dx / dm.xdpi * 2.54f;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getRawY();
			lastX = event.getRawX();			
			break;

		case MotionEvent.ACTION_MOVE:
			
			// Example: down at y=500, then a near-vertical move to y=440 gives dy=60 with a
			// gradient above 2, so the event is refused. A move to y=390 gives dy=110, which
			// starts the drag, and later moves are measured step by step.
			if(gradient>2 || dragging){
				if(dragging == true
						|| Math.abs(dy)>=100 
						){
					if(dragging==false){
						// start drag
					}
					lastY = event.getRawY();
					lastX = event.getRawX();
					dragging = true;
				}else{

					// Keeps this move from the detector and reports it as not consumed.
					return false;
				}
			}
			
			break;

		case MotionEvent.ACTION_UP:
			lastX = -1;
			lastY = -1;
			dragging = false;
			break;
		}

		// Every event not refused above goes to the detector, and its result is what the view
		// reports.
		return gestureDetector.onTouchEvent(event);
	}

	/* @non-Javadoc(non-Javadoc) (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent) */ 
	@Override
	public boolean onDown(MotionEvent arg0) {
		if (null != listener) {
			listener.onPress();
		}
		
		// Returning true makes the detector report the down as consumed, so this view keeps
		// receiving the rest of the gesture.
		return true;
	}

	/* @non-Javadoc(non-Javadoc) (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, 
	 * 		android.view.MotionEvent, float, float) */ 
	@Override
	public boolean onFling(MotionEvent from, MotionEvent to, float velocityX,
			float velocityY) {
		if (null == listener) return false;
		
		// Only a mostly horizontal fling faster than 100 pixels per second counts. A right fling
		// reports -1 and a left one 1, and the signs swap when CommonUtil.isSwipeReversed() is
		// true.
		if (Math.abs(velocityX) > Math.abs(velocityY)) { /** 只有X轴方向速度超过阈值下才处理 */
			if (velocityX > 100) { // right fling
				listener.onSwipe(CommonUtil.isSwipeReversed() ? 1 : -1);
			} else if (velocityX < -100) { // left fling.
				listener.onSwipe(CommonUtil.isSwipeReversed() ? -1 : 1);
			}
		}
		
		return true;
	}

	/* @non-Javadoc(non-Javadoc) (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent) */ 
	@Override
	public void onLongPress(MotionEvent arg0) {		
	}

	/* @non-Javadoc(non-Javadoc) (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, 
	 * 		android.view.MotionEvent, float, float) */
	@Override
	public boolean onScroll(MotionEvent from, MotionEvent to, float distanceX,
			float distanceY) {
		// Consumes scrolls without acting on them.
		return true;
	}

	/* @non-Javadoc(non-Javadoc) (non-Javadoc) 
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent) */
	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	/* @non-Javadoc(non-Javadoc) (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent) */
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		if (null != listener) {
			listener.onTap();
		}
		
		return true;
	}
}
