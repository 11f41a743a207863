/*
 * Watches the system ANR directory for files closed after writing, first logging what it can see
 * of the directory and its traces file. When the directory does not exist, watchAnrDirectory logs
 * and returns without starting the watch; in every other case it starts watching.
 */
package com.bridetra.code.analytics.crash;

import android.os.FileObserver;

import com.bridetra.code.analytics.RLog;

import java.io.File;

public class AnrFileObserver extends FileObserver {
    private static String anrDirPath="/data/anr";

    public AnrFileObserver(){
        super(anrDirPath,FileObserver.CLOSE_WRITE);
    }


    public void watchAnrDirectory(){
        File dirFile=new File(anrDirPath);
        // A missing directory ends the method before startWatching.
        if(!dirFile.exists()){
            RLog.u("ANR文件夹不存在");
            return;
        }else if(dirFile.isDirectory()){
            File anrFile=new File(dirFile,"traces.txt");
            if(anrFile.exists()){
                if(anrFile.canRead()){
                    RLog.u("date"+anrFile.lastModified());
                }
            }
        }else{
            // The path exists but is not a directory: only its readability and modification time
            // are logged, and watching still starts.
            if(dirFile.canRead()){
                RLog.u("dir date"+dirFile.lastModified());
            }else{
                RLog.u("当前不是文件夹 且不可读");
            }

        }
        super.startWatching();
    }

    @Override
    public void onEvent(int event, String path) {
    }

}
