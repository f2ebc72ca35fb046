package com.quaralia.test;

import com.quaralia.frame.app.startup.StartupHelper;
import com.quaralia.frame.application.FrmApplication;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.suqian.utils.LocationHelper;

/**
 * The tests' application: the app's own class, set up with what FrmApplication.onCreate does after
 * its signing-key check; that onCreate, and so the check, never runs here and stays in force for
 * the real application.
 */
public class TestApp extends FrmApplication {

    @Override
    public void onCreate() {
        forgetFileProviderRoots();
        AppUtil.init(this);
        StartupHelper.init();
        appHelper = new LocationHelper(getApplicationContext());
    }

    /** The file provider keeps the folders of the first test's app; each test has its own. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
