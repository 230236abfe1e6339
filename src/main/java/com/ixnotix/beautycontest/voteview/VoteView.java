/*
 * FrontPhotoItem holds the cards and draws them. This view feeds it photos from a ring over the
 * list, passes it scroll distances from a GestureDetector, and after release drives the snap-back
 * frame by frame. The item reports swipes through a listener that records liked before forwarding.
 * It wakes the view with message 100 when a background load ends. Nothing is drawn and no touch is
 * taken until setPhotos has run and the view has a size.
 */
package com.ixnotix.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixnotix.beautycontest.voteview.photo.FrontPhotoItem;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The vote card stack. The front photo follows a horizontal drag; let go past a fifth of the width
 * it leaves the screen, to the left to pass and to the right to like, and the photos behind move
 * up. The photos go round.
 */
public class VoteView extends View {

	/**
	 * The translucent strip drawn along the top edge of each card.
	 */
	public static Bitmap stripBitmap = Bitmap.createBitmap(new int[] {Color.WHITE}, 1, 1, Bitmap.Config.ARGB_8888);
	/**
	 * Loads the photos behind the front card.
	 */
	public static final Executor BackgroundExecutor = Executors.newSingleThreadExecutor();

	public interface SwipeListener {
		void onSwipeLeft();
		void onSwipeRight();
		void onSwap();
	}

	/**
	 * Message 100: a photo behind the front card has loaded.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any other message is ignored.
			if (msg.what == 100) invalidate();
		}
	};
	private final FrontPhotoItem front;
	private final GestureDetector detector;
	private SwipeListener swipeListener;
	private List<Uri> photos;
	/**
	 * Never reset except in setPhotos. It keeps counting up, and nextPhoto takes it modulo the
	 * list size.
	 */
	private int nextIndex;
	private boolean measured;
	/**
	 * Whether the card that left was liked: a like brings the next card forward as its thumbnail.
	 */
	private boolean liked;

	/**
	 * Steps the released card back to centre or off the screen; once off, the next one comes forward.
	 */
	private final Runnable snapBack = new Runnable() {
		@Override
		public void run() {
			front.snapBack();
			if (front.isOutOfBounds()) front.swap(nextPhoto(), liked);
			invalidate();
			// Reposts itself every 16ms, about 60 frames a second, until the card is centred
			// again. The swap happens on the frame where the card leaves the bounds.
			if (!front.isCentered()) postDelayed(this, 16);
		}
	};

	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		front = new FrontPhotoItem(context, handler);
		front.setSwipeListener(new SwipeListener() {
			@Override
			public void onSwipeLeft() {
				// Set before the outer listener is told, so liked is ready when snapBack swaps.
				liked = false;
				if (swipeListener != null) swipeListener.onSwipeLeft();
			}
			@Override
			public void onSwipeRight() {
				liked = true;
				if (swipeListener != null) swipeListener.onSwipeRight();
			}
			@Override
			public void onSwap() {
				if (swipeListener != null) swipeListener.onSwap();
			}
		});
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				front.onScroll(e1, e2, distanceX, distanceY);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Shows the photos (file uris) as cards, the first one in front.
	 */
	public void setPhotos(List<Uri> uris) {
		photos = uris;
		nextIndex = 0;
		// Front and the two cards behind use indexes 0, 1 and 2, leaving nextIndex at 3. With two
		// photos the third card is photo 0 again, and an empty list throws ArithmeticException
		// from the modulo.
		front.load(nextPhoto(), nextPhoto(), nextPhoto());
		measured = false;
		// A view that is already laid out gets no new onSizeChanged for the same size, so it is
		// called here to measure the new cards.
		if (getWidth() > 0 && getHeight() > 0) onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}

	public void setSwipeListener(SwipeListener listener) {
		swipeListener = listener;
	}

	private Uri nextPhoto() {
		return photos.get(nextIndex++ % photos.size());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Before setPhotos there is nothing to measure, so measured stays false.
		if (photos != null && w > 0 && h > 0) {
			front.measure(w, h);
			measured = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (measured) front.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false until measured lets the touch go to the views beneath.
		if (!measured) return false;
		detector.onTouchEvent(event);
		int action = event.getActionMasked();
		// On release or cancel, snapBack returns the card to centre or carries it off.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) post(snapBack);
		return true;
	}
}
