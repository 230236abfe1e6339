/*
 * Plays a left-to-right wipe from one bitmap to another over 60 frames, with heart particles
 * drifting across the image. startAnimation advances a frame counter on a worker thread that
 * invalidates the view each step, and onDraw renders that frame. At the end the view hides itself,
 * notifies the listener and recycles both bitmaps.
 */
package com.melnetor.filter.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FilterAnimationView extends View {

	public interface AnimationEndListener {
		public void onAnimationEnd();
	}

	private Bitmap startBitmap;
	private Bitmap endBitmap;
	private int drawLeft = 0;
	private int drawTop = 0;
	private int drawRightInset = 0;
	private int drawBottomInset = 0;

	private int frame = 0;
	private boolean animating = false;

	private List<HeartParticle> particles = new ArrayList<HeartParticle>();

	public FilterAnimationView(Context context) {
		super(context);

		initParticles();
	}

	public FilterAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initParticles();
	}

	private void initParticles() {
		particles.addAll(ParticleFactory.createParticles(getResources()));
	}

	public void setBitmap(Bitmap start, Bitmap end) {
		startBitmap = start;
		endBitmap = end;

		// Insets come from the end bitmap's aspect and this view's current size, so the view
		// should already be laid out. A 900x1600 bitmap in a 1080x1600 view fits the height at 900
		// wide, leaving 90 pixels per side. A 1600x900 bitmap in a 1080x1920 view fits the width
		// at 607 high, leaving 656 above and below.
		int pH = endBitmap.getHeight();
		int pW = endBitmap.getWidth();
		int H = this.getHeight();
		int W = this.getWidth();

		if (pH > pW) {
			int fitWidth = pW * H / pH; // 按height适配的话得到的宽度
			this.drawLeft = (W - fitWidth) / 2;
			this.drawTop = 0;
			this.drawRightInset = this.drawLeft;
			this.drawBottomInset = 0;
		} else {
			int fitHeight = pH * W / pW;
			this.drawLeft = 0;
			this.drawTop = (H - fitHeight) / 2;
			this.drawRightInset = 0;
			this.drawBottomInset = this.drawTop;
		}

		postInvalidate();
	}

	public void startAnimation(final AnimationEndListener listener) {
		animating = true;
		frame = 0;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Sixty steps with a 15 ms sleep each take roughly 0.9 s.
				while ((frame < 60) && (startBitmap != null) && (endBitmap != null)) {
					frame++;
					
					postInvalidate();
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Posted so the visibility change and listener call run on the UI thread.
				post(new Runnable() {
					@Override
					public void run() {
						setVisibility(View.GONE);
						listener.onAnimationEnd();
						startBitmap.recycle();
						endBitmap.recycle();
					}
				});
			}
		});
		t.setName("FilterAnimationThread");
		t.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if( (startBitmap == null) || (endBitmap == null)){
			return;
		}
		
		if (frame == 0) {
			Rect src = new Rect(0, 0, startBitmap.getWidth(),
					startBitmap.getHeight());
			RectF dst = new RectF(drawLeft, drawTop, this.getWidth()
					- drawRightInset, this.getHeight() - drawBottomInset);
			canvas.drawBitmap(startBitmap, src, dst, new Paint());

		} else {
			float progress = 1f * frame / 60;

			// The wipe edge sits at frame/60 of the width in both source and destination. At frame
			// 30 this shows the end bitmap's left half and the start bitmap's right half.
			Rect leftImageSrc = new Rect(0, 0, endBitmap.getWidth() * frame / 60, endBitmap.getHeight());
			RectF leftImageDst = new RectF(
					drawLeft,
					drawTop,
					drawLeft + (getWidth() - drawLeft - drawRightInset) * frame / 60,
					getHeight() - drawBottomInset);
			canvas.drawBitmap(endBitmap, leftImageSrc, leftImageDst, new Paint());

			Rect rightImageSrc = new Rect(startBitmap.getWidth() * frame / 60,
					0, startBitmap.getWidth(), startBitmap.getHeight());
			RectF rightImageDst = new RectF(drawLeft
					+ (getWidth() - drawLeft - drawRightInset) * frame / 60, drawTop, getWidth()
					- drawRightInset, getHeight() - drawBottomInset);
			canvas.drawBitmap(startBitmap, rightImageSrc, rightImageDst,
					new Paint());

			Paint mPaint = new Paint();
			// Alpha ramps up to 0x7b over the first tenth of progress and back down over the last
			// tenth. Frame 3 (progress 0.05) gives about 61, and frame 60 gives 0.
			if (progress < 0.1f) {
				mPaint.setAlpha((int) (progress / 0.1 * 0x7b));
			} else if (progress > 0.9) {
				mPaint.setAlpha((int) ((1 - progress) / 0.1 * 0x7b));
			} else {
				mPaint.setAlpha(0x7b);
			}
			
			// Hides hearts whose positions fall outside the image, such as anchors at x -0.069 or
			// 1.04.
			canvas.clipRect(drawLeft, drawTop, getWidth() - drawRightInset, getHeight() - drawBottomInset);
			
			for (HeartParticle particle : particles) {
				PointF point = particle.getPosition(progress);
				Bitmap cacheBitmap = particle.getBitmap();
				canvas.drawBitmap(
						cacheBitmap, 
						drawLeft + (getWidth() - drawLeft - drawRightInset)
								* point.x,
						drawTop
								+ (getHeight() - drawTop - drawBottomInset)
								* point.y, mPaint);

			}
		}
	}
}
