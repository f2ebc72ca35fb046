/*
 * Downloads a URL into a file and offers the file to the package installer, with a progress dialog
 * shown meanwhile. start() shows the dialog before super.start(), execute() writes the file and
 * returns it or null, and the callback made in the constructor dismisses the dialog. On null the
 * callback toasts the failure; otherwise it starts the install intent.
 */
package com.quaralia.frame.util.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.file.FileUriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to a path with a progress dialog, then offers to open it (the update package).
 */
public class FileDownloader extends BaseTask {
    private final Activity activity;
    private final String url;
    private final String path;
    /**
     * Set only in start(), and the callback dismisses it, so start() must run before the callback
     * does.
     */
    private ProgressDialog dialog;

    public FileDownloader(Activity activity, String url, String path) {
        this.activity = activity;
        this.url = url;
        this.path = path;
        callback = new RefreshCallback() {
            @Override
            public void refresh(Object result) {
                dialog.dismiss();
                if (result == null) {
                    ToastUtil.showShort(FileDownloader.this.activity, "下载失败");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file goes out as a file provider content URI, and the read grant flag lets
                // the installer open it.
                intent.setDataAndType(FileUriUtils.getUriForFile((File) result), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                FileDownloader.this.activity.startActivity(intent);
            }
        };
    }

    @Override
    public void start() {
        dialog = ProgressDialog.show(activity, null, "正在下载...");
        super.start();
    }

    /** The downloaded file, or null when the download failed. */
    @Override
    public Object execute() {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // Returning here happens before any FileOutputStream exists, so a non-200 answer
            // leaves no file behind, only the parent folders.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            // Any failure, including one partway through writing, deletes what was written, so no
            // truncated package stays at the path.
            file.delete();
            return null;
        }
    }
}
