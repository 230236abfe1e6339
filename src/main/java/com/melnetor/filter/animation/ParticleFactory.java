/*
 * On the first call, builds the ten heart particles for the filter animation, then returns that
 * same list to every caller. Particle i takes scales[i], curves[i] and the anchors at 2i and 2i+1
 * as start and end. The arrays must stay aligned: ten scales, ten curves, twenty anchors.
 */
package com.melnetor.filter.animation;

import android.animation.TypeEvaluator;
import android.content.res.Resources;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ParticleFactory {

	/**
	 * Heart size is proportional to scale, so 0.2 draws twice as large as 0.1.
	 */
	static private float[] scales = { 0.1f, 0.2f, 0.15f, 0.15f, 0.1f, 0.2f,
			0.1f, 0.1f, 0.15f, 0.2f };
	
	/**
	 * Points are given in the order start control, left control, pivot, right control, end
	 * control, as fractions of the image rectangle. The pivot's x is also the progress at which
	 * the path switches from the first segment to the second. Curve 0 switches at progress
	 * 0.5138889, where it passes exactly through (0.5138889, 0.2265625).
	 */
	private static TypeEvaluator[] curves = new TypeEvaluator[] {
		new BezierEvaluator(new PointF(0.19722222f, 0.1296875f),
				new PointF(0.25555557f, 0.21250000f),
				new PointF(0.5138889f, 0.22656250f), new PointF(0.73333335f,
						0.23906250f), new PointF(0.93611110f, 0.19218750f)),
		new BezierEvaluator(new PointF(0.13055556f, 0.28125f),
				new PointF(0.31944445f, 0.25937500f),
				new PointF(0.49027777f, 0.25546876f), new PointF(0.7083333f,
						0.25f), new PointF(0.87222224f, 0.2875f)),
		new BezierEvaluator(new PointF(0.12222222f, 0.37656250f),
				new PointF(0.3888889f, 0.3875f), new PointF(0.6388889f,
						0.38281250f), new PointF(0.7722222f, 0.37812500f),
				new PointF(0.99166670f, 0.36250000f)),
		new BezierEvaluator(new PointF(0.00000000f, 0.42968750f), new PointF(
				0.65000000f, 0.42968750f),
				new PointF(0.65000000f, 0.42968750f), new PointF(0.65000000f,
						0.42968750f), new PointF(1.04166660f, 0.42968750f)),
		new BezierEvaluator(new PointF(0.047222223f, 0.49218750f), new PointF(
				0.28055555f, 0.47968750f), new PointF(0.54166670f, 0.44218750f),
				new PointF(0.70000000f, 0.41875000f), new PointF(0.97222220f,
						0.38125000f)),
		new BezierEvaluator(new PointF(0.14722222f, 0.56562500f), new PointF(
				0.50000000f, 0.56093750f), new PointF(0.66805553f, 0.55234370f),
				new PointF(0.84722220f, 0.54843750f), new PointF(0.98333335f,
						0.51093750f)),
		new BezierEvaluator(new PointF(0.11666667f, 0.64843750f), new PointF(
				0.48888890f, 0.74843750f), new PointF(0.67083335f, 0.75000000f),
				new PointF(0.86388886f, 0.75156250f), new PointF(0.99444443f,
						0.70625000f)),
		new BezierEvaluator(new PointF(0.17777778f, 0.64375000f), new PointF(
				0.28055555f, 0.60f), new PointF(0.54166670f, 0.53515625f),
				new PointF(0.7250000f, 0.49218750f), new PointF(0.93333334f,
						0.59843750f)),
		new BezierEvaluator(new PointF(0.11111111f, 0.73437500f), new PointF(
				0.35277778f, 0.66718750f), new PointF(0.63194440f, 0.63125000f),
				new PointF(0.82222223f, 0.60937500f), new PointF(0.93333334f,
						0.61718750f)),
		new BezierEvaluator(new PointF(0.119444445f, 0.82343750f), new PointF(
				0.40000000f, 0.80156250f), new PointF(0.525f, 0.81875f),
				new PointF(0.69722223f, 0.83281250f), new PointF(0.95833330f,
						0.88281250f)) };

	/**
	 * Later calls ignore their Resources argument and return these same particle objects.
	 */
	private static List<HeartParticle> particleCache;

	/**
	 * Anchors lie on or beyond the image edges, at x -0.069, 0 or 1.04, so hearts enter and leave
	 * at the sides. Anchors 6 and 7 share y 0.4296875 with every point of curve 3, so that heart
	 * moves along a horizontal line.
	 */
	private static PointF[] anchorPoints = new PointF[]{
		new PointF(-0.06944445f, 0.14062500f), new PointF(1.04166660f, 0.18515626f), 
		new PointF(0.00000000f, 0.31250000f), new PointF(1.04166660f, 0.29453126f), 
		new PointF(-0.06944445f, 0.34531250f), new PointF(1.04166660f, 0.34531250f), 
		new PointF(0.00000000f, 0.42968750f), new PointF(1.04166660f, 0.42968750f), 
		new PointF(-0.06944445f, 0.49765626f), new PointF(1.04166660f, 0.37421876f), 
		new PointF(0.00000000f, 0.55234370f), new PointF(1.04166660f, 0.50078124f), 
		new PointF(0.00000000f, 0.59062500f), new PointF(1.04166660f, 0.68750000f), 
		new PointF(-0.06944445f, 0.66484374f), new PointF(1.04166660f, 0.59531250f), 
		new PointF(-0.06944445f, 0.73593750f), new PointF(1.04166660f, 0.61953130f), 
		new PointF(0.00000000f, 0.83437500f), new PointF(1.04166660f, 0.89453125f), 
	};

	public static List<HeartParticle> createParticles(Resources resoures) {
		if (particleCache == null) {
			particleCache = new ArrayList<HeartParticle>();

			for (int i = 0; i < scales.length; i++) {
				particleCache.add(new HeartParticle(resoures, scales[i],
						curves[i], anchorPoints[i * 2], anchorPoints[i * 2 + 1]));
			}
		}

		return particleCache;
	}
}
