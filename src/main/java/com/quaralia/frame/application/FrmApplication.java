/*
 * Application startup: after the base onCreate, it compares the lowercased AppUtils.getHashKey
 * result with a fixed lowercased value and ends the process on a mismatch; otherwise it runs
 * StartupHelper.init and creates the LocationHelper held in appHelper.
 */
package com.quaralia.frame.application;

import android.text.TextUtils;

import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.core.app.EpointBaseApplication;
import com.quaralia.suqian.utils.LocationHelper;

public class FrmApplication extends EpointBaseApplication {
    public LocationHelper appHelper;

    @Override
    public void onCreate() {
        String realKey = "4CA05DAF6CEC98CFE243A70E6B80EC87".toLowerCase();
        super.onCreate();
        String haxKey = AppUtils.getHashKey(this).toLowerCase();
        if (!TextUtils.equals(realKey, haxKey)) {
            // System.exit stops the process here, so StartupHelper.init and appHelper are skipped
            // on a mismatch.
            System.exit(0);
        }
        StartupHelper.init();
        appHelper = new LocationHelper(getApplicationContext());
    }
}
