/*
 * Process-wide coordinator that creates DownloadTask threads, keeps them in a map keyed by
 * download id, and throttles new downloads by counting Frame_DownLoad rows with Status 0.
 * addDownload resolves the target path and either starts the task or marks the info queued. A task
 * that finishes, pauses or fails calls resumeNext, which starts the first row with Status 3. A
 * single listener, held statically on DownloadTask, receives every task's events; tasks write
 * start, pause and finish status only when it is set, so setListener should come before downloads
 * start.
 */
package com.quaralia.frame.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.app.AppUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    /**
     * This is the context given to the first getInstance call, because later calls ignore their
     * argument; addDownload hands it to each new task for the finish broadcast.
     */
    Context context;

    DownloadManager(Context context) {
        // Download threads call resumeNext while the UI thread adds and starts downloads.
        tasks = Collections.synchronizedMap(new HashMap<Long, DownloadTask>());
        this.context = context;
    }

    private static DownloadManager instance;

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Splits at the first dot, so report.tar.gz gives the base report and the suffix .tar.gz. It
     * then tries report_1.tar.gz, report_2.tar.gz and so on until no such file exists in
     * directory. The counter starts at 1 even when the plain name is free, and a name with no dot
     * just gets _1, _2 appended.
     */
    public static String uniqueFileName(String directory, String fileName) {
        int dotIndex = fileName.indexOf(".");
        String suffix = "";
        if (dotIndex == -1) {
            suffix = "";
        } else {
            suffix = fileName.substring(fileName.indexOf("."));
            fileName = fileName.substring(0, fileName.indexOf("."));
        }
        int index = 0;
        String newFileName;
        do {
            index += 1;
            newFileName = fileName + "_" + index + suffix;
        } while (new File(directory + "/" + newFileName).exists());
        return newFileName;
    }

    /**
     * 获取唯一文件名
     */
    private String uniqueFileName(DownloadInfo fileInfo) {
        // Looks in fileDir, so fileDir must already be set, as addDownload does before calling
        // this.
        return uniqueFileName(fileInfo.fileDir, fileInfo.name);
    }

    private static String baseName(String name) {
        // Keeps the text after the last forward or back slash and turns . and .. into an empty
        // string, so a decoded name cannot add directory levels to the path.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * Entries are put on every start and never removed in this class, so an id stays present after
     * its task ends, pauses or fails.
     */
    private Map<Long, DownloadTask> tasks;

    /**
     * 生成下载记录ID，并自增
     */
    public long generateDownloadId() {
        String idStr = ConfigManager.getConfigValue("Gen_DownloadId");
        // A missing or empty counter counts as 0, so the first id is 1; the incremented value is
        // stored back before it is returned.
        long id = Long.parseLong((idStr == null || "".equals(idStr) ? "0" : idStr)) + 1;
        ConfigManager.setConfigValue("Gen_DownloadId", id + "");
        return id;
    }

    public void setListener(DownloadListener listener) {
        // The listener is a static field of DownloadTask, so this replaces it for every running
        // task.
        DownloadTask.setListener(listener);
    }

    /**
     * Clears the listener if it is still the given one, so a screen that goes leaves a later
     * screen's listener alone.
     */
    public void removeListener(DownloadListener listener) {
        if (DownloadTask.listener == listener) {
            DownloadTask.setListener(null);
        }
    }

    public void startDownload(DownloadInfo downloadFileInfo) {
        DownloadTask exist = tasks.get(downloadFileInfo.downloadId);
        // A running task is left alone. A new thread replaces a missing or paused one under the
        // same id, and DownloadTask resumes from the length of the file already at localPath.
        if (exist == null || exist.paused) {
            DownloadTask redownload = new DownloadTask(downloadFileInfo.url, downloadFileInfo.localPath, downloadFileInfo.downloadId);
            redownload.start();
            tasks.put(downloadFileInfo.downloadId, redownload);
        }
    }

    public void addDownload(DownloadInfo fileInfo, boolean autoRename) {
        // An empty directory falls back to the attach folder under the app storage path.
        if (TextUtils.isEmpty(fileInfo.fileDir)) {
            fileInfo.fileDir = AppUtil.getStoragePath() + "/attach";
        }
        // 文件名
        if (TextUtils.isEmpty(fileInfo.name)) {
            // The name is the last URL segment. Only when that segment has a query is the query
            // cut off and the rest percent-decoded and passed through baseName: .../a%20b.pdf?x=1
            // gives a b.pdf, while .../a%20b.pdf keeps its encoded form.
            fileInfo.name = fileInfo.url.substring(fileInfo.url.lastIndexOf("/") + 1);
            // 去除url中的参数
            if (fileInfo.name.contains("?")) {
                fileInfo.name = fileInfo.name.substring(0, fileInfo.name.indexOf("?"));
                fileInfo.name = baseName(URLDecoder.decode(fileInfo.name));
            }
        }
        // 本地全路径
        fileInfo.localPath = fileInfo.fileDir + "/" + fileInfo.name;
        // 确保目录存在
        if (ensureDirectory(fileInfo.fileDir)) {
            File file = new File(fileInfo.localPath);
            // 本地文件已存在时，重命名下载文件
            if (autoRename && file.exists()) {
                fileInfo.name = uniqueFileName(fileInfo);
                fileInfo.localPath = fileInfo.fileDir + "/" + fileInfo.name;
            }
            // 生成下载任务
            DownloadTask task = new DownloadTask(fileInfo.url, fileInfo.localPath);
            task.setContext(this.context);
            fileInfo.downloadId = task.getDownloadId();
            tasks.put(fileInfo.downloadId, task);

            // With five or more Status 0 rows, the task stays unstarted in the map and only the
            // info is marked 3. resumeNext later starts a fresh task from a Status 3 row, and that
            // task replaces the map entry with the same id.
            if (isQueueFull()) {
                fileInfo.status = 3;
            } else {
                task.start();
            }
        }
    }

    public boolean isDownloading(long downLoadId) {
        // True for any id put into the map, including tasks that have finished, failed or never
        // started.
        if (tasks.get(downLoadId) != null) {
            return true;
        }
        return false;
    }

    /**
     * An existing directory counts as success. Otherwise mkdirs creates it along with any missing
     * parents and returns false on failure, which includes a plain file already sitting at that
     * path.
     */
    boolean ensureDirectory(String dir) {
        File file = new File(dir);
        if (file.exists() && file.isDirectory())
            return true;
        else
            return file.mkdirs();
    }

    int countWaiting() {
        // Counts rows with Status 0, the value DownloadTask writes when a download begins. An
        // empty result counts as 0, and the cursor is closed before returning.
        SQLiteDatabase db = AppDatabaseManager.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from Frame_DownLoad where Status=0", null);
        int result = 0;
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    boolean isQueueFull() {
        int size = countWaiting();
        // Five active rows is the limit.
        return size >= 5;
    }

    public void resumeNext(long downloadId) {
        // Starts at most one download per call: the first Status 3 row the query returns, in no
        // defined order since there is no ORDER BY. That row is rebuilt into a DownloadInfo and
        // run under its stored id. The row's status is not changed here; the new task writes
        // Status 0 when it starts with a listener set.
        SQLiteDatabase db = AppDatabaseManager.getInstance().getWritableDatabase();
        String sql = "select * from Frame_DownLoad where Status = 3";
        DownloadInfo info = null;
        Cursor cs = db.rawQuery(sql, null);
        if (cs.moveToNext()) {
            info = new DownloadInfo();
            info.downloadId = cs.getLong(cs.getColumnIndex("DownLoadId"));
            info.status = cs.getInt(cs.getColumnIndex("Status"));
            info.type = cs.getString(cs.getColumnIndex("Type"));
            info.fileSize = cs.getString(cs.getColumnIndex("FileSize"));
            info.localPath = cs.getString(cs.getColumnIndex("LocalPath"));
            info.name = cs.getString(cs.getColumnIndex("Name"));
            info.url = cs.getString(cs.getColumnIndex("Url"));
            info.fileDir = cs.getString(cs.getColumnIndex("FileDir"));
            info.fileType = cs.getString(cs.getColumnIndex("FileType"));
        }
        cs.close();
        if (info != null) {
            DownloadTask redownload = new DownloadTask(info.url, info.localPath, info.downloadId);
            redownload.start();
            tasks.put(info.downloadId, redownload);

        }
    }

    public void pauseDownload(long downloadId) {
        // Only sets the task's flag. The task's run loop checks it about once a second; with a
        // listener set, it then saves Status 1, reports onPaused and starts the next queued
        // download.
        DownloadTask task = tasks.get(downloadId);
        if (task != null) {
            task.setPaused(true);
        }
    }
}
