/*
 * Builds and caches the list of stamp packs and downloads their images into per-pack folders.
 * loadCategories serves packs from a JSON cache file in app storage and, when needsRefresh or an
 * empty cache asks for it, fetchCategories rebuilds them from PackageRepository on a worker
 * thread, saves the cache and posts the result back through a Handler. downloadStamps asks
 * ThumbDownloader for a pack's image URL list, then lays out config.json, numbered subfolders and
 * URL marker files under the pack path. Thumbnail and stamp images are fetched by
 * ThumbDownloadTask on a shared thread pool, trying a screen-width resized URL before the
 * original.
 */
package com.cydelor.shop.stamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.DensityUtil;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.common.network.ApiClient;
import com.cydelor.common.utils.bitmap.ImageSizeUtils;
import com.cydelor.shop.resource.PackageRepository;
import com.cydelor.shop.resource.ResourcePathUtil;
import com.cydelor.shop.resource.ThumbDownloader;
import com.cydelor.shop.resource.ThumbDownloader.ThumbListCallback;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.stamp.FileStamp;
import com.cydelor.stamp.StampPack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampManager {

    /**
     * Character count of a fixed base URL prefix string, computed once when the class loads.
     */
    public final static int baseUrlLength = ("http://cdn.stampfile.example/").length();
    /**
     * Eagerly created singleton; the constructor is private, so getInstance() is the only way in.
     */
    private static StampManager INSTANCE = new StampManager();
    private List<StampPack> categories = new ArrayList<>();
    ThumbDownloader thumbDownloader = ThumbDownloader.getInstance();
    /**
     * Stays null until downloadStampImage runs, and cancelDownloads sets it back to null after
     * cancelling.
     */
    HashMap<String, ThumbDownloadTask> downloadTasks = null;

    public static StampManager getInstance() {
        return INSTANCE;
    }

    /**
     * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on, counting up across the whole
     * process.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + count.getAndIncrement());
        }
    };

    /**
     * Bounded to 20 waiting tasks; the pool only grows past its 5 core threads once this queue is
     * full.
     */
    private static final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<>(20);

    /**
     * Keeps 5 core threads, grows to at most 128 and lets extra threads die after 1 second idle.
     * When all 128 are busy and 20 tasks are queued, DiscardOldestPolicy silently drops the oldest
     * queued task, whose callback then never runs.
     */
    public static final Executor executor = new ThreadPoolExecutor(
            5, 128, 1, TimeUnit.SECONDS,
            workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    private PackageRepository packageRepository = PackageRepository.getInstance();

    private StampManager() {
    }

    /**
     * get the category list
     */
    public void loadCategories(Context context, CategoryCallback callback) {
        // The cache is reread when nothing is held yet or the stored changed flag is true;
        // saveCategoryCache sets that flag to true and nothing in this class sets it back, so
        // after a first save each call takes this branch.
        if (categories == null || categories.size() <= 0 || isCategoryChanged(context)) {
            try {
                // readCategoryCache returns null when the cache file is missing or empty;
                // exceptions are swallowed and leave the previous list in place.
                categories = readCategoryCache(context);
            } catch (Exception e) {
            }
            // Cached packs are delivered at once, so the callback can fire twice: here, and again
            // when a fetch below completes.
            if (categories != null && categories.size() > 0) {
                callback.onLoaded(categories);
            }
            // needsRefresh is evaluated first on every pass through this branch, so it also
            // records today's day in preferences each time.
            if (needsRefresh(context) || categories == null || categories.size() < 1) {
                try {
                    fetchCategories(context, callback);
                } catch (Exception e) {
                }
            }
        } else {
            callback.onLoaded(categories);
        }
        return;
    }

    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the calling thread;
     * the callback then runs on that same thread.
     */
    public void fetchCategories(Context context, CategoryCallback callback) {

        final Handler handler = new Handler();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {//auto generate the categories and its folder path

                try {
                    // Package loading runs on the worker thread started below, keeping it off the
                    // caller's thread.
                    List<ResourcePackage> packages = packageRepository.getPackages(context);
                    if (packages != null && packages.size() != 0) {
                        final List<StampPack> packs = new LinkedList<>();
                        StampPack pack;
                        for (ResourcePackage rp : packages) {
                            // The emoji pack uses a fixed folder and gets no index, author or
                            // category; an event name of null throws here and ends in
                            // onLoaded(null).
                            if(rp.getEventname().equals("emoji")){
                                pack = new StampPack(context, "stamps/emojis");
                            }else {
                                pack = new StampPack(context, ResourcePathUtil.getStampFolder(rp));
                                pack.setIndex(rp.id);
                                // The author field holds the package image URL, which
                                // downloadThumb later fetches as the pack thumbnail, and the
                                // category field holds the package URL.
                                pack.setAuthor(rp.getImgurl());
                                pack.setCategory(rp.getPackageurl());
                            }

                            // A cover is only set when tips data exists and its URI is non-empty,
                            // so other packs keep whatever default StampPack gives them.
                            if(rp.tips != null && !TextUtils.isEmpty(rp.getTipsUri())){
                                pack.setCover(rp.getTipsUri());
                            }
                            pack.setName(rp.getEventname());
                            packs.add(pack);
                        }
                        // The cache file is written on the worker thread before the callback is
                        // posted, so a later readCategoryCache sees the same list.
                        saveCategoryCache(context, packs);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(packs);
                            }
                        });
                    } else {
                        // A null or empty package list is reported as onLoaded(null), not as an
                        // empty list.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(null);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while building packs, including from the repository, is
                    // likewise reported as onLoaded(null).
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(null);
                        }
                    });
                }
            }
        });
        thread.setName("getStampCategoryListThread");
        thread.start();
    }

    /**
     * load stamp category list from cache
     *
     * @return list of category.
     */
    private List<StampPack> readCategoryCache(Context context) {
        List<StampPack> result = new LinkedList<>();
        String jsonString = "";

        FileInputStream fis = null;
        try {
            // The same file name is written by saveCategoryCache; when it does not exist the
            // IOException is caught and jsonString stays empty.
            fis = context.openFileInput("stampCategoryListFile");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int n;
            while ((n = fis.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, n);
            }

            byteArrayOutputStream.close();
            fis.close();

            jsonString = byteArrayOutputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        // Gson returns null for an empty string, which makes the result null instead of an empty
        // list.
        List<StampCategoryEntry> resourcePackages = gson.fromJson(jsonString, new TypeToken<List<StampCategoryEntry>>() {
        }.getType());

        if (resourcePackages == null) {
            result = null;
        } else {
            for (StampCategoryEntry rp : resourcePackages) {
                StampPack pack;
                try {
                    // A pack whose construction throws is skipped on its own; the remaining
                    // entries are still added.
                    pack = new StampPack(context, rp.folder);
                    pack.setIndex(rp.id);
                    pack.setCategory(rp.packageUrl);
                    pack.setAuthor(rp.imageUrl);
                    if(!TextUtils.isEmpty(rp.tipsUri)){
                        pack.setCover(rp.tipsUri);
                    }
                    pack.setName(rp.eventName);
                    result.add(pack);
                } catch (Exception e) {
                }
            }
        }
        // Returns null when no cache could be read, otherwise the packs in saved order.
        return result;
    }

    /**
     * save the category list cache
     */
    private void saveCategoryCache(Context context, List<StampPack> categories) {
        FileOutputStream fos = null;
        List<StampCategoryEntry> entryList = new LinkedList<>();
        StampCategoryEntry entry;
        // Each pack is flattened into a plain entry so Gson can write it; pack.path is saved as
        // folder and passed back to the StampPack constructor on read.
        for (StampPack pack : categories) {
            entry = new StampCategoryEntry();
            entry.folder = pack.path;
            entry.id = pack.getIndex();
            entry.imageUrl = pack.getAuthor();
            entry.packageUrl = pack.getCategory();
            if(!TextUtils.isEmpty(pack.getCover())){
                entry.tipsUri = pack.getCover();
            }
            entry.eventName = pack.getName();
            entryList.add(entry);
        }
        try {
            // MODE_PRIVATE replaces any earlier cache file, so the saved list always matches the
            // latest fetch.
            fos = context.openFileOutput("stampCategoryListFile", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            fos.write(gson.toJson(entryList).getBytes());
            // The changed flag is raised only after the write succeeds; any failure is swallowed
            // and leaves the old file and flag as they were.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("stamp_category_changed", true).apply();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            CommonUtil.closeQuietly(fos);
        }
    }

    /**
     * if the catergory list is updated.
     */
    private boolean isCategoryChanged(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("stamp_category_changed", false);
    }

    /**
     * Reports a refresh when the repository has no cache or the day of month differs from the
     * stored one, and stores the new day as a side effect. Example: stored 14, today 15, so it
     * writes 15 and returns true; a second call on the 15th returns false unless the repository
     * cache is missing. The default 0 never equals a day, so the first call returns true.
     */
    public boolean needsRefresh(Context context) {
        boolean dayChanged = false;

        // if day changes refresh category data
        int day = Integer.valueOf((new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis()))));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        if (day != sp.getInt("stampCategoryListDataKey", 0)) {
            editor.putInt("stampCategoryListDataKey", day);
            dayChanged = true;
            editor.apply();
        }

        return (!packageRepository.hasCache(context)) || dayChanged;
    }

    /**
     * download stamps from category path
     */
    public void downloadStamps(final Context context, final StampPack stamp,final ThumbListCallback callback) {

        // Wraps the caller's callback so the folder layout is built from the URL list before the
        // caller hears of it; the caller's callback may be null.
        ThumbListCallback listener = new ThumbListCallback(){

            @Override
            public void onLoaded(List<String> paths) {
                prepareStampFolder(stamp, paths);
                if(callback != null){
                    callback.onLoaded(paths);
                }
            }

            @Override
            public void onFailed() {
                if(callback != null){
                    callback.onFailed();
                }
            }
        };

        // The list is requested by the pack's index, which the emoji pack never has set here.
        thumbDownloader.fetchThumbList(context,stamp.getIndex(),listener);
    }

    /**
     * Prepare the stamp folder
     */
    private void prepareStampFolder(StampPack stamp, List<String> imageDownloadUrls) {
        // mkdir creates only the last folder level, so the parent of stamp.path must already
        // exist.
        File stampFolder = new File(stamp.path);
        if (!stampFolder.exists()) {
            stampFolder.mkdir();
        }
        // Steps run in this order: config.json, numbered folders, the url list file, then marker
        // checks that clear folders whose URL changed, and finally reload() so the pack reads the
        // new layout.
        writeConfigJson(stamp, imageDownloadUrls.size());
        createIndexDirs(stamp, imageDownloadUrls.size());
        writeUrlFile(stamp, imageDownloadUrls);
        verifyUrlFolders(stamp, imageDownloadUrls);
        stamp.reload();
    }

    /**
     * create config.json for stamp
     */
    private void writeConfigJson(StampPack stamp, int imageCount) {

        String name = stamp.getName();
        // Upper-cases the first letter with the English locale, e.g. "animals" becomes "Animals";
        // the name must be non-empty or substring throws.
        name = name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);

        JSONArray indexArray = new JSONArray();
        for (int i = 0; i < imageCount; i++) {
            // Entries are zero-padded to three digits, e.g. 0 gives "000" and 12 gives "012",
            // matching the folder names made by createIndexDirs.
            indexArray.put(String.format("%03d", i));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("list", indexArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            // Any failure writing config.json is swallowed, so prepareStampFolder carries on
            // regardless.
            fos = new FileOutputStream(new File(stamp.path + "/config.json"));
            fos.write(jsonObject.toString().getBytes());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            CommonUtil.closeQuietly(fos);
        }
    }

    /**
     * Create index dirs for stamp
     */
    private void createIndexDirs(StampPack stamp, int imageCount) {
        for (int i = 0; i < imageCount; i++) {
            // Creates "<path>/000", "<path>/001" and so on; mkdir on a folder that already exists
            // just returns false.
            File dir = new File(String.format("%s/%03d", stamp.path, i));
            dir.mkdir();
        }
    }

    /**
     * Write an url file listing the image urls of the stamp
     */
    private void writeUrlFile(StampPack stamp, List<String> urls) {
        StringBuilder sb = new StringBuilder();
        for (String url : urls) {
            // One URL per line, in list order, so line i belongs to folder i.
            sb.append(url + "\n");
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(stamp.path + "/url"));
            fos.write(sb.toString().getBytes());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            CommonUtil.closeQuietly(fos);
        }
    }

    /**
     * Each numbered folder holds a url subfolder with an empty marker file named after the URL's
     * last path segment, e.g. a URL ending in /cat.png gives url/cat.png.
     */
    private void verifyUrlFolders(StampPack stamp, List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            String folderName = String.format("%03d", i);
            // Delete those not needed
            File folder = new File(stamp.path + "/" + folderName + "/");
            File urlFolder = new File(stamp.path + "/" + folderName + "/url/");
            File urlFile = new File(urlFolder.getAbsolutePath() + "/" + urls.get(i).substring(urls.get(i).lastIndexOf("/") + 1));
            try {
                // First time: the url folder is absent, so the marker is created and nothing is
                // deleted.
                if (!urlFolder.exists()) {
                    urlFolder.mkdirs();
                    urlFile.createNewFile();
                } else if (!urlFile.exists()) {
                    Log.d("StampError", "delete change folder:" + folderName);
                    File[] listFiles = folder.listFiles();
                    for (File file : listFiles) {
                        deleteRecursively(file);
                    }
                    urlFolder.mkdirs();
                    urlFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * download thumbnail
     */
    public void downloadThumb(StampPack stamp, DownloadCallback callback) {
        // mkdirs also creates missing parent folders, unlike the mkdir used for stamp images.
        File stampFolder = new File(stamp.path);
        if (!stampFolder.exists()) {
            stampFolder.mkdirs();
        }

        String savePath = stamp.path + "/thumb.png";
        // The pack's author field carries the thumbnail URL; this task is not stored in
        // downloadTasks, so cancelDownloads does not reach it.
        ThumbDownloadTask task = new ThumbDownloadTask(stamp.getAuthor(), savePath, callback);
        task.executeOnExecutor(executor);
    }

    /**
     * cancel downloading stamp images
     */
    public void cancelDownloads() {
        // Cancelling only sets the task's flag, which doInBackground checks once at its start, so
        // a download already running still finishes and calls back.
        if (downloadTasks != null && downloadTasks.size() > 0) {
            for (String key : downloadTasks.keySet()) {
                ThumbDownloadTask task = downloadTasks.get(key);
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel();
                }
            }
            downloadTasks.clear();
            downloadTasks = null;
        }
    }

    /**
     * downLoaded the stamp's image.
     */
    public void downloadStampImage(StampPack stamp, FileStamp fileStamp, DownloadCallback callback) {
        File imageFolder = new File(fileStamp.path);
        if (!imageFolder.exists()) {
            imageFolder.mkdir();
        }

        String savePath = fileStamp.path + "/stamp.png";
        // A fresh map is made on every call, so cancelDownloads only reaches the task from the
        // most recent call.
        downloadTasks = new HashMap<>();
        if (downloadTasks.get(savePath) == null) {
            ThumbDownloadTask task = new ThumbDownloadTask(stamp.getUrlFor(fileStamp), savePath, callback);
            downloadTasks.put(savePath, task);
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Download file
     *
     * @return true if downloaded
     */
    private boolean downloadFile(String urlString, String savePath) {
        // Returns true only when both strings are non-empty, the server answers HTTP 200 and the
        // whole body has been copied to savePath.
        boolean result = false;
        if (!TextUtils.isEmpty(urlString) && !TextUtils.isEmpty(savePath)) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            HttpURLConnection connection = null;
            try {
                // The URL string goes through ApiClient.serverUrl first, and the connection is
                // wrapped by Firebase Performance Monitoring for network tracing.
                URL url = new URL(ApiClient.serverUrl(urlString));
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection = (HttpURLConnection) urlConnection;
                // Only a 9-second connect timeout is set here; reading uses the connection's
                // default timeout.
                connection.setConnectTimeout(9000);
                connection.connect();
                // Any other status returns false without opening the output file.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(new File(savePath));
                    byte[] data = new byte[1024*4];
                    int read = 0;
                    while ((read = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, read);
                    }
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            } finally {
                // Streams are closed and the connection dropped on every path, success or failure.
                CommonUtil.closeQuietly(outputStream);
                CommonUtil.closeQuietly(inputStream);

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Deletes depth-first: files first, then each directory once its children are gone; failed
     * deletes are ignored.
     */
    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] listFiles = fileOrDirectory.listFiles();
                if (listFiles == null || listFiles.length == 0) {
                    fileOrDirectory.delete();
                    return;
                }
                for (File file : listFiles) {
                    deleteRecursively(file);
                }
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * when download resource complete
     */
    public interface DownloadCallback {
        /**
         * Called on the main thread from onPostExecute with true when either the resized or the
         * original URL downloaded.
         */
        public void onResult(boolean success);
    }

    /**
     * The task's params are unused; the URL, target path and callback are passed in through the
     * constructor instead.
     */
    private class ThumbDownloadTask extends AsyncTask<Object,Boolean,Boolean> {

        private String savePath = "";
        private String imageUrl = "";
        private boolean cancelled;
        private DownloadCallback callback;

        public ThumbDownloadTask(String imageUrl, String savePath, DownloadCallback callback) {
            this.savePath = savePath;
            this.imageUrl = imageUrl;
            this.callback = callback;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            if (cancelled) {
                return false;
            }

            //try the resized image first, then fall back to the original one
            String resizedUrl = ImageSizeUtils.getResizedUrl(imageUrl, DensityUtil.getScreenWidth());
            LogUtil.log("BitmapServerUtil","Stamp downloadResizeBitmap:"+resizedUrl);
            boolean result = downloadFile(resizedUrl, savePath);

            if(!result && !TextUtils.isEmpty(imageUrl) && !imageUrl.equals(resizedUrl)){
                LogUtil.log("BitmapServerUtil","Stamp downloadResizeBitmap failed downloadOriginThumb:"+imageUrl);
                result = downloadFile(imageUrl, savePath);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread; the callback must not be null.
            callback.onResult(result);
        }

    }

    public interface CategoryCallback {
        /**
         * Receives null when a fetch finds no packages or fails, and may be called twice for one
         * loadCategories call.
         */
        public void onLoaded(List<StampPack> categories);
    }

    /**
     * cache entry of a stamp category
     */
    private static class StampCategoryEntry {
        /**
         * Gson maps these public fields by name, so renaming one stops older cache files from
         * being read back into it.
         */
        public String folder;
        public int id;
        public String imageUrl;
        public String packageUrl;
        public String eventName;
        public String tipsUri;
    }
}
