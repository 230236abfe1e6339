/*
 * Each constant carries a request id, a target package, an icon and a not-installed message. forId
 * turns an incoming id back into its constant by a linear scan over the constants.
 */
package com.cydelor.share.module;

import com.cydelor.share.R;

/**
 * The share sheet's targets: each with its request id, the app it shares to ("" shares through the
 * system's chooser), its icon and the message shown when that app isn't installed.
 */
public enum ShareItem {
	INSTAGRAM(0x10012, "com.instagram.android", R.drawable.share_web_ins_selector, R.string.instagram_notinstall_alert),
	FACEBOOK(0x10008, "com.facebook.katana", R.drawable.share_web_fb_selector, R.string.facebook_notinstall_alert),
	WHATSAPP(0x10015, "com.whatsapp", R.drawable.share_web_whatsapp_selector, R.string.whatsapp_notinstall_alert),
	MESSENGER(0x10013, "com.facebook.orca", R.drawable.share_web_messenger_selector, R.string.messenger_notinstall_alert),
	/**
	 * MORE has no message resource (0). ShareManager sends its empty package to the chooser before
	 * any install check, so it never asks for this text.
	 */
	MORE(0x10016, "", R.drawable.share_web_more_selector, 0);

	private final int id;
	private final String packageName;
	private final int icon;
	private final int notInstalledText;

	ShareItem(int id, String packageName, int icon, int notInstalledText) {
		this.id = id;
		this.packageName = packageName;
		this.icon = icon;
		this.notInstalledText = notInstalledText;
	}

	/** The targets in the order the sheet lists them. */
	public static ShareItem[] sortedValues() {
		// values() gives a new array in declaration order each call, so callers may change it
		// without touching the enum.
		return values();
	}

	/**
	 * An unknown id gives null, which ShareManager takes as nothing to share.
	 */
	public static ShareItem forId(int id) {
		for (ShareItem item : values()) {
			if (item.id == id)
				return item;
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getIcon() {
		return icon;
	}

	public int getNotInstalledText() {
		return notInstalledText;
	}
}
