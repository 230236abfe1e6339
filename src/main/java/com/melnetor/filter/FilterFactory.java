/*
 * Builds and caches the GL filters and the filter catalog. Five built-in shader filters are
 * created lazily from inline GLSL. The user-facing list is assembled from categories, which come
 * from SharedPreferences, then from a private file, then from a fixed set of asset folders; each
 * category's filters are flattened into one list in category order. Favorites are read the same
 * way and pruned to entries present in the filter list, and list changes are written back as a
 * count plus indexed path keys. All state is static, and setContext must run before any method
 * that builds items or touches preferences.
 */
package com.melnetor.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melnetor.analytics.StatManager;
import com.melnetor.util.CommonUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FilterFactory {
    // Cached filters
    public static FilterItem plainFilter = null;
    /**
     * Each cached filter is built at most once by its getter and then shared by every caller; no
     * method in this class resets them.
     */
    public static FilterItem yuvFilter = null;
    public static FilterItem matrixFilter = null;
    public static FilterItem adjustFilter = null;
    public static FilterItem overlayFilter = null;

    /**
     * Used to build every FilterItem and FilterCategory and to open the preferences; while it is
     * null the preference readers return null and category saves are skipped.
     */
    private static Context appContext = null;

    static boolean loaded = false;

    private static FilterCategory[] categories = null;
    private static FilterCategory defaultCategory = null;
    private static FilterCategory flowerCategory = null;
    private static FilterCategory sexCategory = null;
    private static FilterCategory smileCategory = null;
    private static FilterCategory sunCategory = null;
    private static FilterCategory particleCategory = null;
    private static FilterCategory originCategory = null;
    private static FilterCategory filmCategory = null;
    private static FilterCategory timeCategory = null;
    private static FilterCategory multiExpoCategory = null;
    private static FilterCategory reserveCategory = null;

    /**
     * filterList is the concatenation of the filters of categoryList's entries, and favoriteList
     * is pruned so it stays a subset of filterList.
     */
    private static List<FilterCategory> categoryList;
    private static List<FilterItem> filterList = null;
    private static List<FilterItem> favoriteList = null;
    /**
     * Opened lazily under the name FilterFactory by the preference readers and saveCategoryFile;
     * saveFilterFile uses it without opening it, so one of those must have run first.
     */
    private static SharedPreferences prefs;

    private static String[] filterNames = {"milktea", "fall", "latte", "tint", "believe", "verdant", "sundae", "fancy", "eden",
            "stray", "starry", "dew", "neon", "Utopia", "Graffiti"};

    /**
     * Must be called before any getter or list method, since those pass appContext straight into
     * new FilterItem and FilterCategory objects.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Passthrough: the vertex shader copies position and texture coordinate unchanged, and the
     * fragment shader outputs the sampled texel as is.
     */
    public static FilterItem getPlainFilter() {
        if (plainFilter == null) {
            plainFilter = new FilterItem(appContext,
                    "attribute "
                            + "vec4 aPosition;"
                            + "attribute "
                            + "vec2 aTextureCoord;"
                            + "varying "
                            + "vec2 vTextureCoord;"
                            + "void main() {"
                            + "    gl_Position = aPosition;"
                            + "    vTextureCoord = aTextureCoord;"
                            + "}",

                    "precision mediump float;" +
                            "varying vec2 vTextureCoord;" +
                            "uniform sampler2D texture;" +
                            "\tvoid main() {" +
                            "    vec4 color = texture2D(texture, vTextureCoord);" +
                            "  gl_FragColor = color;" +
                            "}");
        }

        return plainFilter;
    }

    /**
     * Converts a frame held as a luma texture sTexY and a chroma texture sTexVU to RGB. It reads V
     * from the first component and U from the fourth component of the chroma texel, and applies
     * the 1.402, 0.34414/0.71414 and 1.772 coefficients around a chroma center of 0.5. Example:
     * Y=0.5 with U=V=0.5 gives gray (0.5, 0.5, 0.5); raising V to 0.6 adds 0.1402 to red and
     * subtracts about 0.0714 from green. Alpha is forced to 1.
     */
    public static FilterItem getYuvFilter() {
        if (yuvFilter == null) {
            yuvFilter = new FilterItem(appContext,
                    "attribute "
                            + "vec4 aPosition;"
                            + "attribute "
                            + "vec2 aTextureCoord;"
                            + "varying "
                            + "vec2 vTextureCoord;"
                            + "void main() {"
                            + "    gl_Position = aPosition;"
                            + "    vTextureCoord = aTextureCoord;"
                            + "}",

                    "varying mediump vec2 vTextureCoord;" +
                            "uniform sampler2D sTexY;" +
                            "uniform sampler2D sTexVU;" +
                            "void main()" +
                            "{" +
                            "\tmediump vec4 vecY = texture2D(sTexY, vTextureCoord);" +
                            "\tmediump vec4 vecVU = texture2D(sTexVU, vTextureCoord);" +
                            "\tmediump float Y = vecY[0];" +
                            "\tmediump float V = vecVU[0];" +
                            "\tmediump float U = vecVU[3];" +
                            "\tgl_FragColor[0] = Y + 1.402*(V-0.5);" +
                            "\tgl_FragColor[1] = Y - 0.34414*(U-0.5) - 0.71414*(V-0.5);" +
                            "\tgl_FragColor[2] = Y + 1.772*(U-0.5);" +
                            "\tgl_FragColor[3] = 1.0;" +
                            "}");
        }

        return yuvFilter;
    }

    /**
     * Uses the same fragment stage as the plain filter. The vertex shader transforms each
     * position's (x, y, 1) by the 3x3 uniform uMVPMatrix, keeps z and sets w to 1, so the quad can
     * be scaled, rotated or moved in 2D. FilterProgram.setMatrix supplies that uniform.
     */
    public static FilterItem getMatrixFilter() {
        if (matrixFilter == null) {
            matrixFilter = new FilterItem(appContext,
                    "uniform mat3 uMVPMatrix;" +
                            "attribute "
                            + "vec4 aPosition;"
                            + "attribute "
                            + "vec2 aTextureCoord;"
                            + "varying "
                            + "vec2 vTextureCoord;"
                            + "void main() {"
                            + "    gl_Position = vec4((vec3(aPosition.xy, 1.0)*uMVPMatrix).xy, aPosition.z, 1.0);"
                            + "    vTextureCoord = aTextureCoord;"
                            + "}",

                    "precision mediump float;" +
                            "varying vec2 vTextureCoord;" +
                            "uniform sampler2D texture;" +
                            "\tvoid main() {" +
                            "    vec4 color = texture2D(texture, vTextureCoord);" +
                            "  gl_FragColor = color;" +
                            "}");
        }
        return matrixFilter;
    }

    /**
     * Loads its definition from the asset folder filters/default/adjust, then replaces only the
     * vertex shader with the passthrough one.
     */
    public static FilterItem getAdjustFilter() {
        if (null == adjustFilter) {
            adjustFilter = new FilterItem(appContext, "filters/default/adjust");
            adjustFilter.setVertexShader("attribute "
                    + "vec4 aPosition;"
                    + "attribute "
                    + "vec2 aTextureCoord;"
                    + "varying "
                    + "vec2 vTextureCoord;"
                    + "void main() {"
                    + "    gl_Position = aPosition;"
                    + "    vTextureCoord = aTextureCoord;"
                    + "}");
        }
        return adjustFilter;
    }

    /**
     * Blends a YUV overlay frame onto the main texture. getOverlay converts texY/texVU to RGB with
     * the same formula as the YUV filter, and main adds half of that to the base color while
     * keeping the base alpha. Example: a base red of 0.4 plus an overlay red of 0.6 gives 0.4 +
     * 0.3 = 0.7.
     */
    public static FilterItem getOverlayFilter() {
        if (null == overlayFilter) {
            overlayFilter = new FilterItem(appContext,
		            "attribute "
			                + "vec4 aPosition;"
			                + "attribute "
			                + "vec2 aTextureCoord;"
			                + "varying "
			                + "vec2 vTextureCoord;"
			                + "void main() {"
			                + "    gl_Position = aPosition;"
			                + "    vTextureCoord = aTextureCoord;"
			                + "}",

		            "precision mediump float;\n" +
				            " varying highp vec2 vTextureCoord;\n" +
				            " uniform sampler2D texture;\n" +
				            " uniform sampler2D texY;\n" +
				            " uniform sampler2D texVU;\n" +
				            " \n" +
				            " vec3 getOverlay() {\n" +
				            " \tvec4 vecY = texture2D(texY, vTextureCoord);\n" +
				            " \tvec4 vecVU = texture2D(texVU, vTextureCoord);\n" +
				            " \tfloat Y = vecY[0];\n" +
				            " \tfloat V = vecVU[0];\n" +
				            " \tfloat U = vecVU[3];\n" +
				            " \tvec3 overlay;\n" +
				            " \toverlay[0] = Y + 1.402*(V-0.5);\n" +
				            "\toverlay[1] = Y - 0.34414*(U-0.5) - 0.71414*(V-0.5);\n" +
				            "\toverlay[2] = Y + 1.772*(U-0.5);\n" +
				            "\treturn overlay;\n" +
				            " }\n" +
				            " \n" +
				            " void main() {\n" +
				            "  vec4 color   = texture2D( texture, vTextureCoord );\n" +
				            "  vec3 overlay = getOverlay();\n" +
				            "  gl_FragColor = vec4( color.xyz + overlay*0.5 , color.w );\n" +
				            "}");
        }
        return overlayFilter;
    }

    public static void markLoaded() {
        loaded = true;
    }

    /**
     * Rebuilds only when the list is null or empty, so a non-empty list is returned untouched. The
     * analytics event is sent on every call, and any exception from it is swallowed so it cannot
     * reach the caller.
     */
    public static List<FilterItem> getFilterList() {
        if (filterList == null || (filterList != null && filterList.size() == 0)) {
            // Set to a fresh empty list before loadCategories runs, so that method's
            // reconciliation loop sees no filters and only loads categories here.
            filterList = new ArrayList<FilterItem>();

            loadCategories();//读文件，读sharedPreference

            // loadCategories can end with an empty list, for example when the category file exists
            // but is empty. In that case the built-in asset categories are used and written back.
            if (categoryList == null || (categoryList != null && categoryList.size() == 0)) {
                if(categoryList==null){
                    categoryList = new ArrayList<FilterCategory>();
                }

                FilterCategory[] tmp = getCategories();
                if (tmp != null) {

                    for (int i = 0; i < tmp.length; i++) {
                        if (tmp[i] != null) {
                            categoryList.add(tmp[i]);
                        }
                    }
                    saveCategoryFile(appContext, categoryList, "category_list");
                }
            }
            // Flattens in category order, so a filter's index follows its category's position in
            // categoryList; a category whose getFilters() is null contributes nothing.
            Iterator<FilterCategory> iterator = categoryList.iterator();
            while (iterator.hasNext()) {
                FilterCategory tmp = iterator.next();
                if (tmp.getFilters() != null) {
                    filterList.addAll(tmp.getFilters());
                }
            }
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("filters_sum", String.valueOf(filterList.size()));
            StatManager.logEventWithParams(appContext, "res_manager_event", params);
        } catch (Exception e){

        }

        return filterList;
    }

    /**
     * Favorites come from preferences, then from the private file favorite_filter_list, and
     * otherwise start as an empty list. The list is cached, but pruning runs on every call.
     */
    public static List<FilterItem> getFavoriteFilters() {
        if (favoriteList == null) {
            favoriteList = readFavoriteFilters();
        }
        if (favoriteList == null) {
            favoriteList = readFilterFile(appContext, "favorite_filter_list");
        }
        if (favoriteList == null) {
            favoriteList = new ArrayList<FilterItem>();
        }
        // Collects favorites that are no longer in filterList (matched through FilterItem.equals)
        // and removes them afterwards, because removing inside the for-each loop would throw
        // ConcurrentModificationException. filterList must already be built by getFilterList.
        List<FilterItem> blanks = new LinkedList<FilterItem>();
        for (FilterItem item : favoriteList) {
            if (!filterList.contains(item)) {
                blanks.add(item);
            }
        }
        favoriteList.removeAll(blanks);
        return favoriteList;
    }


    /**
     * Loads categories from preferences, then from the private file category_list, then from the
     * built-in asset folders, and saves the last source back. If filterList is already built, it
     * then adds a category for each filter whose category segment has none.
     */
    public static List<FilterCategory> loadCategories() {
        categoryList = readCategoryPrefs();
        if (categoryList == null) {
            categoryList = readCategoryFile(appContext, "category_list");
        }
        if (categoryList == null) {
            categoryList = new ArrayList<FilterCategory>();
            FilterCategory[] tmp = getCategories();
            if (tmp != null && categoryList != null) {

                for (int i = 0; i < tmp.length; i++) {
                    if (tmp[i] != null) {
                        categoryList.add(tmp[i]);
                    }
                }
                saveCategoryFile(appContext, categoryList, "category_list");
            }
        }

        if (filterList == null) {
            return categoryList;
        }
        /** 检查每个category是否都有关联, 如果没有关联, 修正categorlist **/
        boolean modified = false;
        String category;
        String filter;
        for (int i = 0; i < filterList.size(); i++) {
            category = filterList.get(i).getPath();
            // The category key is the second '/' segment of a path. For the filter path
            // filters/sun/warm, filter becomes sun and is compared with segment 1 of each category
            // path, such as filters/sun. Every path must contain at least one '/', or index 1 does
            // not exist.
            filter = category.split("/")[1];
            boolean found = false;

            for (int j = 0; j < categoryList.size(); j++) {
                String categ = categoryList.get(j).getPath();
                String comp = categ.split("/")[1];
                if (filter.equals(comp)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // Builds the new path from the first two segments, so filters/sun/warm produces
                // filters/sun. The category is appended at once, so later filters from the same
                // folder match it and no duplicate is added.
                FilterCategory aCat = new FilterCategory(appContext, category.split("/")[0] + "/" + filter);
                categoryList.add(aCat);
                modified = true;
            }
        }
        // Preferences are rewritten only when a category was added.
        if (modified) {
            saveCategoryFile(appContext, categoryList, "category_list");
        }

        return categoryList;
    }

    /**
     * Ensures filterList is built, then shifts the filter's position by the favorite count; an
     * item not in the list is treated as position 0. Example: with two favorites, the filter at
     * index 3 yields 5 and an unknown filter yields 2.
     */
    public static int indexOfFilter(FilterItem item) {
        getFilterList();
        int index = Math.max(filterList.indexOf(item), 0);
        if (favoriteList != null) {
            index += favoriteList.size();
        }
        return index;
    }

    /**
     * Writes all three lists to preferences under their own key prefixes. A null or empty list is
     * skipped and leaves its previously stored keys as they were.
     */
    public static void persistAll() {
        saveFilterFile(appContext, filterList, "filter_list");
        saveFilterFile(appContext, favoriteList, "favorite_filter_list");
        saveCategoryFile(appContext, categoryList, "category_list");
    }

    /**
     * Creates each asset-folder category once, then builds a new array on every call. The array
     * always has eight entries in this order: origin, default, flower, sex, smile, sun,
     * multi_expo, particle.
     */
    public static FilterCategory[] getCategories() {
        if (originCategory == null) {
            originCategory = new FilterCategory(appContext, "filters/origin");
        }
        if (defaultCategory == null) {
            defaultCategory = new FilterCategory(appContext, "filters/default");
        }
        if (flowerCategory == null) {
            flowerCategory = new FilterCategory(appContext, "filters/flower");
        }
        if (sexCategory == null) {
            sexCategory = new FilterCategory(appContext, "filters/sex");
        }
        if (smileCategory == null) {
            smileCategory = new FilterCategory(appContext, "filters/smile");
        }
        if (sunCategory == null) {
            sunCategory = new FilterCategory(appContext, "filters/sun");
        }
        if (particleCategory == null) {
            particleCategory = new FilterCategory(appContext, "filters/particle");
        }
        if (filmCategory == null) {
            filmCategory = new FilterCategory(appContext, "filters/film");
        }
        if (timeCategory == null) {
            timeCategory = new FilterCategory(appContext, "filters/time");
        }

	    if (multiExpoCategory == null) {
		    multiExpoCategory = new FilterCategory(appContext, "filters/multi_expo");
	    }

        categories = new FilterCategory[]{
		        originCategory,
                defaultCategory,
                flowerCategory,
		        sexCategory,
                smileCategory,
                sunCategory,
		        multiExpoCategory,
                particleCategory
        };

        return categories;
    }

    /**
     * Reads one filter path per line from an app-private file and stops at the end or at the first
     * empty line. Lines starting with filters/locked are skipped. Any exception, including a
     * missing file, returns null so the caller falls back to its next source; the streams are
     * closed in finally either way.
     */
    private static List<FilterItem> readFilterFile(Context context, String srcFile) {
        List<FilterItem> filterList = new ArrayList<FilterItem>();
        String pathString = null;
        BufferedReader reader = null;
        InputStreamReader inputReader = null;
        FileInputStream is = null;
        try {
            is = context.openFileInput(srcFile);
            inputReader = new InputStreamReader(is);
            reader = new BufferedReader(inputReader);
            while (true) {
                pathString = reader.readLine();
                if (null == pathString ||
                        pathString.isEmpty()) {
                    break;
                }
                Log.d("FilterFactory", "loadFiltersFromFile: " + pathString);
                if (pathString.trim().startsWith("filters/locked")) {
                    continue;
                }
                filterList.add(new FilterItem(context, pathString));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CommonUtil.closeQuietly(reader);
            CommonUtil.closeQuietly(inputReader);
            CommonUtil.closeQuietly(is);
        }
        Log.d("FilterFactory", "loadFiltersFromFile: listSize=" + filterList.size() + " ,srcFile=" + srcFile);

        return filterList;
    }

    /**
     * Works like readFilterFile but for categories. Empty lines do not stop reading, and only a
     * line equal to filters/locked (trimmed, case-insensitive) is skipped.
     */
    private static List<FilterCategory> readCategoryFile(Context context, String srcFile) {
        List<FilterCategory> categList = new ArrayList<FilterCategory>();
        String pathString = null;
        BufferedReader reader = null;
        InputStreamReader inputReader = null;
        FileInputStream is = null;
        try {
            is = context.openFileInput(srcFile);
            inputReader = new InputStreamReader(is);
            reader = new BufferedReader(inputReader);
            while (true) {
                pathString = reader.readLine();
                if (null == pathString) {
                    break;
                }
                if (pathString.trim().equalsIgnoreCase("filters/locked")) {
                    continue;
                }
                categList.add(new FilterCategory(context, pathString));
                Log.d("FilterFactory", pathString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CommonUtil.closeQuietly(reader);
            CommonUtil.closeQuietly(inputReader);
            CommonUtil.closeQuietly(is);
        }
        Log.d("FilterFactory", "loadCategoryFromFile: listSize=" + categList.size() + " ,srcFile=" + srcFile);

        return categList;
    }

    /**
     * Stores the list in SharedPreferences despite the name. The count goes under destFile and
     * each path under destFile plus its index, e.g. favorite_filter_list0, favorite_filter_list1.
     * Each key is applied through its own editor. Shrinking the list leaves higher-index keys in
     * place, but readers only go up to the stored count.
     */
    private static void saveFilterFile(Context context, List<FilterItem> list, String destFile) {
        if (list != null) {
            Log.d("FilterFactory", "saveFiltersToFile: listSize=" + list.size() + " ,destFile=" + destFile);
            // An empty list returns before anything is written, so the old count and entries
            // remain.
            if (list == null || list.size() == 0) {
                return;
            }
            String pathString = null;

            prefs.edit().putInt(destFile, list.size()).apply();

            for (int i = 0; i < list.size(); i++) {
                pathString = list.get(i).getPath();
                prefs.edit().putString(destFile + i, pathString).apply();

            }
        }
    }

    /**
     * Uses the same key layout as saveFilterFile, but opens the preferences itself when needed,
     * skipping the save if there is no context. All keys are written through one editor with a
     * single apply.
     */
    private static void saveCategoryFile(Context context, List<FilterCategory> list, String destFile) {
        if (list != null) {
            Log.d("FilterFactory", "saveCategoryToFile: listSize=" + list.size() + " ,destFile=" + destFile);
            if (list == null || list.size() == 0) {
                return;
            }
            String pathString = null;

            if (prefs == null) {
                if (appContext == null) {
                    return;
                }
                prefs = appContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(destFile, list.size());

            for (int i = 0; i < list.size(); i++) {
                pathString = list.get(i).getPath();
                editor.putString(destFile + i, pathString);
            }
            editor.apply();
        }
    }

    /**
     * Persists the new order first, then replaces filterList's contents in place so holders of
     * that list see the change. Finally it drops favorites that are no longer present and saves
     * them. filterList and favoriteList must already be loaded.
     */
    public static void updateFilterList(List<FilterItem> newList) {
        saveFilterFile(appContext, newList, "filter_list");
        // Copies newList before clearing, because the caller may pass filterList itself, and
        // clearing it first would empty the source.
        List<FilterItem> copy = new ArrayList<FilterItem>(newList);
        filterList.clear();
        filterList.addAll(copy);

        Log.v("FilterFactory", "updateFilterList before:" + filterList.size() + "#" + favoriteList.size());
        if (filterList.size() == 0) {
            favoriteList.clear();
        } else {
            // Removing at i shifts the rest left, so i is stepped back to recheck the same slot.
            // Example: with favorites [A, B, C] and A and B gone, A is removed at i=0, B moves to
            // slot 0 and is removed, then C stays.
            for (int i = 0; i < favoriteList.size(); i++) {
                if (!filterList.contains(favoriteList.get(i))) {
                    favoriteList.remove(favoriteList.get(i));
                    i--;
                }
            }
        }
        Log.v("FilterFactory", "updateFilterList after:" + filterList.size() + "#" + favoriteList.size());
        saveFilterFile(appContext, favoriteList, "favorite_filter_list");
    }

    /**
     * Uses the same path as getCategories, so both hand out the same cached origin object.
     */
    public static FilterCategory getOriginCategory() {
        if (originCategory == null) {
            originCategory = new FilterCategory(appContext, "filters/origin");
        }
        return originCategory;
    }

    /**
     * Reads favorites from the count-and-indexed-keys layout written by saveFilterFile. It returns
     * null when there is no context or the stored count is 0, which makes getFavoriteFilters try
     * the file instead.
     */
    private static List<FilterItem> readFavoriteFilters() {
        List<FilterItem> favList = null;
        if (appContext != null) {
            if (prefs == null) {
                prefs = appContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
            }
            int num = prefs.getInt("favorite_filter_list", 0);
            Log.v("FilterFactory", "getFavoriteFilterListLength:" + num);
            if (num != 0) {
                favList = new ArrayList<FilterItem>();
                String pathString;
                for (int i = 0; i < num; i++) {
                    pathString = prefs.getString("favorite_filter_list" + i, "");
                    if (pathString != "") {
                        FilterItem filterItem = new FilterItem(appContext, pathString);
                        favList.add(filterItem);
                    }
                }
            }
        }
        return favList;
    }

    /**
     * Category counterpart of readFavoriteFilters using the category_list keys; a null result
     * makes loadCategories fall back to the category file.
     */
    private static List<FilterCategory> readCategoryPrefs() {
        List<FilterCategory> list = null;
        if (appContext != null) {
            if (prefs == null) {
                prefs = appContext.getSharedPreferences("FilterFactory", Context.MODE_PRIVATE);
            }
            int num = prefs.getInt("category_list", 0);
            Log.v("FilterFactory", "getCategoryList:" + num);
            if (num != 0) {
                list = new ArrayList<FilterCategory>();
                String pathString;
                for (int i = 0; i < num; i++) {
                    pathString = prefs.getString("category_list" + i, "");
                    if (pathString != "") {
                        FilterCategory category = new FilterCategory(appContext, pathString);
                        list.add(category);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the index, in getFilterList's flattened order, of the first filter whose default
     * flag equals 1, or -1 if no filter has it.
     */
    public static int getDefaultFilterIndex() {
        List<FilterItem> list = getFilterList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDefaultFlag() == 1) {
                return i;
            }
        }
        return -1;
    }
}
