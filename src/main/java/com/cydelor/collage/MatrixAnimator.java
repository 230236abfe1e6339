/*
 * Eases a Matrix from one value to another on a background thread by interpolating each of its
 * nine values. start copies both endpoints and spawns the thread; run reports every intermediate
 * matrix through onUpdate and the exact target through onEnd, then clears running. Callbacks run
 * on that thread and receive the same Matrix object each time.
 */
package com.cydelor.collage;

import android.graphics.Matrix;

public class MatrixAnimator implements Runnable {
	public interface MatrixListener {
		void onUpdate(Matrix matrix);
		void onEnd(Matrix matrix);
	}
	
	private Thread thread = null;
	private boolean running = false;
	private Matrix animMatrix = null;
	private MatrixListener listener = null;
	private float[] deltas = new float[9],
		startValues = new float[9],
		endValues = new float[9],
		tempValues = new float[9];
	
	public boolean isRunning() {
		return running;
	}
	
	public void start(Matrix from, Matrix to, MatrixListener l) {
		if (running)
			return;
		
		this.listener = l;
		running = true;
		animMatrix = new Matrix(from);
		
		from.getValues(startValues);
		to.getValues(endValues);
		
		for (int i = 0; i < 9; ++i) {
			deltas[i] = endValues[i] - startValues[i];
		}
		
		thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void run() {
		int step = 0;
		while (step < 20) {
			if (!running)
				return;
			
			step += 1;
			
			// Ease-out cubic over 20 steps 15 ms apart: step 1 gives t = 1 - 0.95^3 ≈ 0.14, step
			// 20 gives t = 1.
			double t = 1 - Math.pow(0.05 * (20 - step), 3);
			
			for (int i = 0; i < 9; ++i) {
				tempValues[i] = startValues[i] + (float)(deltas[i] * t);
			}
			
			animMatrix.setValues(tempValues);
			if (listener != null) 
				listener.onUpdate(animMatrix);
			
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) { return; }
		}
		
		animMatrix.setValues(endValues);
		if (listener != null) 
			listener.onEnd(animMatrix);
		
		running = false;
	}
}
