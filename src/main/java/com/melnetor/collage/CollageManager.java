/*
 * Keeps one shared, lazily filled list of collage templates. getCollages fills it first from a
 * list of paths saved in app-private storage. If that gives nothing, it uses the "list" array in
 * collage/config.json instead. It inserts the 16_9_1_1 template at position 2 when there are more
 * than two entries, and it drops templates whose files are missing. saveCollages writes the
 * current order back as one path per line, and resetCollages turns the share lock off globally and
 * on loaded templates before notifying weakly held listeners.
 */
package com.melnetor.collage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageManager extends BufferedCollageResource {
	/**
	 * Created on the first getInstance call; the context passed then is kept, and context
	 * arguments on later calls are ignored.
	 */
	private static CollageManager instance = null;
	private List<CollageTemplate> collages = null;
	/**
	 * Listeners are held weakly so registering does not keep them alive; cleared entries stay in
	 * the list and are skipped on reset.
	 */
	private List<WeakReference<ResetListener>> listeners = new LinkedList<WeakReference<ResetListener>>();

	public static CollageManager getInstance(Context context) {
		if (instance == null) {
			instance = new CollageManager(context);
		}
		return instance;
	}

	private CollageManager(Context context) {
		super(context, "collage");
	}

	private synchronized void loadCollagesFromConfig() {
		// Runs only when nothing is loaded yet. The list is replaced before parsing, so a JSON
		// error leaves it holding the templates added before the failure.
		if (collages == null || collages.size() == 0) {
			LogUtil.startTrace("loadConfig");
			String content = loadText("config.json");
			collages = new ArrayList<CollageTemplate>();
			try {
				JSONObject jsonObject = new JSONObject(content);
				JSONArray jsonList = jsonObject.getJSONArray("list");
				int count = jsonList.length();
				for (int i = 0; i < count; i++) {
					String subPath = jsonList.getString(i);
					// Entries are relative to this resource's "collage" folder, e.g. "a" becomes
					// "collage/a".
					CollageTemplate tmpl = new CollageTemplate(context, path + "/" + subPath);
					collages.add(tmpl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.endTrace("loadConfig");
		}
	}

	public List<CollageTemplate> getCollages() {
		if (collages == null || collages.size() == 0) {
			// The saved file takes priority. An unreadable file gives null and an empty file gives
			// an empty list, and both fall through to the config.
			collages = readCollageList(context, "collage_list");
		}
		if (collages == null || collages.size() < 1) {
			loadCollagesFromConfig();
		}
		try {
			// Only applies with three or more templates. equals compares paths, so a custom
			// template already restored from the saved file is not inserted twice.
			if (collages != null && collages.size() > 2) {
				CollageTemplate mCustomTemplate = new CollageTemplate(context, "collage/16_9_1_1");
				if (!collages.contains(mCustomTemplate))
					collages.add(2, mCustomTemplate);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		List<CollageTemplate> toBeRemoved = new LinkedList<CollageTemplate>();
		for (CollageTemplate tmpl : collages) {
			if (tmpl.isMissing()) {
				toBeRemoved.add(tmpl);
			}
		}
		// Missing templates are pruned from the shared list itself, so the next saveCollages no
		// longer writes them.
		collages.removeAll(toBeRemoved);

		return collages;
	}
	
	public int getCollageIndex(CollageTemplate tmpl) {
		// A template not in the list maps to 0, the same as the first entry.
		return Math.max(collages.indexOf(tmpl), 0);
	}

	public void saveCollages() {
		writeCollageList(context, collages, "collage_list");
	}
	
	public void addListener(ResetListener listener) {
		listeners.add(new WeakReference<ResetListener>(listener));
	}

	public void resetCollages() {
		CollageTemplate.disableFbShareLock();
		if (collages != null) {
			for (CollageTemplate tmpl : collages) {
				// Only templates already built are unlocked here; templates that load their config
				// later skip the lock because of the global flag set above.
				if (tmpl != null && tmpl.fbShareLocked == 1) {
					tmpl.fbShareLocked = 0;
				}
			}
			for (WeakReference<ResetListener> lis : listeners) {
				if (lis != null && lis.get() != null) {
					lis.get().onReset();
				}
			}
		}
	}

	private static List<CollageTemplate> readCollageList(Context context, String filename) {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			fis = context.openFileInput(filename);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			String line = null;
			List<CollageTemplate> templates = new ArrayList<CollageTemplate>();
			// Each line is one template path; reading stops at end of file or at the first empty
			// line.
			while ((line = br.readLine()) != null && !line.isEmpty()) {
				// Saved paths are remapped: the folder segment gets its dot-prefixed hidden form,
				// and an external-storage prefix is swapped for the app's files directory, e.g.
				// <external>/x becomes <filesDir>/x.
				String newStrKey = line.replace("/CandySelfie/", "/.CandySelfie/");
				String newStr3rd = newStrKey.replace(Environment.getExternalStorageDirectory()
						.getAbsolutePath(), context.getFilesDir().getAbsolutePath());
				Log.d("initCollageResourceList", "loadCollagesFromFile" + newStr3rd);
				templates.add(new CollageTemplate(context, newStr3rd));
			}
			return templates;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(br);
			CommonUtil.closeQuietly(isr);
			CommonUtil.closeQuietly(fis);
		}
		// Any failure, including a missing file, yields null rather than a partial list.
		return null;
	}

	private static void writeCollageList(Context context, List<CollageTemplate> collages,
			String filename) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fos);
			// Writes one path per line in list order, which matches what readCollageList parses; a
			// write error is only printed and can leave the file partly written.
			for (CollageTemplate template : collages) {
				osw.write(template.getPath());
				osw.write('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeQuietly(osw);
			CommonUtil.closeQuietly(fos);
		}
	}
	
	public interface ResetListener {
		public void onReset();
	}
}
