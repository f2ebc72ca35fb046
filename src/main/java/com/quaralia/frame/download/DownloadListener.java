package com.quaralia.frame.download;

/**
 * Callbacks fired from a DownloadTask thread for the download with the given id; sizes are byte
 * counts.
 */
public interface DownloadListener {
    void onStart(long downloadId, int totalSize);

    void onPaused(long downloadId);

    void onFinish(long downloadId, String path);

    void onPercent(long downloadId, int finishedSize, int totalSize);

    void onError(long downloadId, String message);
}
