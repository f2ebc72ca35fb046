package com.quaralia.frame.core.app;

import android.app.Application;

/**
 * Base application: makes the application context known to AppUtil.
 */
public class EpointBaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.init(this);
    }
}
