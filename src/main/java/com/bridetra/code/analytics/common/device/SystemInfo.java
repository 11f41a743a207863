/*
 * Answers network, process, memory and CPU questions for the analytics code through static helpers
 * plus one eagerly created singleton. init must run before getMemoryInfo or isMainProcess() return
 * meaningful data, because it supplies the ActivityManager, the reusable MemoryInfo and the
 * main-process flag. Network answers flow from getNetworkType, which isWifi, getWifiBssid and
 * getNet all depend on. That method first checks ACCESS_NETWORK_STATE through hasPermission. The
 * CPU and process-name helpers read the /proc file system directly and report failures through
 * fallback values rather than exceptions.
 */
package com.bridetra.code.analytics.common.device;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.Report;
import com.bridetra.code.analytics.common.NET;
import com.bridetra.code.analytics.common.encode.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统信息
 */
public class SystemInfo {
    /**
     * Created when the class loads, so getInstance never returns null, but its fields stay null or
     * zero until init is called.
     */
    private static SystemInfo instance = new SystemInfo();
    private ActivityManager activityManager;
    /**
     * Filled only by formatMemoryInfo when it is called with mode 0 or below; later calls with a
     * positive mode reuse that last snapshot.
     */
    private ActivityManager.MemoryInfo memoryInfo;
    private int processId;
    private boolean mainProcess;

    private static final Map stateMap = new StateMap();
    private static String cachedSimOperator;

    private SystemInfo() {
    }

    //返回SystemInfo的实例
    public static SystemInfo getInstance() {
        return instance;
    }

    public void init() {
        this.activityManager = (ActivityManager) Report.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        this.processId = android.os.Process.myPid();
        this.memoryInfo = new ActivityManager.MemoryInfo();
        // mainProcess takes whatever isMainProcess(packageName) returns; isMainProcess() reports
        // this value without computing it again.
        mainProcess = isMainProcess(Report.getApplicationContext().getPackageName());
    }

