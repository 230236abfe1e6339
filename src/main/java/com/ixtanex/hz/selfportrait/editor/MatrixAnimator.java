/*
 * Animates a Matrix from its current values to another matrix's values over 20 steps about 15 ms
 * apart on a new thread, easing out cubically. It then writes the exact end values. A call to
 * animate while a run is in progress is ignored.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Matrix;

public class MatrixAnimator implements Runnable {

	private Thread thread = null;
	private boolean running = false;
	private Matrix target = null;
	private MatrixUpdateListener l;
	private float[] delta = new float[9];
	private float[] m1Valuese = new float[9];
	private float[] m2Values = new float[9];
	private float[] values = new float[9];
	
	public interface MatrixUpdateListener {
		/**
		 * matrix被更改时被调用。
		 * @param newValue 新的值。
		 */
		void onMatrixUpdated(Matrix newValue);
	}

	public boolean isRunning() {
		return running;
	}
	
	public void animate(Matrix target, Matrix newValue, MatrixUpdateListener l) {
		if (running) {
			return;
		}
		
		this.l = l;
		running = true;
		this.target = target;
		
		// 创建普通的Matrix值得数组并填充它的内容。
		target.getValues(m1Valuese);
		newValue.getValues(m2Values);
		
		// 计算匹配元素的变化值
		for (int i = 0; i < 9; i++) {
			delta[i] = m2Values[i] - m1Valuese[i];
		}
		
		thread = new Thread(this);
		thread.start();
	}
	
	
	/**
	 * Invokes the animator.
	 */
	public void run() {	
		for (int steps = 1; steps <= 20; steps ++) {
			if (!running) {
				return;
			}
			// Step 1 gives 1 - 0.95³ ≈ 0.143, step 10 gives 1 - 0.5³ = 0.875 and step 20 gives 1,
			// so most of the change happens early.
			double v = 1.0f - Math.pow((0.05 * (20 - steps)), 3);
			
			// 创建Matrix的值
			for (int i = 0; i < 9; i++) {
				values[i] = m1Valuese[i] + ((float)(delta[i] * v));
			}
			
			// 更新目标Matrix的值
			target.setValues(values);
			
			// The listener is called on the animation thread, not on the thread that called
			// animate.
			if (null != l) {
				l.onMatrixUpdated(target);
			}
			
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		}
		
		// Writing the target's exact values removes any float rounding left by the interpolated
		// steps.
		target.setValues(m2Values);
		if (null != l) {
			l.onMatrixUpdated(target);
		}
				
		running = false;
	}

}
