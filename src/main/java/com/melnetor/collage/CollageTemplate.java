package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collage template read lazily from the config.json in its folder. Every getter that calls
 * loadConfig parses the file the first time, so fields stay at their defaults until then.
 */
public class CollageTemplate extends BufferedCollageResource {
	private double aspectRatio = 0.0;
	private RectF[] cells = null;
	private String[] covers = null;
	private EmojiTemplate emojiResources = null;
	private String[] selectedEmojis = null;

	public int fbShareLocked = 0;
	private static boolean fbShareLockDisabled = false;

	public CollageTemplate(Context context, String path) {
		super(context, path);
	}

	// Used by CollageManager to disable fbShareLocked permanently
	static void disableFbShareLock() {
		fbShareLockDisabled = true;
	}

	/**
	 * Return the aspect ratio of the whole collage
	 */
	public double getAspectRatio() {
		loadConfig();
		return aspectRatio;
	}

	/**
	 * Return the aspect ratio of the specified cell
	 */
	public double getCellAspectRatio(int index) {
		loadConfig();
		// Returns -1 for an index out of range or when there are no cells. A cell with zero height
		// gives infinity or NaN.
		return (cells == null || index < 0 || index >= cells.length) ? -1 : (cells[index].width() / cells[index].height());
	}

	/**
	 * Return the number of cells in the collage
	 */
	public int getCellCount() {
		loadConfig();
		return cells == null ? -1 : cells.length;
	}

	/**
	 * Return the positions of cells, with horizontal coordinates scaled by the aspect ratio
	 */
	public RectF[] getCells() {
		loadConfig();
		return cells;
	}

	/**
	 * Get whether there are cover files
	 * 
	 * @return true if there are cover files, otherwise false
	 */
	public boolean hasCovers() {
		loadConfig();
		return covers != null;
	}

	/**
	 * Load all cover images of the collage
	 * 
	 * @return A bitmap array containing all cover images, or null if there are no covers
	 */
	public Bitmap[] loadCovers() {
		loadConfig();
		Bitmap[] bitmaps = covers == null ? null : new Bitmap[covers.length];
		if (covers == null) {
			return bitmaps;
		}
		for (int i = 0; i < covers.length; i++) {
			for (int j = 0; j < i; j++) {
				// Two cells with the same cover file share one Bitmap instance, so only the first
				// occurrence is decoded.
				if (covers[i].equals(covers[j])) {
					bitmaps[i] = bitmaps[j];
				}
			}
			if (bitmaps[i] == null) {
				bitmaps[i] = loadCover(i);
			}
		}
		return bitmaps;
	}

	/**
	 * Load the specified cover image of the collage
	 * 
	 * @return the cover image, or null if there is none
	 */
	public Bitmap loadCover(int index) {
		loadConfig();
		// An empty cover name means that cell has no cover. Cover paths are relative to the
		// template folder.
		return covers == null || covers[index].isEmpty() ? null : loadSampledBitmap(path + "/" + covers[index]);
	}

	/**
	 * Load the specified cell image of the collage
	 * 
	 * @return the cell image
	 */
	public Bitmap loadCell(int index) {
		return loadBitmap("cell" + index + ".png");
	}

	/**
	 * Load the specified selected emoji image of the collage, selecting emojis first if needed
	 * 
	 * @return the emoji image, or null if the collage has no emoji
	 */
	public Bitmap loadEmoji(int index) {
		loadConfig();

		Bitmap bitmap;
		if (emojiResources == null) {
			bitmap = null;
		} else {
			// Emojis are picked once and kept, so repeated calls for different cells draw from the
			// same selection.
			if (selectedEmojis == null) {
				selectEmojis();
			}
			bitmap = loadSampledBitmap(selectedEmojis[index]);
		}
		return bitmap;
	}

	/**
	 * Get the selected emojis of the collage
	 * 
	 * @return the selected emojis of the collage
	 */
	public String[] getSelectedEmojis() {
		loadConfig();
		return selectedEmojis;
	}

	/**
	 * Randomly pick one emoji per cell from the resources
	 */
	public void selectEmojis() {
		loadConfig();
		if (emojiResources != null) {
			// Picks one distinct emoji per cell. This needs at least as many emojis as cells, or
			// pickRandomEmojis never finishes.
			selectedEmojis = emojiResources.pickRandomEmojis(getCellCount());
		}
	}

	/**
	 * Get whether the collage is locked for facebook share
	 * 
	 * @return true if the collage is locked for facebook share, otherwise false
	 */
	public boolean isFbShareLocked() {
		loadConfig();
		return fbShareLocked != 0;
	}
	
	/**
	 * Returns the field as is, without loading the config first.
	 */
	public int getFbShareLocked() {
		return fbShareLocked;
	}

	private synchronized void loadConfig() {
		// The null cells field is the "not loaded yet" flag. If parsing fails before cells is
		// assigned, the next call tries again; if it fails after, the fields stay partly filled.
		if (path != null && cells == null) {
			String content = loadText("config.json");
			if (content != null) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					aspectRatio = jsonObject.getDouble("aspect_ratio");
					JSONArray jaCells = jsonObject.getJSONArray("cells");
					int count = jaCells.length();
					cells = new RectF[count];
					for (int i = 0; i < count; i++) {
						JSONArray jaCell = jaCells.getJSONArray(i);
						cells[i] = new RectF();
						// Horizontal edges are multiplied by the aspect ratio so cells share one
						// unit scale. With aspect_ratio 0.75, a config left of 0.5 becomes 0.375.
						cells[i].left = (float) (jaCell.getDouble(0) * aspectRatio);
						cells[i].top = (float) (jaCell.getDouble(1));
						cells[i].right = (float) (jaCell.getDouble(2) * aspectRatio);
						cells[i].bottom = (float) (jaCell.getDouble(3));
					}

					if (jsonObject.has("covers")) {
						JSONArray jaCovers = jsonObject.getJSONArray("covers");
						// Covers are sized by the cell count, not by the covers array. A shorter
						// covers array throws here, after cells is already set, so the load is not
						// retried.
						covers = new String[count];
						for (int i = 0; i < count; i++) {
							covers[i] = jaCovers.getString(i);
						}
					}

					// Check whether the collage have emoji
					if (jsonObject.has("emoji") && jsonObject.getBoolean("emoji")) {
						emojiResources = new EmojiTemplate(context);
					}

					// Check whether fb share lock is enabled
					if (jsonObject.has("fb_share_lock") && !fbShareLockDisabled) {
						// Only a true flag sets the lock, and a false one leaves the current
						// value. Once disableFbShareLock has run, templates loaded later never
						// lock.
						fbShareLocked = !jsonObject.getBoolean("fb_share_lock") ? fbShareLocked : 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
