package com.quaralia.test;

import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.core.app.EpointBaseApplication;
import com.quaralia.suqian.utils.LocationHelper;

/**
 * The tests' application: what FrmApplication does after its signing-key check, which stays in
 * force for the real application.
 */
public class TestApp extends EpointBaseApplication {
    public LocationHelper appHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        StartupHelper.init();
        appHelper = new LocationHelper(getApplicationContext());
    }
}
