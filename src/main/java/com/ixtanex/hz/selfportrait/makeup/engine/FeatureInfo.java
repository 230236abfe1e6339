/*
 * Parameter holder that MakeupEngine keys by type and asks whether it is active. For deblemish,
 * setArea records spots using the intensity at the time of the call as the radius.
 * RemoveLastblemishArea takes back the most recent spot and does nothing when there is none.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one retouch effect for the makeup engine. Types: 1 deblemish, 2 whiten,
 * 3 soften, 4 slim, 5 enlarge eyes, 6 skin colour, 7 eye bag, 8 dark circle, 9 eye brighten,
 * 11 freckle.
 */
public class FeatureInfo {
	public final int type;
	public int intensity = 0;

	/** Deblemish spots as x, y and radius in bitmap pixels, in the order they were added. */
	private final List<int[]> areas = new ArrayList<int[]>();
	private int foundationType = 0;
	private int skinColor = 0;
	private int skinColorIndex = 0;

	public FeatureInfo(int type) {
		this.type = type;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public int GetIntensity() {
		return intensity;
	}

	public int GetDeblemishNum() {
		return areas.size();
	}

	/**
	 * Adds a spot at the given bitmap pixel with the current intensity as its radius. A spot whose
	 * centre lies in one already added is refused: that place is mended already.
	 */
	public boolean setArea(int x, int y) {
		for (int[] area : areas) {
			int dx = x - area[0];
			int dy = y - area[1];
			// Squared distance against squared radius, with no square root. Example: with a spot
			// at (100, 100) of radius 20, a tap at (110, 110) gives 200 ≤ 400 and is refused; one
			// at (120, 115) gives 625 and is added.
			if (dx * dx + dy * dy <= area[2] * area[2])
				return false;
		}
		// The radius is fixed now, so changing the intensity later leaves the spots already added
		// as they are.
		areas.add(new int[] { x, y, intensity });
		return true;
	}

	public void RemoveLastblemishArea() {
		if (!areas.isEmpty())
			areas.remove(areas.size() - 1);
	}

	public void SetSkinFoundationType(int type) {
		foundationType = type;
	}

	public void setSkinColor(int color, int index) {
		skinColor = color;
		skinColorIndex = index;
	}

	/** Whether the effect changes the picture at all. */
	boolean isActive() {
		// Deblemish counts as active by its spots alone, whatever its intensity; every other type
		// counts as active only with a positive intensity.
		return type == 1 ? !areas.isEmpty() : intensity > 0;
	}
}
