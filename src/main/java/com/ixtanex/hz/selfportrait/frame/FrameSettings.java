/*
 * Process-wide static state written by the frame list click handlers; resetSettings restores
 * defaults, with effectName becoming "default" rather than its initial null.
 */
package com.ixtanex.hz.selfportrait.frame;

public class FrameSettings {
	public static String effectName = null;
	public static boolean cropEnabled = false;
	public static int rotationDegrees = 0;
	public static boolean flipX = false;
	public static boolean flipY = false;

	public static void resetSettings() {
		effectName = "default";
		cropEnabled = false;
		rotationDegrees = 0;
		flipX = false;
		flipY = false;
	}
}
