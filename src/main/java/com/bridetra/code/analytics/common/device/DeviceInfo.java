/*
 * Collects descriptive and identifying values about the host app and device for analytics, caching
 * each one in a static field after its first successful lookup. Every getter reads through
 * Report's application context. An empty or sentinel cache value means "not yet known", so a
 * failed lookup is tried again on the next call rather than remembered. init must run once to
 * capture the app label and to initialise SystemInfo. getUserAgent builds on getModel, and
 * getMacAddress falls back to Utils.readFile when the shell read yields nothing.
 */
package com.bridetra.code.analytics.common.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Build.VERSION;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridetra.code.analytics.Report;
import com.bridetra.code.analytics.common.encode.Utils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 设备信息类
 */
public class DeviceInfo {

    /**
     * 单例实例
     */
    private static DeviceInfo instance;

    /**
     * 私有变量，缓存设备相关信息
     */
    private static long startTime = System.currentTimeMillis();

    /**
     * -1 marks an unread version code; getVersionCode treats any value of 0 or below as unread.
     */
    private static int cachedVersionCode = -1;
    private static String cachedVersionName = "";
    private static String cachedPackageName = "";

    /**
     * Empty string is the "not yet known" marker for each cached String below, so a lookup that
     * yields "" is attempted again on the next call.
     */
    private static String cachedDeviceId = "";
    private static String reserved1 = "";
    private static String cachedModel = "";
    private static String reserved2 = "";
    private static String reserved3 = "";
    private static String reserved4 = "";

    private static String cachedMacAddress = "";
    private static String cachedUserAgent = "";

    private static String appName;

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // appName comes from the label in Report's ApplicationInfo, resolved through the passed
        // context's PackageManager. SystemInfo is initialised last so that its ActivityManager and
        // main-process flag are ready.
        instance = new DeviceInfo(context);
        ApplicationInfo applicationInfo = Report.getApplicationContext().getApplicationInfo();
        appName = applicationInfo.loadLabel(context.getPackageManager()).toString();
        SystemInfo.getInstance().init();
    }

    /**
     * 获取包名
     *
     * @return
     */
    public static String getPackageName() {
        if (!TextUtils.isEmpty(cachedPackageName)) {
            return cachedPackageName;
        }
        try {
            cachedPackageName = Report.getApplicationContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedPackageName;
    }

    /**
     * 获取应用版本名称
     *
     * @return
     */
    public static String getVersionName() {
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        try {
            Context context = Report.getApplicationContext();
            cachedVersionName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).
                    versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedVersionName;
    }

    /**
     * 获取应用版本编号
     *
     * @return
     */
    public static int getVersionCode() {
        // A stored code of 0 also fails this check, so a package whose versionCode is 0 is queried
        // on every call.
        if (cachedVersionCode > 0) {
            return cachedVersionCode;
        }
        try {
            Context context = Report.getApplicationContext();
            cachedVersionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).
                    versionCode;
        } catch (Exception e) {

        }
        return cachedVersionCode;
    }

    /**
     * 获取设备id
     * @return
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) Report.getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception thrown here, such as one for a missing phone-state permission, is
                // caught below and leaves the cache empty; a null or empty id is not stored
                // either, so the lookup repeats.
                String deviceId = telephonyManager.getDeviceId();
                if (null!=deviceId&& deviceId.length()>0){
                    cachedDeviceId = deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedDeviceId;
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getModel() {
        if (TextUtils.isEmpty(cachedModel)) {
            try {
                cachedModel = Build.MODEL;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedModel;
    }

    /**
     * 获取自本类加载以来经过的秒数
     */
    public static long getUptimeSeconds(){
     // startTime is set when the class loads, not in init; integer division truncates, so 2999 ms
     // elapsed gives 2.
     return   (System.currentTimeMillis()- startTime)/1000;
    }

    /**
     * 获取设备mac地址
     *
     * @return
     */
    public static String getMacAddress() {
        if (TextUtils.isEmpty(cachedMacAddress)) {
            try {
                Process process = null;
                String mac = "";
                try {
                    //读取wlan0的mac地址
                    process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                    InputStreamReader ir = new InputStreamReader(process.getInputStream());
                    LineNumberReader input = new LineNumberReader(ir);

                    // The loop ends once the first line has been read, trimmed and cached, or when
                    // readLine returns null at the end of the output.
                    while (null!=mac){
                        mac = input.readLine();
                        if (mac != null) {
                            cachedMacAddress = mac.trim();
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if (process != null) {
                        // The shell process is destroyed in finally whether the read succeeded or
                        // threw.
                        process.destroy();
                    }
                }
                // The eth0 file is used only when the wlan0 read produced nothing.
                if ("".equals(cachedMacAddress)) {
                    //读取不到时改用eth0的mac地址
                    cachedMacAddress = Utils.readFile("/sys/class/net/eth0/address").toUpperCase();
                    // readFile appends a newline after each line; cutting to 17 characters keeps
                    // the colon-separated form of a six-byte address such as AA:BB:CC:DD:EE:FF and
                    // drops that newline.
                    if (!TextUtils.isEmpty(cachedMacAddress) && cachedMacAddress.length() >= 17) {
                        cachedMacAddress = cachedMacAddress.substring(0, 17);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedMacAddress;
    }

    /**
     * 获取 厂商|型号|Android|系统版本 组成的字符串
     *
     * @return
     */
    public static String getUserAgent() {
        if (TextUtils.isEmpty(cachedUserAgent)) {
            String manufacturer = Build.MANUFACTURER;//制造商
            String mobileType = getModel();                 //模型
            String os = "Android";
            String osver = VERSION.RELEASE;             //android版本
            // The result has the form manufacturer|model|Android|release, and the model value
            // shares getModel's cache.
            cachedUserAgent = manufacturer + "|" + mobileType + "|" + os + "|" + osver;
        }
        return cachedUserAgent;
    }

    /**
     * 构造函数
     */
    private DeviceInfo(Context context) {

    }


}
