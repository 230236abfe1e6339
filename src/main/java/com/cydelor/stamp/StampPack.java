/*
 * A stamp pack directory whose config.json names the pack and lists its stamps, each wrapped as a
 * FileStamp under the pack path. Members that need the list call loadConfig first, which parses
 * lazily and keeps the result until reload. An optional url file holds one line per stamp, matched
 * to stamps by position. Per-id day-of-month markers are kept in the default shared preferences.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StampPack extends SimpleStamp {

	protected ArrayList<FileStamp> stamps = null;
	private String cover;
	private String name = null;

	private String author;
	private String category;
	private int index;
	private List<String> urls = new ArrayList<String>();

	public StampPack(Context context, String path) {
		super(context, path);
	}

	protected synchronized void loadConfig() {
		// Only a non-empty list counts as loaded, so a missing or malformed config is read again
		// on the next call; after such a config the exception is swallowed and stamps stays empty.
		if (null != stamps && stamps.size() > 0)
			return;

		LogUtil.startTrace("loadConfig");
		String config = this.readTextFile("config.json");
		stamps = new ArrayList<FileStamp>();

		try {
			JSONObject json = new JSONObject(config);
			name = normalizeName(json.getString("name"));
			JSONArray names = json.getJSONArray("list");
			int count = names.length();
			for (int i = 0; i < count; i++) {
				String file = names.getString(i);
				// Entries are resolved relative to the pack path, so entry "a" in "stamps/emojis"
				// gives "stamps/emojis/a".
				FileStamp stamp = new FileStamp(context, path + "/" + file);
				stamps.add(stamp);
			}
		} catch (Exception e) {
		}
		LogUtil.endTrace("loadConfig");
	}

	private String normalizeName(String name) {
		return name;
	}

	public String getName() {
		loadConfig();
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<FileStamp> getStamps() {
		loadConfig();
		return stamps;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Clearing stamps first forces loadConfig to parse again; name keeps its old value if the new
	 * parse fails.
	 */
	public void reload() {
		stamps = null;
		loadConfig();
	}

	/**
	 * Falls back to reading thumb.png directly from disk when the inherited lookup throws or finds
	 * nothing.
	 */
	public Bitmap getThumbnail() {
		Bitmap thumb = null;

		try {
			thumb = super.getThumbnail();
		} catch (Exception e) {
			thumb = null;
		}

		if (null == thumb)
			thumb = loadThumbnail();

		return thumb;
	}

	private Bitmap loadThumbnail() {
		Bitmap bmp = null;

		String pathInLocal = path + "/thumb.png";
		FileInputStream is = null;

		try {
			is = new FileInputStream(pathInLocal);

			if (null != is) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				options.inDensity = 320;
				options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				bmp = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (Exception e) {

		} finally {
			CommonUtil.closeQuietly(is);
		}

		return bmp;
	}

	private String readTextFile(String file) {
		String content = null;
		String path = this.path + "/" + file;

		InputStreamReader reader = null;

		InputStream is = null;

		try {
			// Same lookup order as BaseStamp.openStream: disk for absolute paths, then assets, and
			// null when neither opens.
			if (path.startsWith("/")) {
				try {
					is = new FileInputStream(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			// fall back to the bundled assets
			if (null == is) {
				try {
					is = context.getAssets().open(path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (null == is)
				return null;

			reader = new InputStreamReader(is);

			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[512];

			while (true) {
				int read = reader.read(buffer);
				if (read <= 0)
					break;

				sb.append(buffer, 0, read);
			}

			content = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(reader);
			CommonUtil.closeQuietly(is);
		}

		return content;
	}

	public boolean hasNoContent() {
		loadConfig();

		File updated = new File(path + "/url");

		// A pack with no stamps still counts as having content once its url file exists.
		return (null == stamps || stamps.size() <= 0) && !updated.exists();
	}

	/**
	 * Stores the day of month per id and returns true on the first call after the stored day
	 * differs. For example, stored 14 and today 15 gives true and stores 15, while a second call
	 * that day gives false. An id of 0 is never due.
	 */
	public boolean shouldUpdateDetail(Context context, int id) {
		if (id == 0) {
			return false;
		}
		boolean needUpdate = false;
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		int today = Integer.valueOf(sdf.format(new Date(System.currentTimeMillis())));
		SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pf.edit();
		if (today != pf.getInt("stamp_detail_update_" + id, -1)) {
			editor.putInt("stamp_detail_update_" + id, today);
			needUpdate = true;
			editor.apply();
		}
		return needUpdate;
	}

	public String getUrlFor(FileStamp stamp) {
		loadConfig();
		loadUrls();
		String url = null;
		try {
			// indexOf matches by path through FileStamp.equals. A stamp not in the pack gives -1,
			// and an index past the url lines also throws; both cases end as null.
			url = urls.get(stamps.indexOf(stamp));
		} catch (Exception e) {
		}
		return url;
	}

	private void loadUrls() {
		// Reads the url file only while the list is still empty.
		if (!(null == urls || urls.size() <= 0))
			return;
		try {
			String file = path + "/url";
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				urls.add(line);
			}
		} catch (Exception e) {
		}
	}
}
