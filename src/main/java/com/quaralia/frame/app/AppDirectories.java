/*
 * Prepares the app's folders under AppUtil.getStoragePath(): createAppDirs passes its fixed folder
 * list to createDirs, which makes each missing folder and then prunes old files in the log folder.
 */
package com.quaralia.frame.app;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.date.DateUtils;

import java.io.File;
import java.util.Date;

/**
 * 应用执行目录
 */
public class AppDirectories {

    /**
     * 删号5天前的日志
     */
    static void cleanOldLogs() {
        File dir = new File(AppUtil.getStoragePath() + "/log");
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.exists() && file.isFile()) {
                String fileName = file.getName();
                // Only the part before the first dot is read as the date, so a name in the form
                // yyyy-MM-dd.log yields its day.
                fileName = fileName.substring(0, fileName.indexOf("."));
                String today = DateUtils.format(new Date(), "yyyy-MM-dd");
                Date fileDate = DateUtils.parse(fileName, "yyyy-MM-dd");
                // Today is formatted and reparsed so both dates sit at midnight and the difference
                // counts whole days.
                Date toDay = DateUtils.parse(today, "yyyy-MM-dd");

                if (fileDate != null && toDay != null) {
                    long time = toDay.getTime() - fileDate.getTime();
                    // Five days is 432,000,000 ms, which fits in an int; a file dated five or more
                    // days before today is deleted, while one dated four days back stays.
                    if (time >= (5 * 24 * 3600 * 1000)) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 创建应用数据文件夹
     */
    public static void createDirs(String[] dirs) {
        for (String dir : dirs) {
            File d = new File(AppUtil.getStoragePath() + "/" + dir);
            if (!d.exists()) {
                d.mkdirs();
            }
        }

        cleanOldLogs();
    }

    /**
     * 创建app文件夹
     */
    public static void createAppDirs() {
        String[] appDirs = new String[]{"attach", "update", "upload", "im", "apps", "cache", "log"};
        createDirs(appDirs);
    }
}
