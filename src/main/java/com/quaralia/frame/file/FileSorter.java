/*
 * Lists a directory's entries with directories first and files after, each group ordered by name
 * using case-sensitive String comparison. The same ordering is also offered as a Comparator
 * instance for sorting other File collections.
 */
package com.quaralia.frame.file;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSorter implements Comparator<File> {
    /**
     * listFiles returns null for a missing or unreadable directory, which lists as empty.
     */
    public static List<File> listSortedFiles(String dir) {
        // Prints the requested path to standard output on every call.
        System.out.println(dir);
        File[] files = new File(dir).listFiles();
        if (files == null) {
            files = new File[0];
        }
        // Arrays.asList gives a fixed-size list backed by the array, so sorting in place works but
        // callers get UnsupportedOperationException on add or remove.
        List<File> fileList = Arrays.asList(files);
        // directories first, then files, each group ordered by name
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                if (file1.isDirectory() && file2.isFile()) {
                    return -1;
                } else if (file1.isFile() && file2.isDirectory()) {
                    return 1;
                } else {
                    // Entries of the same kind, and entries that are neither a file nor a
                    // directory, fall through to name order.
                    return file1.getName().compareTo(file2.getName());
                }
            }
        });
        return fileList;
    }

    @Override
    public int compare(File file1, File file2) {
        if (file1.isDirectory() && file2.isFile()) {
            return -1;
        } else if (file1.isFile() && file2.isDirectory()) {
            return 1;
        } else {
            return file1.getName().compareTo(file2.getName());
        }
    }
}
