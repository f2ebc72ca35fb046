/*
 * Tracks attachment downloads by handing tasks to the singleton DownloadManager and mirroring each
 * task as a row in the Frame_DownLoad table, keyed by DownloadId and also looked up by Url.
 * downloadAttach and downloadAttachSilently choose between opening an already finished file and
 * calling startDownload. startDownload reuses or creates a record, queues it and saves it. The
 * query methods rebuild DownloadInfo objects from rows, and checkFileIntegrity resets rows whose
 * file size disagrees with the stored size. Status 4 marks a finished download and 1 an unfinished
 * one.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.download.DownloadInfo;
import com.quaralia.frame.download.DownloadManager;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.file.FileUriUtils;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 附件下载帮助类
 * 主要用于附件下载任务的管理(创建任务、取消任务、更新任务,数据库方面)
 */
public class AttachDownloadHelper {

    DownloadManager downloadService;// 全局单例的下载管理器
    AppDatabaseManager dbHelper;// 数据库管理器
    /**
     * Every database method reassigns this handle from getWritableDatabase before it runs, rather
     * than keeping one handle from the constructor.
     */
    private SQLiteDatabase db;
    /**
     * The pattern always prints two decimals, so 25 becomes "25.00".
     */
    DecimalFormat percentFormat = new DecimalFormat("0.00");
    Activity activity;
    /**
     * startDownload opens this screen unless it is told to run silently.
     */
    Class downloadActivity;

    public AttachDownloadHelper(Activity activity) {
        this.activity = activity;
        downloadService = DownloadManager.getInstance(activity);
        dbHelper = AppDatabaseManager.getInstance();
        downloadActivity = MOADownloadAttachManagerActivity.class;
    }

    /**
     * 下载附件
     * @param downloadUrl 附件服务器下载地址
     * @param fileName 附件名称。作为下载文件名称及数据库附件说明
     * @param fileType 附件类型。例如待办应用下载的附件就传'待办'
     * @param autoDownload true自动下载到本地，false如果文件已存在只打开，不存在则下载
     * @return 返回下载任务唯一标识（返回-1表示已存在）
     */
    public long downloadAttach(String downloadUrl, String fileName, String fileType, boolean autoDownload) {
        // With autoDownload the finished-file check is skipped and startDownload always runs.
        // Without it, a finished local copy is opened and -1 is returned instead of a task id.
        long taskId ;
        if(autoDownload){
            taskId = startDownload(downloadUrl, fileName, fileType, false, autoDownload);
        }else{
            if(!openIfDownloaded(downloadUrl)) {// 下载之前已经从数据库进行一次查询，判断当前url是否已下载
                taskId = startDownload(downloadUrl, fileName, fileType, false, autoDownload);
            }else{
                taskId = -1 ;
            }
        }
        return taskId ;
    }

    /**
     * 下载附件，不打开下载管理界面
     */
    public long downloadAttachSilently(String downloadUrl, String fileName, String fileType, boolean autoDownload) {
        // The decision is the same as in downloadAttach; the only difference is that startDownload
        // is told not to open the download management screen.
        long taskId ;
        if(autoDownload){
            taskId = startDownload(downloadUrl, fileName, fileType, true, autoDownload);
        }else{
            if(!openIfDownloaded(downloadUrl)) {// 下载之前已经从数据库进行一次查询，判断当前url是否已下载
                taskId = startDownload(downloadUrl, fileName, fileType, true, autoDownload);
            }else{
                taskId = -1 ;
            }
        }
        return taskId ;
    }


