/*
 * Declares a path-and-paint pair type and eagerly creates one static instance holding a
 * placeholder field set to null.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Paint;
import android.graphics.Path;

public final class ShapeCache {

	public static class Placeholder {
	}
	
	public static class ShapeEntry {
		public Path path;
		public Paint paint;
	}
	
	private static ShapeCache instance = new ShapeCache();

	@SuppressWarnings("unused")
	private Placeholder cachedItem = null;
	
}
