/*
 * One download, run on its own thread. run first requests the URL only for its headers, to learn
 * the total size and any server file name, and renames the target if needed. It then fetches the
 * rest in blocks of blockSizeMb through DownloadThread workers, starting each only after the
 * previous one ends. While a worker runs, the loop wakes about once a second to handle pause,
 * worker failure, a deleted file, progress and stalls. On finishing, pausing or failing it records
 * the result in this task's Frame_DownLoad row, reports to the static listener and calls
 * resumeNext, several of these only when a listener is set.
 */
package com.quaralia.frame.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.common.db.AppDatabaseManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class DownloadTask extends Thread {

    private Context context;
    // 下载线程个数
    private int threadCount = 5;

    public static void setListener(DownloadListener listener) {
        DownloadTask.listener = listener;
    }

    public long getDownloadId() {
        return downloadId;
    }

    /**
     * Block size in megabytes, shared by all tasks; 5 gives blocks of 5 × 1024 × 1024 bytes.
     */
    public static int blockSizeMb = 5;

    public DownloadTask(String url, String outFile) {
        this.url = url;
        this.localPath = outFile;
        // Used for new downloads, taking its id from the manager's persisted counter; the
        // three-argument constructor reuses a stored id to resume.
        downloadId = DownloadManager.getInstance(context).generateDownloadId();
    }

    public DownloadTask(String url, String outFile, long downloadId) {
        this.url = url;
        this.localPath = outFile;
        this.downloadId = downloadId;
    }

    // 文件总字节数
    private int totalSize = 0;
    // 文件路径
    String localPath;
    //所有线程下载好的字节数
    private int downloadedBytes = 0;

    File file;
    String url;
    // 下载进度停滞的最大轮询次数，每次轮询间隔1秒
    private static int maxStalls = 30;

    /**
     * Writes the status and byte count into this task's row; if the row has been deleted, the
     * update matches nothing.
     */
    void saveStatusAndSize(int status, int length) {
        SQLiteDatabase db = AppDatabaseManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Status", status);
        values.put("FileSize", length);
        db.update("Frame_DownLoad", values, "DownloadId = ?", new String[]{String.valueOf(downloadId)});
    }

    void saveSize(int length, long downloadId) {
        SQLiteDatabase db = AppDatabaseManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("FileSize", length);
        db.update("Frame_DownLoad", values, "DownloadId = ?", new String[]{String.valueOf(downloadId)});
    }

    /**
     * Removes this download's row; run uses it when the local file disappears mid-download.
     */
    void deleteRecord(long downloadId) {
        SQLiteDatabase db = AppDatabaseManager.getInstance().getWritableDatabase();

        db.delete("Frame_DownLoad", "DownloadId = ?", new String[]{String.valueOf(downloadId)});
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private static String baseName(String name) {
        // Same rule as DownloadManager.baseName: keeps the part after the last slash and drops .
        // and ..
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    void saveNameAndPath(String newFilePath) {
        SQLiteDatabase db = AppDatabaseManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // The name is taken after the last forward slash, matching how localPath is built with /.
        values.put("Name", newFilePath.substring(newFilePath.lastIndexOf("/") + 1));
        values.put("LocalPath", newFilePath);
        db.update("Frame_DownLoad", values, "DownloadId = ?", new String[]{String.valueOf(downloadId)});
    }

    private long downloadId;

    /**
     * Written by pauseDownload on another thread and read by the polling loop in run.
     */
    public boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private int blockSize;
    /**
     * Static, so every task reports to the same listener; leaving it null skips the callbacks and
     * the start, pause and finish status writes.
     */
    static DownloadListener listener;

    @Override
    public void run() {
        stallCount = 0;//重置停滞轮询计数
        try {
            URL netUrl = new URL(url);
            // Content-Disposition: attachment;filename=AppUtil.apk
            // Content-Range: bytes 0-1000/3500
            HttpURLConnection conn = (HttpURLConnection) netUrl.openConnection();
            // The size starts from getContentLength, which is -1 when unknown. A Content-Length
            // header then wins, or else the number after the / in Content-Range, so bytes
            // 0-1000/3500 gives 3500. A value above Integer.MAX_VALUE makes parseInt throw, and
            // the catch turns that into a failed download.
            totalSize = conn.getContentLength();
            Map<String, List<String>> mapHeader = conn.getHeaderFields();
            List<String> contentLengthList = mapHeader.get("Content-Length");
            List<String> contentRangeList = mapHeader.get("Content-Range");
            List<String> disps = mapHeader.get("Content-Disposition");
            // Only this connection's headers are used; each DownloadThread fetches the body from
            // netUrl itself.
            conn.disconnect();
            if (contentLengthList != null) {
                totalSize = Integer.parseInt(contentLengthList.get(0));
            } else if (contentRangeList != null) {
                String contentRange = contentRangeList.get(0);
                totalSize = Integer.parseInt(contentRange.substring(contentRange.indexOf("/") + 1));
            }
            // 生成文件
            file = new File(localPath);
            String oldName = file.getName();
            if (disps != null) {
                String disp = disps.get(0);
                // The name is the text after the first =, with one pair of surrounding quotes
                // removed, so attachment;filename="AppUtil.apk" gives AppUtil.apk. Without an =,
                // the whole header value is used.
                if (disp.contains("=")) {
                    int equalsIndex=disp.indexOf("=");
                    disp=disp.substring(equalsIndex+1);
                    if(disp.startsWith("\"")){
                        disp=disp.substring(1);
                    }
                    if(disp.endsWith("\"")){
                        disp=disp.substring(0,disp.length()-1);
                    }
                }
                String newName = baseName(URLDecoder.decode(disp));
                // Renaming happens only for a non-empty name that differs from the current one,
                // and only when the current name appears in the URL. A clash with an existing file
                // gets a _1, _2 suffix, and the new name and path are saved to the row.
                if (!TextUtils.isEmpty(newName) && url.contains(oldName) && !oldName.equals(newName)) {
                    localPath = localPath.replace(oldName, newName);
                    file = new File(localPath);
                    if (file.exists()) {
                        localPath = localPath.replace(newName, DownloadManager.uniqueFileName(file.getParent(), newName));
                        file = new File(localPath);
                    }
                    saveNameAndPath(localPath);
                }
            }
            // Status 0 and the size are stored only with a listener set, so without one this run
            // does not mark the row active.
            if (listener != null) {
                saveSize(totalSize, downloadId);//保存文件总大小
                saveStatusAndSize(0, totalSize);
                listener.onStart(downloadId, totalSize);
            }
            long existFileSize = file.length();
            // A file already as long as the reported size counts as complete, and the body is
            // never requested. When totalSize is 0, this includes a missing file, whose length is
            // 0.
            if (existFileSize == totalSize) {
                //文件已存在,下载完成
                if (context != null) {
                    // 发送下载完成的广播
                    Intent intent = new Intent("Brocast_Action_Download_Finish");
                    intent.putExtra("DownloadId", downloadId);
                    context.sendBroadcast(intent);
                }
                if (listener != null) {
                    listener.onPercent(downloadId, totalSize, totalSize);
                    listener.onFinish(downloadId, localPath);
                    saveStatusAndSize(4, totalSize);
                    DownloadManager.getInstance(context).resumeNext(downloadId);
                }
                return;
            } else if (existFileSize != 0) {
                // 计算线程数
                threadCount = (int) (totalSize - existFileSize) / (blockSizeMb * 1024 * 1024);
            } else {
                // 计算线程数
                threadCount = totalSize / (blockSizeMb * 1024 * 1024);
            }
            // The remainder is taken from what is left: 3 MB on disk of 13 MB leaves 10 MB, two
            // whole parts; 12 MB left of 13 adds a third part for the last 2 MB. The last part's
            // end is clamped to totalSize - 1.
            if ((totalSize - existFileSize) % (blockSizeMb * 1024 * 1024) != 0) {
                threadCount++;
            }
            // 计算每个线程的块大小
            blockSize = blockSizeMb * 1024 * 1024;
            // Progress starts at the bytes already on disk, and lastDownloaded starts there too,
            // so the first poll measures from that point.
            lastDownloaded = downloadedBytes = (int) existFileSize;
            // With the size unknown, any partial file is deleted and a single block is fetched
            // from byte 0 up to Integer.MAX_VALUE; the loop resets the counters to match.
            if (totalSize == -1) {
                this.file.delete();
                threadCount = 1;
            }
            for (int i = 0; i < threadCount; i++) {
                // Block i covers existFileSize + i × blockSize through existFileSize + (i + 1) ×
                // blockSize − 1: with 3 MiB on disk, block 0 runs from 3 MiB to 8 MiB − 1.
                int startPos = (int) (i * blockSize + existFileSize);// 开始位置
                int endPos = (int) ((i + 1) * blockSize - 1 + existFileSize);// 结束位置
                if (endPos >= totalSize) {
                    endPos = totalSize - 1;// 如果下载线程位置超出文件大小
                }
                if (totalSize == -1) {
                    downloadedBytes = 0;
                    lastDownloaded = 0;
                    startPos = 0;
                    endPos = Integer.MAX_VALUE;
                }
                DownloadThread thread = new DownloadThread(netUrl, file, startPos, endPos, this);
                thread.setName("Thread" + i);
                // Starting the worker and then waiting below until it ends makes the blocks run
                // strictly in sequence.
                thread.start();
                // 每隔1秒判断是否下载完成
                while (!thread.isFinished()) {
                    // Pause is checked before each sleep. Status 1 keeps only the bytes of
                    // completed blocks, since a later start resumes from the file length instead.
                    // run returns without waiting for the worker.
                    if (paused) {
                        if (listener != null) {
                            saveStatusAndSize(1, downloadedBytes);
                            listener.onPaused(downloadId);
                            DownloadManager.getInstance(context).resumeNext(downloadId);
                        }
                        return;
                    }
                    if (thread.isFailed()) {
                        // A worker failure deletes the partial file, so a later start begins from
                        // byte 0.
                        this.file.delete();
                        saveStatusAndSize(2, downloadedBytes);
                        listener.onError(downloadId, thread.getErrorMessage());
                        DownloadManager.getInstance(context).resumeNext(downloadId);
                        return;
                    }
                    Thread.sleep(1000);
                    // Checked after each sleep; if the file has gone, the row itself is deleted
                    // rather than marked failed.
                    if (!this.file.exists()) {
                        deleteRecord(downloadId);
                        listener.onError(downloadId, "本地文件不存在或被更改");
                        DownloadManager.getInstance(context).resumeNext(downloadId);
                        return;
                    }
                    // 报告下载进度
                    if (listener != null) {
                        if (totalSize == -1) {
                            // With an unknown size, the total is reported as 0.
                            listener.onPercent(downloadId, thread.getDownloadedSize() + downloadedBytes, 0);
                        } else {
                            listener.onPercent(downloadId, thread.getDownloadedSize() + downloadedBytes, totalSize);
                        }

                    }
                    // A poll counts as stalled when the combined byte count equals the last value
                    // while the download is incomplete or of unknown size. Any change resets the
                    // count and the baseline. After maxStalls stalled polls in a row, about 30
                    // seconds, the row is marked 2 but the file is kept, so a later start can
                    // resume from its length.
                    if (thread.getDownloadedSize() + downloadedBytes == lastDownloaded && (lastDownloaded < totalSize || totalSize == -1)) {
                        stallCount++;
                    } else {
                        stallCount = 0;
                        lastDownloaded = thread.getDownloadedSize() + downloadedBytes;
                    }
                    if (stallCount >= maxStalls) {
                        saveStatusAndSize(2, downloadedBytes);
                        if (listener != null) {
                            listener.onError(downloadId, "下载文件失败！");
                        }
                        DownloadManager.getInstance(context).resumeNext(downloadId);
                        return;
                    }
                }
                // If the worker's downloading flag is still set, threadCount drops to 1, which
                // ends the loop after this block because i is at least 0.
                if (thread.downloading) {
                    threadCount = 1;
                }
                // A block's bytes join the completed total only after its worker ends.
                downloadedBytes += thread.getDownloadedSize();
            }
            // Status 4 and onFinish need a listener. The finish broadcast needs a context, and in
            // the download classes only tasks created by addDownload are given one.
            if (listener != null) {
                saveStatusAndSize(4, downloadedBytes);
                listener.onFinish(downloadId, localPath);
                DownloadManager.getInstance(context).resumeNext(downloadId);
            }
            if (context != null) {
                // 发送下载完成的广播
                Intent intent = new Intent("Brocast_Action_Download_Finish");
                intent.putExtra("DownloadId", downloadId);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any exception (URL, header parsing, I/O) marks the record failed, reports an error
            // and starts the next queued download. With no listener, the exception is dropped
            // silently.
            saveStatusAndSize(2, downloadedBytes);
            if (listener != null) {
                e.printStackTrace();
                listener.onError(downloadId, e.getMessage());
                DownloadManager.getInstance(context).resumeNext(downloadId);
            }
        }
    }

    /**
     * stallCount and lastDownloaded drive the stall check in run; stallCount is reset at the start
     * of run, and lastDownloaded before the first block.
     */
    int stallCount;
    int lastDownloaded;
}
