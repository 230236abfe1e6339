/*
 * Collects device, screen, locale, telephony and identifier values once into a static map when the
 * singleton is first built, and hands them out by key through getParams. The private constructor
 * fills that map by calling the private helpers in turn, and getInstance runs it only on its first
 * call, so the context passed to later calls is not used. The three header methods each build and
 * cache a static map once; all three use the same escaped user agent and differ only in
 * Content-Type. The device id is the IMEI when the permission is granted and an IMEI is available,
 * and otherwise a UUID kept in a file under the app's files directory, while getUuid keeps a
 * separate UUID in shared preferences.
 */
package com.dradeza.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 准备设备的参数信息。
 * 
 */
@NotProguard
public class ParamsUtil {

    /** 设备参数 */
    private static Map<String, String> params = new HashMap<String, String>();

    /** 用来缓存构造好的headers **/
    private static Map<String, String> baseHeaders;

    private static Map<String, String> formHeaders;

    private static Map<String, String> jsonHeaders;

    /**
     * Static, so the IMEI or file lookup runs at most once per process once a value is found.
     */
    private static String deviceIdCache = null;

    private static ParamsUtil instance;

    private ParamsUtil() {

    }

    /**
     * Values from getSystemProperty and getVmInstructionSet may be null; HashMap stores them, and
     * getParams then returns null for those keys.
     */
    private ParamsUtil(Context context) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int layout = r.getConfiguration().screenLayout;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // 设备
        params.put("device", Build.DEVICE);

        // 机器型号
        params.put("model", Build.MODEL);

        // 产品
        params.put("product", Build.PRODUCT);

        // 生产商，如HUAWEI
        params.put("device_manufacturer", Build.MANUFACTURER);

        // 设备类型，1: 平板 0: 手机
        params.put("device_type", getDeviceType(layout));

        // 宽
        params.put("display_width", Integer.toString(metrics.widthPixels));

        // 高
        params.put("display_height", Integer.toString(metrics.heightPixels));

        // 分辨率密度，0 为低，1 为中，2 为高
        params.put("screen_density", getScreenDensity(metrics));

        // 屏幕大小 0 undefined 1 small 2 normal 3 large 4 extra large
        params.put("screen_size", getScreenSize(layout));

        // sdk版本
        params.put("sdk", Integer.toString(Build.VERSION.SDK_INT));

        // 系统版本
        params.put("os_version", Integer.toString(Build.VERSION.SDK_INT));

        // 编译号
        params.put("os_build", Build.ID);

        // 系统版本号
        params.put("hardware_name", Build.DISPLAY);

        // 运营商
        if (null != tm) {
            // Without a telephony service the "carrier" key is never set.
            params.put("carrier", tm.getNetworkOperatorName());
        }

        // 系统语言
        params.put("lang", Locale.getDefault().getDisplayLanguage());

        // 语言代码
        params.put("lang_code", Locale.getDefault().getLanguage());

        // IMEI号
        params.put("imei", getDeviceId(context));

        // AndroidID
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("aid", androidId);

        // 广告id
        AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (adInfo != null) {
            // The "gaid" key stays absent when no advertising info is returned.
            params.put("gaid", adInfo.getId());
        }

        // display.id
        params.put("ro.build.display.id", getSystemProperty("ro.build.display.id"));

        // os.arch
        params.put("os.arch", getSystemProperty("os.arch"));

        // cpu abi
        params.put("ro.product.cpu.abi", getSystemProperty("ro.product.cpu.abi"));

        // cpu abi2
        params.put("ro.product.cpu.abi2", getSystemProperty("ro.product.cpu.abi2"));

        // 虚拟机指令集
        params.put("vm_isa", getVmInstructionSet());

        // 国家码
        params.put("country_code", getCountryCode(context));

        // 包名
        params.put("package_name", getPackageName(context));

        // 运营商信息
        params.put("carrier_info", getCarrierInfo(context));
        
        //sdk版本
        params.put("sdk_version", getSdkVersion(context));