    /**
     * @param url 附件下载地址
     * @param fileName 下载后本地文件名称
     * @param fileType 该文件所属类型，例如：待办应用的正文(待办)
     * @return 任务唯一标识
     */
    long startDownload(String url, String fileName, String fileType, boolean silently, boolean autoDownload) {
        DownloadInfo task;
        // The screen is opened before the record is looked up or queued, so it appears even when
        // the method ends up returning an existing id.
        if(!silently){
            Intent intent = new Intent(activity, downloadActivity);// 启动下载的主入口：下载管理界面
            intent.putExtra("Download", true);// 开始下载单个，用于区别“进入下载管理界面”的场景
            activity.startActivity(intent);
        }
        task = getTaskByUrl(url); // 先从数据库查询是否已有此文件的下载任务信息，没有返回空
        DownloadInfo newTask = new DownloadInfo();// 新建一个下载任务，后续任务数据都存储在此
        // A null or empty type also becomes the last folder of the path, so type 待办 gives the
        // storage path plus "/attach/待办".
        if (TextUtils.isEmpty(fileType)) {
            fileType = "其他";// 若不设置文件类型，默认归到“其他”类型
        }
        // 文件下载路径
        String path = AppUtil.getStoragePath()+"/attach/" + fileType;
        // The directory is created before any task is queued, so the download has a folder to
        // write into.
        FileOpener.ensureDirectory(path);
        // When no row exists for this URL, a new task with status 1 is queued and then saved.
        // saveTask runs after addDownload, so it stores whatever downloadId the task holds by
        // then, and it assigns one itself if that id is still zero or negative.
        if (task == null) {
            newTask.name = fileName;// 存储文件名称，后续作为下载管理界面显示的文件说明
            newTask.url = url;
            newTask.type = fileType;
            newTask.status = 1;// 设置任务状态为1：未完成
            newTask.fileDir = path;
            downloadService.addDownload(newTask, autoDownload);// 添加到下载队列
            saveTask(newTask);// 将任务信息存入数据库
            return newTask.downloadId;
        } else {
            // 如果任务表中已存在下载记录并且本地已存在该文件则直接返回任务标识，否则调用下载管理
            if (!autoDownload && new File(task.localPath).exists()) {
                // Only a request without autoDownload takes this shortcut; an auto request queues
                // the task again even when the file is present.
                return task.downloadId;
            }
            // For "待办" attachments the old file is removed and a download is forced, so a fresh
            // copy is always fetched.
            if ("待办".equals(fileType)) {
                // 删除本地文件，删除下载记录
                new File(task.localPath).delete();
                deleteRecord(task.downloadId);
                autoDownload = true;
            }

            // The record's directory is moved to the current path before it is queued again. The
            // old row goes, and saveTask inserts the one row under the id the new download gets.
            task.fileDir = path;
            deleteRecord(task.downloadId);
            // The old task object is reused, so the name, url, type and status read from its row
            // carry over into the new record.
            downloadService.addDownload(task, autoDownload);
            saveTask(task);
            return task.downloadId;
        }
    }

    /**
     * 格式化下载百分比，保留两位小数
     */
    public String getPercent(int receivedSize, int theFileSize) {
        // 避免theFileSize异常，出现除数为0的情况
        if (theFileSize == 0)
            return "0";
        // Multiplying by 1f forces float division. For example, 512 of 2048 bytes gives 0.25 × 100
        // = 25, returned as "25.00".
        return percentFormat.format((receivedSize * 1f / theFileSize * 1f) * 100);
    }

