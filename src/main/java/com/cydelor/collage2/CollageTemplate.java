/*
 * Loads a collage layout from config.json in its folder the first time a layout getter is called,
 * then serves cell rectangles, cover image names and rectangles, full-cover rectangles and the
 * aspect ratio from that cached parse. Cover bitmaps are decoded on demand from the same folder
 * through decodeSampled, so they also pass through the codec inherited from BufferedResource. A
 * template under an absolute path counts as unavailable once its files are deleted, and
 * getRelativePath strips the downloaded-collage prefix.
 */
package com.cydelor.collage2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageTemplate extends BufferedResource {

    private double aspectRatio = 0.0;
    /**
     * Null until a parse gets as far as reading the cells; parseConfig uses this to decide whether
     * to read config.json again.
     */
    private RectF[] cells = null;
    private String[] covers = null;
    /**
     * One per cell; copies of the cells unless config.json supplies "coversrect".
     */
    private RectF[] coverRects = null;
    private EmojiSource emojiSource = null;
    private String[] coverKeys = null;
    /**
     * Maps a cover image name to its rectangle; stays null when "covers_full" is absent or empty.
     */
    private Map<String, RectF> fullCovers = null;
    /**
     * Stays true when cover rectangles are copied from the cells and becomes false when
     * "coversrect" supplies them; this getter does not parse, so it reports true until some other
     * getter has triggered the parse.
     */
    private boolean autoCovers = true;

    public CollageTemplate(final Context context,String path) {
        super(context, path);
    }

    public double getAspectRatio() {
        parseConfig();
        return this.aspectRatio;
    }

    public int getCellCount() {
        parseConfig();
        // -1 means no cells were parsed, e.g. when config.json is missing, which callers can tell
        // apart from an empty "cells" array giving 0.
        return this.cells == null ? -1 : this.cells.length;
    }

    public RectF[] getCells() {
        parseConfig();
        return this.cells;
    }

    public RectF[] getCoverRects() {
        parseConfig();
        return coverRects;
    }

    public Map<String, RectF> getFullCovers() {
        parseConfig();
        return fullCovers;
    }

    public boolean hasCovers() {
        parseConfig();
        return this.covers != null;
    }

    public boolean isAutoCovers() {
        return autoCovers;
    }

    /**
     * Does not call parseConfig, so it returns null unless a getter has already parsed the config
     * and found "covers".
     */
    public Bitmap[] loadCovers() {
        Bitmap[] bitmaps = null;
        if (this.covers != null) {
            bitmaps = new Bitmap[this.covers.length];
            for (int i = 0; i < this.covers.length; i++) {
                // Reuses an earlier bitmap when two cells name the same file; covers
                // ["a.png","b.png","a.png"] decodes a.png once and shares it at index 2.
                for (int x = 0; x < i; x++) {
                    if (this.covers[i].equals(this.covers[x])) {
                        bitmaps[i] = bitmaps[x];
                    }
                }
                if (bitmaps[i] == null) {
                    bitmaps[i] = loadCover(i);
                }
            }
        }
        return bitmaps;
    }

    public Bitmap loadCover(int index) {
        parseConfig();
        Bitmap bmp = null;
        // An empty name leaves that cell without a cover; an index outside the covers array
        // throws.
        if (covers != null && !covers[index].isEmpty()) {
            bmp = decodeSampled(this.path + "/" + this.covers[index]);
        }
        return bmp;
    }

    public Bitmap loadFullCover(String key) {
        parseConfig();
        Bitmap bmp = null;
        // The key is decoded as a file name in the template folder and is not checked against the
        // map's keys.
        if (fullCovers != null && !TextUtils.isEmpty(key)) {
            bmp = decodeSampled(this.path + "/" + key);
        }
        return bmp;
    }

    private synchronized void parseConfig() {
        // Synchronized and guarded by cells, so concurrent getters parse only once; when
        // config.json cannot be read, cells stays null and the next getter tries again.
        if (this.path != null && this.cells == null) {
            final String text = readText("config.json");
            if (text != null) {
                try {
                    final JSONObject config = new JSONObject(text);
                    // getDouble and getJSONArray throw when a key is missing, which ends the parse
                    // and leaves whatever was set before that point.
                    this.aspectRatio = config.getDouble("aspect_ratio");
                    final JSONArray cellArray = config.getJSONArray("cells");
                    final int length = cellArray.length();
                    this.cells = new RectF[length];
                    this.coverRects = new RectF[length];
                    autoCovers = true;

                    for (int i = 0; i < length; i++) {
                        final JSONArray pos = cellArray.getJSONArray(i);
                        this.cells[i] = new RectF();
                        // Each cell is an array [left, top, right, bottom] read as doubles and
                        // narrowed to float.
                        this.cells[i].left = (float) pos.getDouble(0);
                        this.cells[i].top = (float) pos.getDouble(1);
                        this.cells[i].right = (float) pos.getDouble(2);
                        this.cells[i].bottom = (float) pos.getDouble(3);

                        this.coverRects[i] = new RectF();
                        // set copies the values, so later "coversrect" edits change only the cover
                        // rectangle and not the cell.
                        this.coverRects[i].set(this.cells[i].left, this.cells[i].top, this.cells[i].right, this.cells[i].bottom);
                    }

                    if (config.has("covers")) {
                        final JSONArray coverList = config.getJSONArray("covers");
                        // Sized by the cells, so "covers" needs at least as many entries as
                        // "cells"; a shorter array throws JSONException after the cells are
                        // already stored.
                        this.covers = new String[length];
                        for (int x = 0; x < length; x++) {
                            this.covers[x] = coverList.getString(x);
                        }
                    }

                    if (config.has("coversrect")) {
                        final JSONArray coverRectList = config.getJSONArray("coversrect");
                        for (int i = 0; i < length; i++) {
                            final JSONArray pos = coverRectList.getJSONArray(i);
                            this.coverRects[i].left = (float) pos.getDouble(0);
                            this.coverRects[i].top = (float) pos.getDouble(1);
                            this.coverRects[i].right = (float) pos.getDouble(2);
                            this.coverRects[i].bottom = (float) pos.getDouble(3);
                        }
                        // Reached only when every "coversrect" entry parsed, one per cell.
                        autoCovers = false;
                    }

                    if (config.has("covers_full")) {
                        final JSONObject fullCoverMap = config.getJSONObject("covers_full");
                        if (fullCoverMap.length() > 0) {
                            this.fullCovers = new HashMap<>();
                            Iterator<String> it = fullCoverMap.keys();
                            if (it != null) {
                                while (it.hasNext()) {
                                    String key = it.next();
                                    JSONObject rect = fullCoverMap.getJSONObject(key);
                                    float left = (float) rect.getDouble("left");
                                    float top = (float) rect.getDouble("top");
                                    float right = (float) rect.getDouble("right");
                                    float bottom = (float) rect.getDouble("bottom");
                                    this.fullCovers.put(key, new RectF(left, top, right, bottom));
                                }
                            }
                        }
                    }

                    if (config.has("emoji") && config.getBoolean("emoji")) {
                        // Created only when the config has a true "emoji" flag.
                        this.emojiSource = new EmojiSource(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isBundled() {
        return false;
    }

    public boolean isUnavailable() {
        // Asset-relative paths always count as available; an absolute path is unavailable only
        // when neither the folder nor its thumb.png exists.
        return this.path == null
                || (this.path.startsWith("/")
                && !new File(this.path).exists()
                && !new File(this.path+"/thumb.png").exists()
            );
    }

    public String getRelativePath() {
        // A path ending in "/new_collage_list/f_4_2" under the files directory gives "f_4_2";
        // asset paths come back unchanged.
        String prefix = this.context.getFilesDir().getAbsolutePath() + "/new_collage_list/";
        if (this.path.startsWith(prefix)) {
            return this.path.substring(prefix.length());
        } else {
            return this.path;
        }
    }

}
