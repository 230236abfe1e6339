/*
 * Lazily builds a list of templates from the "list" array in this folder's config.json, with each
 * entry a subfolder of the folder path. getTemplates triggers the load and never returns null.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageTemplateList extends BufferedCollageResource {
	protected List<CollageTemplate> templates = null;

	public CollageTemplateList(Context context, String path) {
		super(context, path);
	}

	protected synchronized void loadConfig() {
		if (templates == null) {
			LogUtil.startTrace("loadConfig");
			String content = loadText("config.json");
			// If config.json can't be read, templates stays null and the load is retried on the
			// next call. A JSON error instead keeps the partial list and stops further retries.
			if (content != null) {
				templates = new ArrayList<CollageTemplate>();
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray jsonList = jsonObject.getJSONArray("list");
					int count = jsonList.length();
					for (int i = 0; i < count; i++) {
						String subPath = jsonList.getString(i);
						CollageTemplate tmpl = new CollageTemplate(context,
								path + "/" + subPath);
						templates.add(tmpl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtil.endTrace("loadConfig");
			}
		}
	}

	public List<CollageTemplate> getTemplates() {
		loadConfig();
		return templates == null ? new ArrayList<CollageTemplate>() : templates;
	}
}
