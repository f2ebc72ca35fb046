/*
 * Records a throwable by turning its stack trace into text and saving it through ConfigManager
 * under the ERR log tag.
 */
package com.quaralia.frame.app;

import com.quaralia.frame.file.FileOpener;
import com.quaralia.frame.core.config.store.ConfigManager;

public class ErrorReporter {

    public static void logError(Throwable throwable) {
        String data = FileOpener.getStackTrace(throwable);
        ConfigManager.saveLog("ERR", data);
    }
}
