/*
 * Deletes a file or a folder tree depth-first, so each folder is already emptied when its own
 * delete runs.
 */
package com.quaralia.frame.base.file;

import java.io.File;

/**
 * Deletes files and folders.
 */
public class FileUtils {
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // File.listFiles returns null on an I/O error.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
