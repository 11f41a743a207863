/*
 * Small shared helpers for reading a text file into a string, turning byte counts into short size
 * labels, and checking the installed APK for a bundled native library. readFile backs the eth0 MAC
 * fallback in DeviceInfo, and formatSize backs the memory report in SystemInfo. None of them keep
 * state between calls.
 */
package com.bridetra.code.analytics.common.encode;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bridetra.code.analytics.RLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**工具类
 *
 */
public class Utils {

    /**
     * 读取文件内容
     */
    public static String readFile(String file) {
        File file1 = new File(file);
        //判断文件是否可读
        if(file1.exists() && file1.canRead()) {
            FileInputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            StringBuilder buildStr = new StringBuilder();
            try {
                inputStream = new FileInputStream(file1);
                inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                String line ="";
                while((line=bufferedReader.readLine())!=null){
                    RLog.i(line);
                    // Each line, including the last, is followed by "\n", so a one-line file comes
                    // back with a trailing newline.
                    buildStr.append(line).append("\n");
                }
                return buildStr.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                // The underlying stream is closed in finally, so the file is released whether
                // reading finished or failed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        RLog.i("file read fail "+ file);
        return "";
    }

    /**
     * 格式化文件大小的函数
     */
    public static String formatSize(long size) {
        float K = 1024f;
        long KB =(long)K;
        long MB =(long)(K*KB);
        long GB =(long)(K*MB);
        long TB =(long)(K*GB);
        if(size >=TB){
            return String.format(Locale.getDefault(),"%.1fTB",(float)size/TB);
        }

        if(size >=GB){
            return String.format(Locale.getDefault(),"%.1fGB",(float)size/GB);
        }

        if(size >=MB){
            float result = (float)size/MB;
            // Above 100 units the fraction is dropped, so 150 MB in bytes gives "150MB", while
            // 1536 bytes gives "1.5KB". These two branches format with the default locale.
            return   String.format(result>100?"%.0fMB":"%.1fMB",result);
        }


        if(size >=KB){
            float result = (float)size/KB;
            return   String.format(result>100?"%.0fKB":"%.1fKB",result);
        }
        return String.format(Locale.getDefault(),"%dB",size);
    }


    /**
     * 查看是否引入了我们的so库
     * @return
     */
    public static boolean hasNativeLib(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // The APK at sourceDir is opened as a zip archive so the library entry can be looked
            // up without extracting anything.
            ZipFile zipFile = new ZipFile(applicationInfo.sourceDir);

            ZipEntry zipEntry = zipFile.getEntry("lib/armeabi/libreport-lib.so");
            // The archive is closed right after the lookup, and the null check on the entry alone
            // decides the result; an IOException on opening returns false.
            zipFile.close();

            if (zipEntry == null){
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
