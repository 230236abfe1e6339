/*
 * Builds the list of collage templates for a requested cell count. getTemplates clears the cached
 * list and refills it through loadTemplates, either from a fixed set of asset paths when size is 1
 * or from the names in config_new.json. It then appends downloaded templates found in the files
 * directory's new_collage_list folder and drops any template whose files are gone. Because the
 * loader extends BufferedResource, config_new.json is read through the codec. Static helpers
 * check, delete and parse the names of downloaded templates.
 */
package com.cydelor.collage2;

import android.content.Context;
import android.util.Log;

import com.melnetor.util.LogUtil;
import com.cydelor.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageListLoader extends BufferedResource {

    /**
     * Shared list reused across calls; getTemplates clears and refills this same object, so a
     * caller holding the returned list sees it change on the next call.
     */
    protected List<CollageTemplate> templates = null;
    /**
     * Asset paths used only when size is 1; they are added without any cell-count filtering.
     */
    private String[] presets = new String[]{
            "collage/c_2_1",
            "collage/c_4_2",
            "collage/c_5_1",
            "collage/c_8_3",
            "collage/c_9_2",
            "collage/f_2_2",
            "collage/f_3_3",
            "collage/f_4_2",
            "collage/f_5_4",
            "collage/f_6_5",
            "collage/f_7_5",
            "collage/f_8_5",
            "collage/f_9_1",
    };

    public CollageListLoader(Context context,String path) {
        super(context, path);
    }

    protected synchronized void loadTemplates(int size ) {
        // Rebuilds only when the list is missing or holds at most one entry; getTemplates clears
        // it first, so every call from there reloads.
        if (this.templates == null || this.templates.size() <= 1) {
            templates = new ArrayList<CollageTemplate>();
            if ( size == 1 ) {
                for (String p : this.presets) {
                    CollageTemplate tmp = new CollageTemplate(this.context, p);
                    this.templates.add(tmp);
                }
            } else {
                LogUtil.startTimer("loadConfig");
                final String text = readText("config_new.json");
                if (text != null) {
                    try {
                        final JSONObject config = new JSONObject(text);
                        final JSONArray list = config.getJSONArray("list");
                        int len = list.length();
                        for (int i = 0; i < len; i++) {
                            final String name = list.getString(i);
                            // Starts true so that names without a readable count fall back to the
                            // template's own config check below.
                            boolean isFilterByCellCount = true;
                            try {
                                int cellCount = parseCellCount( name );
                                // Example with size 4: "f_4_2" matches and skips the config check,
                                // "c_8_3" is skipped, and a name parsing to 0 falls through to the
                                // config check.
                                if ( cellCount != size) {
                                    if ( cellCount != 0 ) {
                                        continue;
                                    }
                                } else {
                                    isFilterByCellCount = false;
                                }
                            } catch ( Exception e ) {
                            }
                            CollageTemplate template = null;
                            template = new CollageTemplate(this.context, this.path + "/" + name);
                            // For names whose count could not be parsed, the template's
                            // config.json decides; getCellCount returns -1 when no cells were
                            // parsed, so such templates are left out.
                            if ( !isFilterByCellCount || template.getCellCount() == size ) {   // 去除拼图列表中部分不支持的模版
                                this.templates.add(template);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.stopTimer("loadConfig");
                }
            }
        }
    }

    /**
     * 获取拼图模板列表
     */
    public List<CollageTemplate> getTemplates(int size ) {
        // Clearing first keeps entries from a previous call with a different size out of the new
        // result.
        if(templates != null)
        {
            templates.clear();
        }
        if (this.templates == null || this.templates.size() < 1) {
            loadTemplates(size );
        }
        // Downloaded templates are appended after the bundled ones; for size 1 the scan returns
        // null and nothing is added.
        List<CollageTemplate> downloadedTemplates = scanDownloaded( this.context, "/new_collage_list/", size );
        if ( downloadedTemplates != null && downloadedTemplates.size() > 0 ) {
            if ( templates != null ) {
                templates.addAll( downloadedTemplates );
            } else {
                templates = downloadedTemplates;
            }
        }
        // Collected first and removed afterwards, because removing from the list inside the
        // for-each over it would throw ConcurrentModificationException.
        List<CollageTemplate> unavailableTemplates = new LinkedList<>();
        for (CollageTemplate template : templates) {
            if (template.isUnavailable()) {
                unavailableTemplates.add(template);
            }
        }
        templates.removeAll(unavailableTemplates);
        return this.templates;
    }

    /**
     * Returns null when size is 1, when the folder does not exist, or on an exception, and an
     * empty list when the folder exists but holds no matching names.
     */
    private static List<CollageTemplate> scanDownloaded(Context context, String path, int size ) {
        if ( size == 1 )
            return null;
        List<CollageTemplate> templates = null;
        try {
            List<CollageTemplate> list = new ArrayList<CollageTemplate>();
            context.getFilesDir();
            File dir = new File(context.getFilesDir().getAbsolutePath() + path);
            if (dir == null || !dir.exists()) {

            } else {
                String str = dir.getAbsolutePath();
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (String fileName : children) {
                        // Only names that parse to exactly the requested count are kept;
                        // unparsable names give 0 and are skipped unless size is 0.
                        int cellCount  = parseCellCount( fileName );
                        if ( cellCount != size ) {
                            continue;
                        }
                        Log.d("CollageDebug", "download  str=" + str +"/"+ fileName);
                        list.add(new CollageTemplate(context, (str + "/" + fileName)));
                    }
                }
                templates = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templates;
    }


    /**
     * True when a file or folder with this name exists in the downloaded-collage folder.
     */
    public static boolean hasDownloaded (Context context, String name) {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/new_collage_list/" + name);
        if( file != null && file.exists()) {
           return true;
        } else {
            return false;
        }
    }

    public static void deleteDownloaded (Context context, String name){
        FileUtils.deleteRecursively(context.getFilesDir().getAbsolutePath() + "/new_collage_list/" + name);
    }

    /**
     * Returns the number after the first underscore for names starting with "f_" or "c_", e.g. 5
     * for "f_5_4"; any other prefix, a missing or non-numeric second part, or a null name gives 0
     * through the catches.
     */
    public static int parseCellCount( String name ) {
        try {
            if ( name.startsWith("f_") || name.startsWith("c_") ) {
                String fileInfo[] = name.split("_");
                return Integer.valueOf(fileInfo[1]);
            }
        } catch (NumberFormatException e) {

        }catch (Exception e) {

        }
        return 0;
    }
}
