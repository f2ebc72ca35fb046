package com.quaralia.mobileoa.action;

import com.quaralia.mobileoa.model.MOAAppConfigModel;

import java.util.ArrayList;
import java.util.List;

/**
 * All apps of the app config, for the screens where the user chooses which show on the home grid.
 */
public class AppListHelper {
    private static List<MOAAppConfigModel> appList = new ArrayList<>();

    public static void loadAppList() {
        appList = AppConfigStore.loadAppConfigs();
    }

    public static List<MOAAppConfigModel> getAppList() {
        return appList;
    }
}
