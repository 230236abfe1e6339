/*
 * Process-wide singleton holding the editor's shared state: the application context, the screen
 * size, whether the engine started, a small bitmap cache, and access to the "config_pref"
 * preferences. Loading the class loads two native libraries. appContext must be set before any
 * preference or version method is used, because each one opens the preferences through it on first
 * use. Version methods store the version code under a caller's key, so that later calls can
 * compare what was stored with the current code.
 */
package com.melnetor.faceeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.SparseArray;

/**
 * FaceEditor的全局状态及应用级别的配置
 */
public class EditorState {
    static {
        System.loadLibrary("FacialOutline");
        System.loadLibrary("makeupengine");
    }

    /**
     * Resolved once when the class loads, from the external storage root.
     */
    public static final String resourceDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/HerCamera/.res";

    private static EditorState instance = null;

    /**
     * 临时bitmap缓存
     */
    public SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>(10);

    /**
     * app context
     */
    public Context appContext = null;

    public int screenWidth = 0;
    /**
     * 显示设备的尺寸
     */
    public int screenHeight = 0;

    public boolean engine = false;

    private SharedPreferences prefs = null;

    private String versionName = null;
    private int versionCode = -1;

    /**
     * Creates the single instance on the first call and returns that same instance after that.
     */
    public static EditorState getInstance() {
        if (instance == null)
            instance = new EditorState();
        return instance;
    }

    private EditorState() {
    }

    /**
     * 将版本号保存到preferences中，如果已经存储就不再保存。
     */
    public boolean initVersionIfAbsent(String keyPrefix) {
        boolean written = false;
        if (prefs == null)
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        int versionSaved = prefs.getInt(keyPrefix, -1);
        if (versionSaved == -1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(keyPrefix, getVersionCode());
            editor.apply();
            written = true;
        }
        return written;
    }

    public int getVersionCode() {
        loadPackageInfo();
        return versionCode;
    }

    /**
     * The package lookup must succeed before anything is stored, and then the fixed code 446 and
     * its name are used. If the lookup throws, versionCode keeps its earlier value, which is -1
     * before any success.
     */
    private void loadPackageInfo() {
        PackageManager manager = appContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            int packageVersionCode = info.versionCode;
            // 版本号固定，不使用包信息中的值
            this.versionCode = 446;
            String packageVersionName = info.versionName;
            this.versionName = "2.52.446";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the key "filter_new" is checked, and other keys give false. For example, with nothing
     * saved the stored value reads as 0, which differs from 446, so the result is true.
     */
    public boolean isFilterNewer(String keyPrefix) {
        boolean newer = false;
        if (keyPrefix == "filter_new") {
            if (prefs == null)
                prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
            int versionSaved = prefs.getInt(keyPrefix, 0);
            if (getVersionCode() != versionSaved) {
                newer = true;
            }
        }
        return newer;
    }

    /**
     * Writing the current code under the key makes isFilterNewer return false for that key until
     * the version code changes.
     */
    public void saveVersionCode(String key) {
        if (prefs == null)
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, getVersionCode());
        editor.apply();

    }

    public boolean getBooleanPref(String key) {
        if (prefs == null)
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        // A missing key reads as true, which is what isFirstShow relies on.
        return prefs.getBoolean(key, true);
    }

    public void setBooleanPref(String key, boolean flag) {
        if (prefs == null)
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    /**
     * True the first time it is asked for the key, false from then on.
     */
    public boolean isFirstShow(String key) {
        // The first call finds no value, reads true and stores false, so every later call reads
        // false.
        boolean first = getBooleanPref(key);
        if (first)
            setBooleanPref(key, false);
        return first;
    }

    public boolean getFacePointGuide() {
        if (prefs == null)
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("face_point_guide", true);
    }

    public boolean getScrollAnimation() {
        if (prefs == null)
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("scroll_animation_value_220_", true);
    }

    public void setFlag(String key, boolean flag) {
        if (prefs == null)
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    /**
     * The stored key is "new_icon_num_220_" followed by the prefix, so each prefix has its own
     * flag.
     */
    public void setNewIconFlag(String prefix, boolean flag) {
        if (prefs == null)
            prefs = appContext.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("new_icon_num_220_" + prefix, flag);
        editor.apply();
    }
}
