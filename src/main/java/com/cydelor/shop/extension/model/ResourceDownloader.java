/*
 * Downloads one shop resource package in the background and reports progress, success or failure
 * to a listener through AsyncTask, whose progress and result callbacks run on the main thread.
 * download() starts a fresh DownloadResourceTask on the shared thread pool; doInBackground either
 * fetches from the network or, when the package already ships in assets, only simulates progress.
 * Stickers (category 7) are built piece by piece: thumbnail, detail lookup, config.json, then one
 * stamp.png per sticker. Categories 9 and 13 arrive as a single zip that is unpacked beside the
 * resource path. On success the stamp cache is cleared before the listener is told.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.SpUtil;
import com.melnetor.util.ZipUtil;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cydelor.common.network.ApiClient;
import com.cydelor.common.utils.bitmap.ImageSizeUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.info.StickInfo;
import com.cydelor.stamp.StampManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDownloader {

    public static interface DownloadListener {
        void onSuccess();

        void onFailure(String reason);

        void onProgress(int progress);
    }

    /**
     * Every call creates a new task, so several packages can download at once; the listener
     * receives exactly one of onSuccess or onFailure per call.
     */
    public void download(Context context, DownloadListener listener, ShopResourcePackageV2 info){
        new DownloadResourceTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
    }

    private class DownloadResourceTask extends AsyncTask<ShopResourcePackageV2, Integer, Boolean> {

        /**
         * Only onCancelled assigns this, so an ordinary failed download reaches onFailure with an
         * empty string.
         */
        private String errorMessage = "";

        private Context context;

        private final DownloadListener listener;

        DownloadResourceTask(Context context, DownloadListener listener) {
            this.context = context;
            this.listener = listener;

            Log.d("DownloadResourceTask", "create init");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("DownloadResourceTask", "onPreExecute");
        }

        @Override
        protected Boolean doInBackground(ShopResourcePackageV2... params) {
            Log.d("DownloadResourceTask", "doInBackground");

            // Only the first argument is used; download() always passes exactly one package.
            ShopResourcePackageV2 info = params[0];
            boolean ret = false;
            if (!ShopResourceManager.isAvailableInAssets(context, info)) {
                ret = downloadPackage(info);
            } else {
                ret = simulateProgress(info);
            }
            return ret;
        }

        /**
         * Any category other than 7, 9 or 13 falls through and returns false, which ends in
         * onFailure.
         */
        private boolean downloadPackage(ShopResourcePackageV2 info) {
            boolean ret = false;

            if (info.getCategory() == 7) {// 贴图
                // A failed thumbnail still lets the detail lookup run, but config.json and the
                // stickers are then skipped and the task fails.
                ret = downloadThumbnail(info);

                // List entries may lack the sticker list, so it is loaded here before config.json
                // and the sticker loop read it.
                info = fetchDetailIfMissing(info);

                if (ret) {
                    ret = writeConfigJson(info);
                }

                if (ret) {
                    ret = downloadStickers(info);
                }
            } else if (info.getCategory() == 13 || info.getCategory() == 9){
                // 美妆、拼图：下载zip并解压
                String dirPath = ShopResourceManager.getResourcePath(info);
                // Only the parent directory is created here, because the archive is extracted into
                // that parent rather than into dirPath itself.
                File file = new File(dirPath).getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
                String tempPath = dirPath + ".zip";

                boolean isDown = downloadFileWithProgress(info.getPackageurl(), tempPath, true);
                if (isDown) {
                    try {
                        // Example: dirPath "root/abc" downloads to "root/abc.zip" and unpacks into
                        // "root/".
                        String zipName = dirPath.substring(0, dirPath.lastIndexOf("/")) + "/";
                        boolean unzip = ZipUtil.unzip(context, tempPath, zipName, null);

                        // The temporary zip is deleted whether or not unzip succeeded, unless
                        // unzip threw an IOException first.
                        File tempFile = new File(tempPath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        ret = unzip;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ret = isDown;
                }
            }
            return ret;
        }

        /**
         * Creates the full resource directory, which config.json and the numbered sticker folders
         * need later; emoji packs have no thumbnail and count as success.
         */
        private boolean downloadThumbnail(ShopResourcePackageV2 info) {
            String path = ShopResourceManager.getResourcePath(info);
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            boolean ret = true;

            String eventName = info.getEventname();
            if (!eventName.equals("emoji")) {
                String stampPath = path + "/thumb.png";
                ret = downloadFile(info.getImgurl(), stampPath);
            }

            return ret;
        }

        /**
         * Uses the blocking fetchDetail, which is allowed because this runs inside doInBackground;
         * on a null result or IOException the original info is returned unchanged.
         */
        private ShopResourcePackageV2 fetchDetailIfMissing(ShopResourcePackageV2 info) {
            if (info.getStickerThumbList() == null) {
                try {
                    int ct = info.getCategory();
                    ShopResourcePackageV2 detail = ShopApi.getInstance().fetchDetail(info.getId());
                    if (detail != null) {
                        // The category set by the caller is copied onto the detail so it survives
                        // the replacement.
                        detail.setCategory(ct);
                        info = detail;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return info;
        }

        private boolean writeConfigJson(ShopResourcePackageV2 info){
            boolean ret = false;

            String path = ShopResourceManager.getResourcePath(info);
            int size = (info.getStickerThumbList() != null) ? info.getStickerThumbList().size() : 0;
            // An empty or missing sticker list leaves ret false, so downloadStickers is skipped
            // and the whole task fails.
            if (size != 0) {
                String eventName = info.getEventname();
                // Capitalises the first letter, e.g. "cats" becomes "Cats".
                eventName = eventName.substring(0, 1).toUpperCase(Locale.ENGLISH) + eventName.substring(1);
                JSONArray list = new JSONArray();
                for (int i = 0; i < size; i++) {
                    // Entries are zero-padded indexes, e.g. three stickers give "000", "001",
                    // "002", matching the folder names downloadStickers creates.
                    list.put(String.format("%03d", i));
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("name", eventName);
                    json.put("list", list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any write error is swallowed and leaves ret false; the stream is closed in every
                // case.
                FileOutputStream fileout = null;
                try {
                    File file = new File(path + "/config.json");
                    fileout = new FileOutputStream(file);
                    fileout.write(json.toString().getBytes());
                    ret = true;
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } catch (NullPointerException e) {
                } finally {
                    CommonUtil.closeQuietly(fileout);
                }
            }
            return ret;
        }

        /**
         * 贴图类型处理
         */
        private boolean downloadStickers(ShopResourcePackageV2 info){
            List<StickInfo> list = info.getStickerThumbList();
            String rootPath = ShopResourceManager.getResourcePath(info);

            if(list != null){
                File file;
                String targetPath;
                String stampPath;

                for (int count = 0; count < list.size(); ++count) {
                    // Example: count 12 gives "root/012", the same name written into config.json.
                    targetPath = String.format("%s/%03d", rootPath, count);
                    file = new File(targetPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    stampPath = String.format("%s/stamp.png", targetPath);

                    //先取自适应分辨率的，取不到再取原始
                    if(!downloadFile(ImageSizeUtils.getResizedUrl(list.get(count).getImgurl(), DensityUtil.getScreenWidth()), stampPath)){
                        if (!downloadFile(list.get(count).getImgurl(), stampPath)) {
                            return false;
                        }
                    }

                    // count is the index of the sticker just finished, so four stickers report 0,
                    // 25, 50 and 75.
                    publishProgress((int) ((count * 100) / (float) list.size()));
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("DownloadResourceTask", "onProgressUpdate: " + values[0]);
            // Runs on the main thread; values[0] is a percentage from downloadFileWithProgress,
            // downloadStickers or simulateProgress.
            listener.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("DownloadResourceTask", "onPostExecute");
            if (result) {
                // 下载成功后清除水印缓存
                StampManager.clear();
                SpUtil.remove(context, "sFUstampKe");
                listener.onSuccess();
            } else {
                listener.onFailure(errorMessage);
            }
        }

        /**
         * After cancel() AsyncTask calls this instead of onPostExecute, so the listener still gets
         * exactly one failure callback.
         */
        @Override
        protected void onCancelled(Boolean aBoolean) {
            Log.d("DownloadResourceTask", "onCancelled");
            super.onCancelled(aBoolean);

            errorMessage = "Cancelled";
            listener.onFailure(errorMessage);
        }

        /**
         * settingsUrl is the local destination file path; no progress is published.
         */
        private boolean downloadFile(String srcUrl, String settingsUrl) {
            return downloadFileWithProgress(srcUrl, settingsUrl, false);
        }

        /**
         * Returns false for an empty source or destination, any status other than 200, or any
         * exception during connect, read or write; true only after the whole stream was copied.
         */
        private boolean downloadFileWithProgress(String srcUrl, String settingsUrl, boolean needProgress) {
            if (TextUtils.isEmpty(srcUrl) || TextUtils.isEmpty(settingsUrl)) {
                return false;
            }

            InputStream is = null;
            HttpURLConnection conn = null;
            FileOutputStream fo = null;
            try {

                URL url = new URL(ApiClient.serverUrl(srcUrl));
                // Wrapped by Firebase Performance so the request is measured.
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Only the connect timeout is set; reads use the connection's default.
                conn.setConnectTimeout(30 * 1000);
                conn.connect(); // 打开联接

                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }

                int mTotalLength = conn.getContentLength();
                is = conn.getInputStream();
                fo = new FileOutputStream(new File(settingsUrl));
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                int mLoadedLength = 0;

                while ((len = is.read(buffer)) != -1) {
                    fo.write(buffer, 0, len);

                    if (needProgress) {
                        mLoadedLength += len;

                        // The float divisor avoids integer truncation, e.g. 2048 of 8192 bytes
                        // gives 204800 / 8192 = 25.
                        publishProgress((int) ((mLoadedLength * 100) / (float) mTotalLength));
                    }
                }
            } catch (Exception e) {
                return false;
            } finally {
                CommonUtil.closeQuietly(fo);
                CommonUtil.closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return true;
        }

        /**
         * Assets-backed packages need no download, so 100 steps of 10 ms report 1 to 100 over
         * about a second; an interrupt is logged and the loop continues.
         */
        private boolean simulateProgress(ShopResourcePackageV2 info) {
            for (int i = 0; i < 100; i++) {

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(i + 1);
            }

            return true;
        }
    }
}
