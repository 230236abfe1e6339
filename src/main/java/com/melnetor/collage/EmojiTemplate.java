/*
 * Reads the emoji file list from collage/emojis/config.json once, then hands out random, distinct
 * emoji paths, one per requested slot.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.LogUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiTemplate extends BufferedCollageResource {
	private String[] emojiPaths = null;
	
	public EmojiTemplate(Context context) {
		super(context, "collage/emojis");
	}
	
	private synchronized void loadEmojis() {
		if (emojiPaths == null) {
			LogUtil.startTrace("loadConfig");
			String content = loadText("config.json");
			try {
				JSONObject jsonObject = new JSONObject(content);
				JSONArray jsonList = jsonObject.getJSONArray("list");
				int count = jsonList.length();
				emojiPaths = new String[count];
				for (int i = 0; i < count; i++) {
					String subPath = jsonList.getString(i);
					emojiPaths[i] = path + "/" + subPath;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.endTrace("loadConfig");
		}
	}
	
	public String[] pickRandomEmojis(int count) {
		loadEmojis();
		String[] pickedEmojis = new String[count];
		// Seeded from the clock, so two calls in the same millisecond produce the same picks.
		Random rand = new Random(System.currentTimeMillis());
		// The loop ends only after count distinct paths are found, so count must not exceed the
		// number of listed emojis.
		for (int i = 0; i < count;) {
			// nextFloat lies in [0,1), so the index ranges over 0 to length-1.
			int index = (int) (rand.nextFloat() * (emojiPaths.length));
			String path = emojiPaths[index];
			boolean flag = false;
			// Picks fill from the front, so the first null marks the end of the picks so far; a
			// repeat is discarded and drawn again.
			for (String picked : pickedEmojis) {
				if (picked == null) {
					break;
				} else if (path.equals(picked)) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				pickedEmojis[i++] = path;
			}
		}
		return pickedEmojis;
	}
}
