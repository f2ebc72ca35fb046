package com.quaralia.frame.app.settings;

import android.os.Environment;

/**
 * Where the file chooser starts, and which file types it offers.
 */
public class FrameSettings {
    private static FrameSettings instance;
    public String chooseFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String[] chooseFileTypes = new String[0];

    public static FrameSettings getInstance() {
        if (instance == null) {
            instance = new FrameSettings();
        }
        return instance;
    }
}
