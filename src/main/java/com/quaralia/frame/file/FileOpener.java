package com.quaralia.frame.file;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.quaralia.frame.core.app.AppUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

/**
 * Files: sizes for people, folders, paths under the storage folder, opening with another app.
 */
public class FileOpener {

    /** A byte count as B, KB, MB or GB; the text itself when it is no number. */
    public static String formatSize(String bytes) {
        long n;
        try {
            n = Long.parseLong(bytes.trim());
        } catch (RuntimeException e) {
            return bytes;
        }
        DecimalFormat df = new DecimalFormat("0.00");
        if (n < 1024) {
            return n + "B";
        } else if (n < 1024L * 1024) {
            return df.format(n / 1024.0) + "KB";
        } else if (n < 1024L * 1024 * 1024) {
            return df.format(n / 1024.0 / 1024) + "MB";
        }
        return df.format(n / 1024.0 / 1024 / 1024) + "GB";
    }

    public static String formatSize(long bytes) {
        return formatSize(String.valueOf(bytes));
    }

    /** The size of a file, or of all files under a folder, in KB; 0 when it does not exist. */
    public static double calculateSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length() / 1024.0;
        }
        double size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += calculateSize(child);
            }
        }
        return size;
    }

    /** Tells the gallery about a new file, so that it lists it. */
    public static void scanFile(Context context, String path, MediaScannerConnection.OnScanCompletedListener listener) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, listener);
    }

    public static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** A file name made a path in the attach folder; a path stays as it is. */
    public static String resolvePath(String fileName) {
        if (fileName.startsWith("/")) {
            return fileName;
        }
        return AppUtil.getStoragePath() + "/attach/" + fileName;
    }

    public static void open(Context context, File file) {
        FileUriUtils.openFile(context, file.getAbsolutePath());
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