        // ua
        params.put("ua", getUserAgent(context));
        ADLogger.d(String.format("first load params : %s", params.toString()));
    }

    /**
     * Lazy singleton; the static map stays empty until this first builds the instance.
     */
    public static ParamsUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ParamsUtil(context);
        }
        return instance;
    }
    
    /**
     * Reads "sdk_version" from the "core" preferences, giving "0" when it was never stored.
     */
    private String getSdkVersion(Context ctx) {
    	SharedPreferences sharedPreferences = ctx.getSharedPreferences("core", Context.MODE_PRIVATE);
    	String version = sharedPreferences.getString("sdk_version", "0");
    	return version;
    }

    /**
     * Built on the first call and returned as the same map afterwards, so the user agent is
     * captured once and a caller's edits reach every later caller.
     */
    public Map<String, String> baseHeaders(Context context) {
        if (baseHeaders == null) {
            baseHeaders = new HashMap<String, String>();
            baseHeaders.put("User-Agent", getUserAgent(context));
            baseHeaders.put("Content-Type", "application/octet-stream");
            baseHeaders.put("Connection", "close");
        }
        return baseHeaders;
    }

    public Map<String, String> jsonHeaders(Context context) {
        if (jsonHeaders == null) {
            jsonHeaders = new HashMap<String, String>();
            jsonHeaders.put("User-Agent", getUserAgent(context));
            jsonHeaders.put("Content-Type", "application/json");
            jsonHeaders.put("Connection", "close");
        }
        return jsonHeaders;
    }

    public Map<String, String> formHeaders(Context context) {
        if (formHeaders == null) {
            formHeaders = new HashMap<String, String>();
            formHeaders.put("User-Agent", getUserAgent(context));
            formHeaders.put("Content-Type", "application/x-www-form-urlencoded");
            formHeaders.put("Connection", "close");
        }
        return formHeaders;
    }

    /**
     * On API 17 and above it asks WebSettings for the default agent and falls back to the
     * http.agent property if that throws; below 17 it uses the property directly.
     */
    private String getUserAgent(Context context) {
        String userAgent;
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable t) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }

        StringBuilder sb = new StringBuilder();
        int length = userAgent.length();
        for (int i = 0; i < length; ++i) {
            char c = userAgent.charAt(i);
            if (c > '\u001f' && c < '\u007f') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int)c));
            }
        }
        return sb.toString();
    }

    // 获取网络状态
    public static String getContype(Context context) {
        // Returns a query fragment with a leading '&': "&con_type=2" on Wi-Fi, "&con_type=6" on
        // mobile and "&con_type=0" in every other case.
        String contype = "&con_type=";
        switch (ParamsUtil.getNetworkType(context)) {
        case "WIFI":
            contype += "2";
            break;
        case "MOBILE":
            contype += "6";
            break;
        case "unknown":
            contype += "0";
            break;
        default:
            contype += "0";
            break;
        }
        return contype;
    }

    /**
     * 
     * 获取网络类型(Wi-Fi/移动网络)
     * 
     * @param context
     *            上下文
     * @return String
     */
    public static String getNetworkType(Context context) {
        // NETWORKTYPE_WIFI 表示WIFI
        String netType = "unknown";
        // A null context, no active network, or an active type other than Wi-Fi or mobile all
        // leave "unknown".
        if (context != null) {
            ConnectivityManager connectivityMgr = null;
            if (context.getSystemService("connectivity") != null) {
                connectivityMgr = (ConnectivityManager)context.getSystemService("connectivity");
            }
            NetworkInfo activeNetInfo = null;
            if (connectivityMgr != null) {
                activeNetInfo = connectivityMgr.getActiveNetworkInfo();
            }
            if (activeNetInfo != null) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = "WIFI";
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netType = "MOBILE";
                }
            }
        }
        return netType;
    }

    /**
     * Returns null both for keys never set and for keys stored with a null value.
     */
    public String getParams(String key) {
        return params.get(key);
    }

    /**
     * 国家码
     */
    private String getCountryCode(Context context) {
        // Gives the SIM country ISO in upper case, e.g. "us" becomes "US", and "" when the service
        // is missing, the ISO is empty or the lookup throws.
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                countryCode = "";
            } else {
                String simCountryIso = tm.getSimCountryIso();
                countryCode = TextUtils.isEmpty(simCountryIso) ? countryCode : simCountryIso.toUpperCase();
            }
        } catch (Exception e) {

        }
        return countryCode;
    }

    /**
     * 包名
     */
    private String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 运营商信息：运营商代码加运营商名称
     */
    private String getCarrierInfo(Context context) {
        String carrierInfo = "unknow";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Operator code and name are joined with no separator; "unknow" remains when the
                // service is missing or the call throws.
                carrierInfo = telephonyManager.getNetworkOperator() + telephonyManager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            ADLogger.d("getCarrier error", e);
            carrierInfo = "unknow";
        }
        return carrierInfo;
    }

    /**
     * 获取设备类型,只能做一个笼统性的定义. 1: 平板 0: 手机
     */
    private String getDeviceType(int layout) {
        // Only the size bits of screenLayout count: large and xlarge give "1", and every other
        // size gives "0".
        switch (layout & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            return "1";
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        default:
            return "0";
        }
    }

    /**
     * 分辨率密度，0 为低，1 为中，2 为高
     */
    private String getScreenDensity(DisplayMetrics metrics) {
        // A densityDpi of 0 counts as medium; below 140 gives "0", above 200 gives "2", and 140 to
        // 200 gives "1", e.g. 120 gives "0", 160 gives "1" and 240 gives "2".
        int density = metrics.densityDpi;
        if (density == 0) {
            return "1";
        }
        if (density < 140) {
            return "0";
        } else if (density > 200) {
            return "2";
        } else {
            return "1";
        }
    }

    private String getScreenSize(int layout) {
        // Uses the same size bits as getDeviceType, mapping undefined, small, normal, large and
        // xlarge to "0" through "4".
        switch (layout & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            return "1";
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            return "2";
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            return "3";
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            return "4";
        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
        default:
            return "0";
        }
    }

    /**
     * 获取设备号：有读取手机状态权限且能取到IMEI时用IMEI，否则用安装文件中保存的随机uuid
     */
    private String getDeviceId(Context context) {
    	// Falls back to the installation file when the permission is missing or the IMEI is empty.
    	// A file error becomes a RuntimeException that passes out of the constructor and
    	// getInstance.
    	if (deviceIdCache == null) {
            final PackageManager pm = context.getPackageManager();
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_PHONE_STATE",
                    context.getPackageName())) {

                String imeiStr = tm != null ? tm.getDeviceId() : null;
                if (!TextUtils.isEmpty(imeiStr)) {
                	deviceIdCache = imeiStr;
                } else {
                    File installationFile = new File(context.getFilesDir(), "INSTALLATION");
                    try {
                    	deviceIdCache = getInstallDeviceId(installationFile);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                // 无权限
                File installationFile = new File(context.getFilesDir(), "INSTALLATION");
                try {
                	deviceIdCache = getInstallDeviceId(installationFile);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return deviceIdCache;
    }

    /**
     * 根据文件获取设备id：若文件不存在，则新建文件并写入一个新的uuid，然后读取文件内容作为设备唯一标识返回。
     * @param installationPath 路径，文件绝对路径
     * @return String
     * @throws IOException
     */
	private static String getInstallDeviceId(File installationPath) throws IOException {
		// The first call writes a fresh UUID, and later calls read the same file, so the id stays
		// the same across restarts while the file exists.
		if (!installationPath.exists()){
			writeUuidToFile(installationPath);
		}
		return readFileContent(installationPath);
	}
	
	/**
	 * 读取文件，获取内容
	 * @param installationPath 路径，文件绝对路径
	 * @return String
	 * @throws IOException
	 */
	private static String readFileContent(File installationPath) throws IOException{
		RandomAccessFile f = new RandomAccessFile(installationPath, "r");
        // Reads the whole file as bytes and decodes them with the platform default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
	}
	
	/**
	 * 写入一个随机设备id
	 * @param installationPath  路径，文件绝对路径
	 */
	private static void writeUuidToFile(File installationPath){
		// Writes the 36-character text form of a random UUID, encoded with the default charset.
		byte[] information = UUID.randomUUID().toString().getBytes();
        IOUtil.writeToFile(information, installationPath);
	}

    /**
     * Calls android.os.SystemProperties.get(key) through reflection, and any failure gives null.
     */
    @SuppressLint("PrivateApi")
    private static String getSystemProperty(String key) {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String)get.invoke(null, key);
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * Returns the VMRuntime object from its static getRuntime through reflection, or null on any
     * failure.
     */
    private Object getVmRuntime() {
        Object vmRuntime = null;
        Class[] classes = null;
        try {
            vmRuntime = ReflectionUtil.invokeStaticMethodFromLocal("dalvik.system.VMRuntime", "getRuntime", classes);
        } catch (Throwable e) {

        }
        return vmRuntime;
    }

    private String getVmInstructionSet() {
        String vmInstructionSet = null;
        try {
            // With a null runtime, invokeInstanceMethod throws a NullPointerException that is
            // caught here, so the result is null.
            vmInstructionSet = (String)ReflectionUtil.invokeInstanceMethod(getVmRuntime(), "vmInstructionSet",
                    null);
        } catch (Throwable e) {

        }
        return vmInstructionSet;
    }

    /**
     * Kept apart from the file-based device id: it is created once into the "UUID" preferences,
     * and apply() writes it in the background.
     */
    public String getUuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UUID", 0);
        String uid = sharedPreferences.getString("uuid", "");
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            SharedPreferences.Editor et = sharedPreferences.edit();
            et.putString("uuid", uid);
            et.apply(); // 提交修改
        }

        return uid;
    }

    /**
     * 根据权重随机出一个对象
     * 
     * @param map 对象与权重的映射
     * @return 选中的对象
     */
    public static <T> T randomByWeight(Map<T, Integer> map) {
        // A single entry is returned without a draw. Otherwise it draws temp in [0, sum) and walks
        // the entries adding up weights, and the first entry whose running total passes temp wins.
        // For example, with {A:1, B:3} the sum is 4, so temp 0 picks A and 1 to 3 pick B, giving B
        // a 3 in 4 chance. nextInt needs a positive sum.
        T t = null;
        if (null == map || map.isEmpty()) {
            t = null;
        } else if (map.size() == 1) {
            Iterator<T> iterator = map.keySet().iterator();
            // With exactly one key this loop runs once.
            while (iterator.hasNext()) {
                t = iterator.next();
            }
        } else {
            Set<Map.Entry<T, Integer>> entrySet = map.entrySet();
            int count = 0;
            for (Map.Entry<T, Integer> set : entrySet) {
                int num = set.getValue();
                count += num;
            }
            int temp = new Random().nextInt(count);
            int tCount = 0;
            for (Map.Entry<T, Integer> set : entrySet) {
                int num = set.getValue();
                tCount += num;
                if (temp < tCount) {
                    t = set.getKey();
                    break;
                }
            }
        }
        return t;
    }

}
