/*
 * Tracks downloads of shop packages and what each leaves on the device, as one shared instance
 * whose getInstance call also fixes three storage folders under the app's files directory.
 * download keys a PackageDownloadCallback by package id in downloadTasks and hands it to
 * ResourceDownloader, and a successful download then runs insertLocalPackage. getStatus reports 1
 * while the id is in downloadTasks; otherwise checkLocalStatus inspects files or FilterFactory by
 * category. deleteLocalPackage clears that same per-category state.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterItem;
import com.melnetor.util.CommonUtil;
import com.cydelor.collage2.CollageListLoader;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.model.FilterResource;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopResourceManager {
    /**
     * Set once by the first getInstance call that has a context; while they are null,
     * getResourcePath skips its containment check and yields "null" plus the name.
     */
    public static String candySelfieDir = null;
    public static String makeupDir = null;
    public static String collageDir = null;
    private static ShopResourceManager instance = null;
    private static List<String> assetMakeupNames = null;
    public Map<Integer, ShopResourceResponseV2> resourceResponses = new HashMap<Integer, ShopResourceResponseV2>();
    /**
     * Maps a package id to the callback of its running download; an entry blocks a second download
     * of that id and makes getStatus return 1 until the callback finishes.
     */
    public Map<Integer, PackageDownloadCallback> downloadTasks = new HashMap<Integer, PackageDownloadCallback>();

    private ShopResourceManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call with a non-null context builds anything; later contexts are ignored, and
     * a null context before then returns null.
     */
    public static ShopResourceManager getInstance(Context context) {
        if (instance == null && context != null) {
            candySelfieDir = context.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie"
                    + File.separator;
            makeupDir = context.getFilesDir().getAbsolutePath() + File.separator
                    + "makeup_v2" + File.separator;
            collageDir = context.getFilesDir().getAbsolutePath() + File.separator
                    + "new_collage_list" + File.separator;
            instance = new ShopResourceManager(context);
        }
        return instance;
    }

    private Context context = null;
    private ResourceDownloader downloader = new ResourceDownloader();

    /**
     * When offline this reports "net error" at once; a request for an id that is already
     * downloading is dropped silently, and addListener follows that task instead.
     */
    public void download(final ShopResourcePackageV2 v, final ResourceListener listener) {
        if (!CommonUtil.isNetworkAvailable(context)) {
            listener.onError("net error");
        } else if (!downloadTasks.containsKey(v.getId())) {
            PackageDownloadCallback callback = new PackageDownloadCallback() {
                @Override
                public void onSuccess() {
                    // On success the id is removed whether or not registration worked, so a
                    // package whose registration failed can be downloaded again.
                    if (insertLocalPackage(v)) {
                        downloadTasks.remove(v.getId());
                        if (listener != null) listener.onSuccess();
                    } else {
                        downloadTasks.remove(v.getId());
                        if (listener != null)
                            listener.onError("insertLocalResourcePackage failed.");
                    }
                }

                @Override
                public void onFailure(String error) {
                    downloadTasks.remove(v.getId());
                    if (listener != null) listener.onError(error);
                }

                @Override
                public void onProgress(int p) {
                    if (listener != null) listener.onProgress(p);
                }
            };
            // Inside the callback the name listener means this inherited field, not the method
            // parameter, so this call is what routes events to the caller and what addListener
            // later replaces.
            callback.setListener(listener);
            // Registered before starting, so a callback that fires inside download() still finds
            // and removes its entry.
            downloadTasks.put(v.getId(), callback);
            downloader.download(context, callback, v);
        }
    }

    /**
     * Replaces rather than adds, so only the latest listener gets events; does nothing when the id
     * is not downloading.
     */
    public void addListener(final ShopResourcePackageV2 v, final ResourceListener listener) {
        if (downloadTasks.containsKey(v.getId())) {
            downloadTasks.get(v.getId()).setListener(listener);
        }
    }

    /**
     * Only category 4 does work: the FilterCategory for "filters/" plus the event name and its
     * filters join FilterFactory unless already present, an empty marker file is written per
     * filter, and the result is true only if the category has any filter. Other categories return
     * true.
     */
    final boolean insertLocalPackage(ShopResourcePackageV2 info) {
        boolean ret = true;
        switch (info.getCategory()) {
            case 4:
                FilterCategory category = new FilterCategory(context, "filters/" + info.getEventname());

                if (!FilterFactory.loadCategories().contains(category)) {
                    FilterFactory.loadCategories().add(category);
                }

                List<FilterItem> categoryFilters;
                categoryFilters = category.getFilters();

                String dir = candySelfieDir + "Filters/";
                try {
                    File file = new File(dir);
                    if (!file.exists()) file.mkdir();
                    for (FilterItem filterItem : categoryFilters) {
                        if (!FilterFactory.getFilterList().contains(filterItem)) {
                            FilterFactory.getFilterList().add(filterItem);

                            FilterResource fr = new FilterResource();
                            fr.setFilter(filterItem);
                        }
                        try {
                            // Slashes in the filter name become underscores, e.g. "warm/soft"
                            // gives "warm_soft"; a failure here is ignored.
                            new File(dir + filterItem.name.replace('/', '_')).createNewFile();
                        } catch (Exception e) {
                        }
                    }
                } catch (NullPointerException npe) {
                } finally {
                    CommonUtil.closeQuietly((Closeable) null);
                }
                FilterFactory.persistAll();

                ret = categoryFilters.size() > 0;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Builds the folder of a category 13, 7 or 9 package from its event name or, for 9, its title;
     * any other category, or a name that escapes its folder, gives "".
     */
    public static String getResourcePath(ShopResourcePackageV2 info) {
        String path = "";
        switch (info.getCategory()) {
            case 13:
                path = resolveInside(makeupDir, makeupDir + info.getEventname());
                break;
            case 7:
                path = resolveInside(candySelfieDir, candySelfieDir + "stamp_" + info.getEventname());
                break;
            case 9:
                path = resolveInside(collageDir, collageDir + info.getTitle());
                break;
        }
        return path;
    }

    /**
     * Returns path when its canonical form lies strictly inside base, else "". With name "lips" it
     * passes; "../lips" resolves beside the base and fails; an empty name resolves to the base
     * itself and fails too.
     */
    private static String resolveInside(String base, String path) {
        if (base == null) return path;
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The added separator keeps a sibling such as makeup_v2x from matching the prefix of
            // makeup_v2.
            if (!target.startsWith(basePath + File.separator)) return "";
        } catch (IOException e) {
            return "";
        }
        return path;
    }

    // 0:未下载 1:正在下载 2:已下载
    public int getStatus(Context context, ShopResourcePackageV2 info) {
        int status = 0;

        if (downloadTasks.containsKey(info.getId())) {
            status = 1;
        } else {
            status = checkLocalStatus(context, info);
        }

        return status;
    }

    /**
     * Status 2 when category 7's folder holds config.json in any case, 13's folder exists with at
     * least one entry, 4's FilterCategory is loaded in FilterFactory, or CollageListLoader reports
     * 9 downloaded; anything else gives 0.
     */
    public int checkLocalStatus(Context context, ShopResourcePackageV2 info) {
        int status = 0;
        boolean flag = false;
        switch (info.getCategory()) {

            case 7:
                String stampPath = getResourcePath(info);
                File stampFile = new File(stampPath);
                String[] names = stampFile.list();
                if (names == null)
                    return status;

                for (String name : names) {
                    if (name.equalsIgnoreCase("config.json")) {
                        flag = true;
                        break;
                    }
                }
                break;

            case 13:
                String makeupPath = getResourcePath(info);
                File makeupFile = new File(makeupPath);
                if (!makeupFile.exists()
                        || (makeupFile.list() != null ? makeupFile.list().length <= 0 : true)) {
                    flag = false;
                } else {
                    flag = true;
                }
                break;
            case 4:
                FilterCategory category = new FilterCategory(context, "filters/" + info.getEventname());
                flag = FilterFactory.loadCategories().contains(category);
                break;
            case 9:
                flag = CollageListLoader.hasDownloaded(context, info.getTitle());
                break;
        }

        if (flag)
            status = 2;

        return status;
    }

    /**
     * Clears the state checkLocalStatus reads: folders for 7 and 13, the category with its filters
     * and favorites for 4, and the collage entry for 9.
     */
    public void deleteLocalPackage(ShopResourcePackageV2 info) {

        switch (info.getCategory()) {

            case 7:
            case 13:
                String resourcePath = getResourcePath(info);
                // Keeps a rejected or unknown path, returned as "", away from the recursive
                // delete.
                if (resourcePath.length() > 0) {
                    FileUtils.deleteRecursively(resourcePath);
                }
                break;
            case 4:
                FilterCategory category = new FilterCategory(context, "filters/" + info.getEventname());
                FilterFactory.getFilterList().removeAll(category.getFilters());
                FilterFactory.getFavoriteFilters().removeAll(category.getFilters());
                FilterFactory.loadCategories().remove(category);
                FilterFactory.persistAll();
                break;
            case 9:
                CollageListLoader.deleteDownloaded(context, info.getTitle());
                break;
        }
    }

    /**
     * True for category 4 or an event name of emoji in any case; otherwise true only when the name
     * exactly matches an entry under the makeup_v2 assets, and false on a listing error.
     */
    public static boolean isAvailableInAssets(Context context, final ShopResourcePackageV2 v) {
        boolean ret = false;
        int category = v.getCategory();
        if (category != 4
                && !v.getEventname().equalsIgnoreCase("emoji")) {
            try {
                if (assetMakeupNames == null) {
                    assetMakeupNames = Arrays.asList(context.getAssets().list("makeup_v2"));
                }
                ret = assetMakeupNames.contains(v.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ret = true;
        }
        return ret;
    }

    public interface ResourceListener {
        public void onSuccess();

        public void onError(String error);

        public void onProgress(int p);
    }

    /**
     * Its listener field is what the anonymous callback in download reports to and what
     * addListener swaps.
     */
    public abstract class PackageDownloadCallback implements ResourceDownloader.DownloadListener {
        protected ResourceListener listener = null;

        public void setListener(ResourceListener listener) {
            this.listener = listener;
        }
    }
}