    /**
     * 查询 状态不是已完成 的下载任务
     * @return ArrayList<DownloadInfo>
     */
    public ArrayList<DownloadInfo> getUnfinishedTasks() {
        ArrayList<DownloadInfo> tasks = new ArrayList<DownloadInfo>();
        DownloadInfo task;
        final String sql = "select * from Frame_DownLoad where Status!=4";
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            task = new DownloadInfo();
            // Columns are looked up by name, so select * works whatever order the table's columns
            // are in.
            task.downloadId = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            task.status = cursor.getInt(cursor.getColumnIndex("Status"));
            // 数据库对该文件所属类型的定义type和filetype，这里定义为type=待办等字符串，filetype=几种媒体类型
            task.type = cursor.getString(cursor.getColumnIndex("Type"));
            task.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            task.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            task.name = cursor.getString(cursor.getColumnIndex("Name"));
            task.url = cursor.getString(cursor.getColumnIndex("Url"));
            task.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            task.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
            // checkFileIntegrity can lower the status to 1 both in this object and in the table,
            // so callers receive the corrected status.
            checkFileIntegrity(task);
            tasks.add(task);
        }
        cursor.close();
        return tasks;
    }

    /**
     * 查询 状态为已完成、文件类型为指定文件类型的下载任务
     * @return ArrayList<DownloadInfo>
     */
    public ArrayList<DownloadInfo> getFinishedByTypeAndFileType(String type, String filetype) {
        ArrayList<DownloadInfo> tasks = new ArrayList<DownloadInfo>();
        DownloadInfo task;
        final String sql = "select * from Frame_DownLoad where Type = ? and FileType = ? and Status=4";
        db = dbHelper.getWritableDatabase();
        // String.valueOf turns a null argument into the text "null", so a null type or filetype
        // matches only rows holding that literal text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type), String.valueOf(filetype)});
        while (cursor.moveToNext()) {
            task = new DownloadInfo();
            task.downloadId = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            task.status = cursor.getInt(cursor.getColumnIndex("Status"));
            task.type = cursor.getString(cursor.getColumnIndex("Type"));
            task.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            task.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            task.name = cursor.getString(cursor.getColumnIndex("Name"));
            task.url = cursor.getString(cursor.getColumnIndex("Url"));
            task.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            task.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
            // Unlike getUnfinishedTasks, finished rows are returned exactly as stored, with no
            // file size check.
            tasks.add(task);
        }
        cursor.close();
        return tasks;
    }

    /**
     * 查询 状态为已完成、所属类型为指定类型的下载任务
     * @return ArrayList<DownloadInfo>
     */
    public ArrayList<DownloadInfo> getFinishedByType(String type) {
        ArrayList<DownloadInfo> tasks = new ArrayList<DownloadInfo>();
        DownloadInfo task;
        // The filter matches getFinishedByTypeAndFileType, except that rows of every media file
        // type are included.
        final String sql = "select * from Frame_DownLoad where Type = ? and Status=4";
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
        while (cursor.moveToNext()) {
            task = new DownloadInfo();
            task.downloadId = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            task.status = cursor.getInt(cursor.getColumnIndex("Status"));
            task.type = cursor.getString(cursor.getColumnIndex("Type"));
            task.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            task.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            task.name = cursor.getString(cursor.getColumnIndex("Name"));
            task.url = cursor.getString(cursor.getColumnIndex("Url"));
            task.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            task.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
            tasks.add(task);
        }
        cursor.close();
        return tasks;
    }

    /**
     * 继续下载任务
     * @param fileDownloadId
     */
    public void resumeTask(long fileDownloadId) {
        // getTaskById returns an empty DownloadInfo rather than null when the id has no row, and
        // that empty object is what reaches startDownload.
        DownloadInfo downloadInfo = getTaskById(fileDownloadId);
        downloadService.startDownload(downloadInfo);
    }

    /**
     * 删除本地数据库记录（根据任务ID）
     */
    public void removeTaskRecord(long fileDownloadId) {
        // Only the table row is removed; the local file and the download manager are not touched
        // here.
        deleteRecord(fileDownloadId);
    }

    /**
     * 存储任务信息
     * @param task
     */
    public void saveTask(DownloadInfo task) {
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A zero or negative id is replaced by the id of a newly created Thread object that is
        // never started. Thread ids are positive, so the row always gets a positive key.
        if (task.downloadId <= 0) {
            task.downloadId = new Thread().getId();
        }
        values.put("DownLoadId", task.downloadId);
        // A null name or size is stored as an empty string. An empty FileSize is what makes
        // checkFileIntegrity skip its size comparison.
        values.put("Name", task.name == null ? "" : task.name);
        values.put("Type", task.type);
        values.put("FileSize", task.fileSize == null ? "" : task.fileSize);
        values.put("Status", task.status);
        values.put("LocalPath", task.localPath);
        values.put("Url", task.url);
        values.put("FileDir", task.fileDir);
        // The media category is worked out again from the name on every save. It overwrites any
        // fileType the task already carried, and it is written both to the task and to the row.
        task.fileType = getFileType(task.name); // 根据文件名称，获取文件媒体类型
        values.put("FileType", task.fileType);
        // This is a plain insert, not an update, which is why startDownload deletes the old row
        // before calling saveTask.
        db.insert("Frame_DownLoad", null, values);
    }

    /**
     * 修改任务名称
     * @param taskName 新的任务名称
     * @param downloadTask 下载任务
     */
    public void updateTaskName(String taskName, DownloadInfo downloadTask) {
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the name and local path are rewritten for the row whose id matches; the other
        // columns keep their values.
        values.put("Name", taskName);
        values.put("LocalPath", downloadTask.localPath);
        db.update("Frame_DownLoad", values, "DownloadId = ?", new String[]{String.valueOf(downloadTask.downloadId)});
    }

    /**
     * 文件已下载完成时打开文件
     * @param downloadUrl
     * @return 已打开返回true
     */
    public boolean openIfDownloaded(String downloadUrl) {
        // Only the first row for the URL is read. When no row exists, task keeps a null localPath
        // and the method returns false without opening anything.
        String selectSql = "select * from Frame_DownLoad where Url = ?";
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(downloadUrl)});
        DownloadInfo task = new DownloadInfo();
        if (cursor.moveToNext()) {
            task.downloadId = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            task.status = cursor.getInt(cursor.getColumnIndex("Status"));
            // 数据库对该文件所属类型的定义type和filetype，这里定义为type=待办等字符串，filetype=几种媒体类型
            task.type = cursor.getString(cursor.getColumnIndex("Type"));
            task.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            task.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            task.name = cursor.getString(cursor.getColumnIndex("Name"));
            task.url = cursor.getString(cursor.getColumnIndex("Url"));
            task.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            task.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
        }
        cursor.close();
        if (task.localPath != null && !"".equals(task.localPath)) {
            File file = new File(task.localPath);
            // The file must exist, be non-empty, and belong to a row with status 4, so a partly
            // downloaded file with status 1 is not opened. File.length returns 0 for a missing
            // file.
            if (file.exists() && file.length() != 0 && task.status == 4)// 本地已经存在，直接打开
            {
                FileUriUtils.openFile(activity, file);
                return true;
            }
        }
        return false;
    }

    /**
     * 任务状态校验
     * @param task
     */
    void checkFileIntegrity(DownloadInfo task) {
        // Nothing is checked when localPath is null or FileSize is empty; otherwise FileSize is
        // read with Integer.parseInt. For example, FileSize "2048" with a 1024-byte file and no
        // active download sets status 1 in the object and in the row.
        if (task.localPath != null) {
            File file = new File(task.localPath);
            if (!"".equals(task.fileSize) && file.length() != Integer.parseInt(task.fileSize)) {
                if (!DownloadManager.getInstance(activity).isDownloading(task.downloadId)) {
                    // 文件大小不对并且任务不在下载队列中时，才修改下载状态
                    task.status = 1;
                    db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("Status", task.status);
                    db.update("Frame_DownLoad", values, "DownloadId = ?", new String[]{String.valueOf(task.downloadId)});
                }
            }
        }
    }

    /**
     * 查询任务信息
     * @param taskId
     * @return
     */
    public DownloadInfo getTaskById(long taskId) {
        DownloadInfo task = new DownloadInfo();
        // The id is a long concatenated straight into the SQL text, so no argument array is
        // passed.
        final String sql = "select * from Frame_DownLoad where DownloadId = " + taskId;
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // When no row matches, the method returns a blank DownloadInfo, whereas getTaskByUrl
        // returns null in that case.
        if (cursor.moveToNext()) {
            task.downloadId = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            task.status = cursor.getInt(cursor.getColumnIndex("Status"));
            // 数据库对该文件所属类型的定义type和filetype，这里定义为type=待办等字符串，filetype=几种媒体类型
            task.type = cursor.getString(cursor.getColumnIndex("Type"));
            task.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            task.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            task.name = cursor.getString(cursor.getColumnIndex("Name"));
            task.url = cursor.getString(cursor.getColumnIndex("Url"));
            task.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            task.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
        }
        cursor.close();
        return task;
    }

    /**
     * 查询任务信息
     * @param url
     * @return 没有记录时返回null
     */
    public DownloadInfo getTaskByUrl(String url) {
        DownloadInfo task = null;
        final String sql = "select * from Frame_DownLoad where Url = ?";
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(url)});
        if (cursor.moveToNext()) {
            task = new DownloadInfo();
            task.downloadId = cursor.getLong(cursor.getColumnIndex("DownLoadId"));
            task.status = cursor.getInt(cursor.getColumnIndex("Status"));
            // 数据库对该文件所属类型的定义type和filetype，这里定义为type=待办等字符串，filetype=几种媒体类型
            task.type = cursor.getString(cursor.getColumnIndex("Type"));
            task.fileSize = cursor.getString(cursor.getColumnIndex("FileSize"));
            task.localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            task.name = cursor.getString(cursor.getColumnIndex("Name"));
            task.url = cursor.getString(cursor.getColumnIndex("Url"));
            task.fileDir = cursor.getString(cursor.getColumnIndex("FileDir"));
            task.fileType = cursor.getString(cursor.getColumnIndex("FileType"));
        }
        cursor.close();
        return task;
    }

    /**
     * 根据文件名称后缀，获取文件类型
     * @param fileName
     * @return
     */
    public String getFileType(String fileName) {
        String filetype = "FILE_TYPE_OTHER";
        // The extension is the text after the last dot, so "report.final.pdf" gives "pdf". A name
        // with no dot yields the whole name, because lastIndexOf returns -1 and substring then
        // starts at 0.
        String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
        // The extension sets are tried in the order office, photo, music, video. The first match
        // wins, and any other extension stays FILE_TYPE_OTHER.
        if (DownloadInfo.docExtensions.contains(fileExt)) {
            filetype = "FILE_TYPE_OFFICE";
        } else if (DownloadInfo.imageExtensions.contains(fileExt)) {
            filetype = "FILE_TYPE_PHOTO";
        } else if (DownloadInfo.audioExtensions.contains(fileExt)) {
            filetype = "FILE_TYPE_MUSIC";
        } else if (DownloadInfo.videoExtensions.contains(fileExt)) {
            filetype = "FILE_TYPE_VIDEO";
        } else {
            filetype = "FILE_TYPE_OTHER";
        }
        return filetype;
    }

    /**
     * 暂停任务
     */
    public void cancelTask(long downloadId) {
        // Pausing leaves the Frame_DownLoad row in place, so resumeTask can still find the task by
        // its id.
        this.downloadService.pauseDownload(downloadId);
    }

    /**
     * 删除数据库记录
     * @param downloadId
     */
    void deleteRecord(long downloadId) {
        db = dbHelper.getWritableDatabase();
        db.delete("Frame_DownLoad", "DownloadId = ?", new String[]{String.valueOf(downloadId)});

    }
}
