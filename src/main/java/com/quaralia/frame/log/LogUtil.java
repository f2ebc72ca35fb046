/*
 * Appends timestamped lines to a log file named after the current day, kept in a log folder under
 * the app's storage path. Each write opens the file in append mode, adds one bracketed timestamp
 * plus the message and a CRLF, and closes it, so entries from separate calls accumulate.
 */
package com.quaralia.frame.log;

import com.quaralia.frame.date.DateUtils;
import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.core.app.AppUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class LogUtil {

    public static void logTagged(Class theClass, String msg) {
        String classFullName = theClass.getName();
        String s = "[示例框架]" + "->" + msg;
    }

    public static void writeLog(String log) {
        try {
            String logDir = AppUtil.getStoragePath() + "/log";
            FileOpener.ensureDirectory(logDir);
            // The yyyy-MM-dd name starts a new file each day.
            String logFileName = DateUtils.format(new Date(), "yyyy-MM-dd")
                    + ".log";
            PrintWriter printWriter = new PrintWriter(
                    new BufferedOutputStream(new FileOutputStream(logDir + "/"
                            + logFileName, true)));
            printWriter.write("["
                    + DateUtils.format(new Date(), DateUtils.defaultPattern)
                    + "]");
            printWriter.write(log);
            printWriter.write("\r\n");

            // Closing flushes the buffered stream; without it the line could stay unwritten.
            printWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
