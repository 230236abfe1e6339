/*
 * Base for folder materials. The constructor takes the folder path, with its last segment as the
 * name. The getters for name, default flag, shaders and param count call load first, which reads
 * config.json once through readText. Values the file leaves out keep what was there before, and
 * setInfo can set the name and category directly.
 */
package com.melnetor.assets;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A material (filter or frame) stored in its own folder, in assets or on disk. Its name is the
 * folder's name unless the folder's config.json gives one; config.json may also set the default
 * flag, the shaders and the shader params, e.g. {"name":"Rose","default":1,"vertex":"...",
 * "fragment":"...","params":[{"type":"float","name":"level","value":0.5}]}.
 */
public abstract class MaterialBase extends AssetImageLoader {
    /** The folder as given, the string that rebuilds the material. */
    protected String path = null;
    protected String dirPath = null;
    protected String parentPath = null;
    protected String fileName = null;
    public String name = null;
    protected String vertexShader = null;
    protected String fragmentShader = null;
    protected JSONArray params = null;
    private String category = null;
    private int defaultFlag = 0;
    private boolean loaded = false;

    public MaterialBase(Context context, String dir) {
        super(context, dir);
        if (dir != null) {
            path = dirPath = dir;
            // The last path segment: "filters/sun/aurora_1" gives "aurora_1". A path without a
            // slash gives the whole string, since lastIndexOf returns -1.
            name = dir.substring(dir.lastIndexOf('/') + 1);
        }
    }

    /**
     * Reads config.json once; a folder without it keeps the folder name.
     */
    protected void load() {
        if (loaded || dirPath == null) {
            return;
        }
        // Set before reading, so a missing or broken config.json is never read again on later
        // calls.
        loaded = true;
        String text = readText("config.json");
        if (text != null) {
            try {
                // Only this constructor can throw here, so on bad JSON every field keeps its
                // earlier value.
                JSONObject config = new JSONObject(text);
                // The fallback keeps the current name when the key is absent. A name set by
                // setInfo before the first getter call is still overwritten when config.json has
                // one.
                name = config.optString("name", name);
                defaultFlag = config.optInt("default", 0);
                vertexShader = config.optString("vertex", vertexShader);
                fragmentShader = config.optString("fragment", fragmentShader);
                // Null when the file has no params array; getParamCount turns that into 0.
                params = config.optJSONArray("params");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getName() {
        load();
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The folder's name, which stays when config.json renames the material; null without a folder.
     */
    public String getKey() {
        return dirPath == null ? null : dirPath.substring(dirPath.lastIndexOf('/') + 1);
    }

    public void setVertexShader(String shader) {
        vertexShader = shader;
    }

    public int getDefaultFlag() {
        load();
        return defaultFlag;
    }

    public String getVertexShader() {
        load();
        return vertexShader;
    }

    public String getFragmentShader() {
        load();
        return fragmentShader;
    }

    public int getParamCount() {
        load();
        return params == null ? 0 : params.length();
    }

    public JSONObject getParam(int index) {
        // Doesn't call load, so call getParamCount first to have params read. Valid indexes run
        // from 0 to getParamCount() - 1, and optJSONObject gives null out of range or for an entry
        // that is no object.
        return params.optJSONObject(index);
    }

    public void setInfo(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