    /**
     * 获取wifi路由器的mac地址,这个是判断设备位置的一种方式
     *
     * @return
     */
    public static String getWifiBssid() {
        String bssid = "";
        // The BSSID is only read when getNetworkType reports WIFI and Wi-Fi is enabled; otherwise
        // the empty string is returned.
        if (isWifi()) {
            WifiManager wifiManager = (WifiManager) Report.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                bssid = connectionInfo.getBSSID();
            }
        }
        return bssid;
    }

    /**
     * 判断是否连接的是wifi网络
     *
     * @return
     */
    public static boolean isWifi() {
        return "WIFI".equals(getNetworkType());
    }

    /**
     * 查看app是否处于后台
     *
     * @return boolean 返回是否在后台，true：后台，false：前台
     */
    public static boolean isAppBackground() {
        ActivityManager am = (ActivityManager) Report.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes =
                am.getRunningAppProcesses();
        if (processes != null) {

            // Only a process whose name equals the package name counts, so secondary processes
            // with other names never mark the app as foreground. A null process list also yields
            // true, meaning background.
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(DeviceInfo.getPackageName())) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 查看或者校验权限
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // Without a package manager or package name no check is possible, so the permission is
            // treated as not granted.
            if (pm == null || packageName == null) {
                RLog.i("Can't check configuration when using a Context with null packageManager or packageName");
                return false;
            }
            if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                    permission,
                    packageName)) {
                return true;
            } else {
                // A denied permission also logs the manifest line that would grant it, for example
                // <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />.
                RLog.u("You can fix this by adding the following to your AndroidManifest.xml file:\n"
                        + "<uses-permission android:name=\"" + permission + "\" />");
                return false;
            }
        } catch (Exception e) {
            RLog.i(e.toString());
            return false;
        }
    }

    /**
     * 获取设备的网络类型
     *
     * @return 网络类型 , "WIFI", "4G", "3G", "2G", "NONET"
     */
    public static String getNetworkType() {
        // Without the permission the method reports NONET even if a network is up, and isWifi,
        // getWifiBssid and getNet inherit that result.
        if (!hasPermission(Report.getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE)) {
            return "NONET";
        }
        ConnectivityManager cm = (ConnectivityManager) Report.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            // Wi-Fi is checked first, so a device on both Wi-Fi and mobile data reports WIFI;
            // connecting counts as well as connected.
            NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(network != null && network.isConnectedOrConnecting()){
                return "WIFI";
            }
        }
        TelephonyManager tm = (TelephonyManager) Report.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = tm.getNetworkType();
        // Mobile generations come from the telephony network type; any type not listed here,
        // including UNKNOWN, falls through to NONET.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            {
                return "2G";
            }

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            return "3G";

            case TelephonyManager.NETWORK_TYPE_LTE: {
            return "4G";
        }  case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
            return "NONET";
        }
        }
        return "NONET";
    }

    // 检测网络是否可用
    public static boolean isNetworkConnected() {
        final Context context = Report.getApplicationContext();
        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取当前活动网络并判断是否已经连接
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取运营商MCCMNC
     */
    public static String getSimOperator() {
        if(TextUtils.isEmpty(cachedSimOperator)) {
            // An empty result leaves the cache marked unread, so the lookup repeats on the next
            // call.
            cachedSimOperator = ((TelephonyManager) Report.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        }
        return cachedSimOperator;
    }

    /**
     * 查看我们的网络是使用的是那种网络
     *
     * @return
     */
    public static NET getNet() {
        String type = getNetworkType();
        // Relies on getNetworkType returning exactly these strings; any other value maps to
        // NET_DEFAULT.
        switch (type) {
            case "WIFI":
                return NET.NET_WIFI;
            case "2G":
                return NET.NET_2G;
            case "3G":
                return NET.NET_3G;
            case "4G":
                return NET.NET_4G;
            case "NONET":
                return NET.NET_NO;
            default:
                return NET.NET_DEFAULT;
        }
    }

    /**
     * 获取cpu使用率
     */
    public static String getCpuUsage() {
        //cpu各项时间之和
        long totalTime[] = new long[2];
        //空闲时间，即cpu行中的第4项
        long idleTime[] = new long[2];
        double cpuRate = -1f;
        String statFilePath = "/proc/stat";
        String tempString;
        BufferedReader in = null;
        // The leading space in the pattern skips the digit inside labels such as cpu0, so only the
        // time columns after each label are summed.
        Pattern p = Pattern.compile(" [0-9]+");

        int cpuLineCount = 0;
        // Two passes read /proc/stat, and the difference between them gives the busy and idle time
        // spent in the interval.
        for (int index = 0; index < 2; index++) {
            totalTime[index] = 0; // 总时间
            idleTime[index] = 0; // 空闲时间
            try {
                FileReader fileReader = new FileReader(statFilePath);
                in = new BufferedReader(fileReader, 8192);
                int lineLoopCounter = 0;
                // 第二次读取时只处理第一次读到的cpu行数
                while ((tempString = in.readLine()) != null && (index == 0 || lineLoopCounter < cpuLineCount)) {
                    // The aggregate cpu line and any per-core lines are all summed into the same
                    // totals.
                    if (tempString.toLowerCase().startsWith("cpu")) {
                        lineLoopCounter++;
                        int k = 0;//标示第几项数据
                        //根据正则表达式查找字符串
                        Matcher matcher = p.matcher(tempString);
                        while (matcher.find()) {
                            try {
                                String match = matcher.group(0);
                                long time = Long.parseLong(match.trim());
                                totalTime[index] += time;
                                // The fourth number on a cpu line is the idle time, so k == 3
                                // selects it.
                                if (k == 3) {
                                    idleTime[index] += time;
                                }
                                k++;

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // cpuLineCount is updated after each line of the first pass, so it ends as the
                    // number of cpu lines seen. Each 50 ms sleep here adds to the gap before the
                    // second sample.
                    if (index == 0) {
                        cpuLineCount = lineLoopCounter;
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // If either total is 0, or both totals are equal, cpuRate stays at -1, which formats as
        // "-1.00".
        if (totalTime[0] > 0 && totalTime[1] > 0 && totalTime[0] != totalTime[1]) {
            final long total = totalTime[1] - totalTime[0];
            final long idle = idleTime[1] - idleTime[0];
            final long use = total - idle; //使用的时间
            // For example, totals of 1000 then 1100 and idle values of 700 then 760 give total
            // 100, idle 60, use 40 and a rate of 0.40.
            cpuRate = 1.0 * use / total;
        }
        // Locale.CHINA fixes the period as decimal separator, so the string does not vary with the
        // device locale.
        return String.format(Locale.CHINA, "%.2f", cpuRate);
    }

    /**
     * 格式化我们的内存信息的输出
     */
    public static String getMemoryInfo(int mode) {
        return getInstance().formatMemoryInfo(mode);
    }

    private String formatMemoryInfo(int mode) {
        // Only mode 0 or below refreshes the snapshot; a positive mode formats whatever the last
        // refresh stored, which is all zeros if none has happened yet.
        if (mode <= 0) {
            this.activityManager.getMemoryInfo(this.memoryInfo);
        }
        String totalMemory = null;
        // Below Jelly Bean totalMem is not read, so the output carries "totalMem:null".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMemory = Utils.formatSize(this.memoryInfo.totalMem);
        }
        String availMemory = Utils.formatSize(this.memoryInfo.availMem);
        String threshold = Utils.formatSize(this.memoryInfo.threshold);
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // getTotalPrivateDirty reports kilobytes, so it is scaled by 1024 to the bytes that
        // formatSize expects.
        String localMemory = Utils.formatSize(memoryInfo.getTotalPrivateDirty() * 1024);
        // The result reads like
        // totalMem:1.8GB|availMem:900MB|threshold:216MB|localMem:20.5MB|lowMem:false.
        StringBuilder result = new StringBuilder();
        result.append("totalMem:");
        result.append(totalMemory);
        result.append("|availMem:");
        result.append(availMemory);
        result.append("|threshold:");
        result.append(threshold);
        result.append("|localMem:");
        result.append(localMemory);
        result.append("|lowMem:");
        result.append(this.memoryInfo.lowMemory);
        return result.toString();
    }

    /**
     * 根据pid找到对应的进程名称
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            File cmdlineFile = new File("/proc/" + pid + "/cmdline");
            reader = new BufferedReader(new FileReader(cmdlineFile));
            String line = null;
            // The first line is trimmed and then replaced by each later line, so the last line
            // read is returned. An empty file makes readLine return null, and the resulting
            // exception yields "unknown".
            String processName = reader.readLine().trim();
            while (null != (line = reader.readLine())) {
                processName = line;
                RLog.i(processName);
            }
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "unknown";
    }


    public static boolean isMainProcess() {
        // Returns the flag stored by init, and false before init has run.
        return getInstance().mainProcess;
    }

    public static boolean isMainProcess(String packageName) {
        return false;
    }
}
