/*
 * Builds a fixed snapshot of the app and device when it is constructed: slot and placement,
 * connection type, package, build fields and one URL-encoded hardware string. The hardware string
 * joins, with no separators, the screen size, the first line of /proc/cpuinfo, the first two lines
 * of /proc/meminfo, and the total and available external storage. The constructor needs a Context
 * for the system services and the package name. It declares Exception, so callers must handle a
 * failed build.
 */
package com.cydelor.ad.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.cydelor.ad.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

public class DeviceInfo {
    public final int slotId;
    public final String placementKey;
    public final int networkType;
    public final String sdkVersion;
    public final String packageName;
    public final String appKey;
    public final String brand;
    public final String model;
    public final String osVersion;
    public final String hardwareInfo;

    public DeviceInfo(Context context, int slotId, String placementKey) throws Exception {
        this.slotId = slotId;
        // Keys longer than 255 characters are cut to their first 255. A 300-character key keeps
        // characters 0 to 254. Null, empty or shorter keys are kept as given, and the isEmpty test
        // runs first, so a null key never reaches length().
        this.placementKey = (TextUtils.isEmpty(placementKey) || placementKey.length() <= 255)
                ? placementKey : placementKey.substring(0, 255);

        // Coded as 0, 1 or 2 by getNetworkType.
        this.networkType = getNetworkType(context);
        this.sdkVersion = "1.9.141";
        this.packageName =  context.getPackageName();
        this.appKey = AppUtils.getVersionName(context);
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        // The joined text is URL-encoded, so spaces, colons and other reserved characters in the
        // /proc lines become escape sequences.
        this.hardwareInfo = URLEncoder.encode(getHardwareInfo(context));
    }

    /**
     * Returns 0 when there is no active network or when it is neither Wi-Fi nor mobile, 1 for
     * Wi-Fi and 2 for mobile.
     */
    private int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork == null ? 0 :
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? 1 :
                activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }

    /**
     * Joins the first two lines of /proc/meminfo with no separator. An IOException is swallowed,
     * and a line that was not read stays null.
     */
    private String readMemInfo() {
        String memTotal = null;
        String memFree = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader bf = new BufferedReader(fr, 8192);
            memTotal = bf.readLine();
            memFree = bf.readLine();
            bf.close();
        } catch (IOException e) {
            // NOP
        }
        return memTotal + memFree;
    }

    public String getScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width and height in pixels joined by '*', for example 1080*1920.
        return wm.getDefaultDisplay().getWidth() +"*"+ wm.getDefaultDisplay().getHeight();
    }

    /**
     * Reads only the first line of /proc/cpuinfo. It stays null if the read fails.
     */
    private String readCpuInfo() {
        String cpuinfo =null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader bf = new BufferedReader(fr, 8192);
            cpuinfo = bf.readLine();
            bf.close();
        } catch (IOException e) {
            // NOP
        }
        return cpuinfo;
    }

    /**
     * Returns null unless external storage is mounted.
     */
    private String getAvailableStorage(Context context){
        String size = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.toString());
            stat.restat(path.toString());
            long blockSize = stat.getBlockSize();//每个block 占字节数
            long availableBlocks = stat.getAvailableBlocks();//可用block数量
            // Both factors are long, so the product is computed without int overflow. For example,
            // 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes, which Formatter renders as
            // a readable size.
            size = Formatter.formatFileSize(context, availableBlocks * blockSize);
        }
        return size;
    }

    private String getTotalStorage(Context context){
        String size= null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.toString());
            stat.restat(path.toString());
            long blockSize = stat.getBlockSize();//每个block 占字节数
            long blockCount = stat.getBlockCount();//总共block数量
            // Same computation as getAvailableStorage, but it counts every block rather than only
            // the free ones.
            size = Formatter.formatFileSize(context, blockCount * blockSize);
        }
        return size;
    }

    public String getHardwareInfo(Context context) {
        // Parts are concatenated in this fixed order with no delimiter, so anything that reads the
        // string depends on this order.
        return getScreenSize(context) + readCpuInfo() + readMemInfo() + getTotalStorage(context) + getAvailableStorage(context);
    }
}
