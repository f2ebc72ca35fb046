package com.libs.moa.task;

import com.quaralia.frame.common.bean.XmlBeanParser;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.http.HttpUtil;
import com.quaralia.mobileoa.action.AppConfigStore;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.List;

/**
 * Fetches the app config (a document of app elements) and stores it in Frame_AppInfo. The result is
 * true when a non-empty list was stored.
 */
public class AppConfigLoader extends BaseCallTask {

    public AppConfigLoader(int what, Callback2 callback2) {
        super(what, callback2);
    }

    public void load() {
        start();
    }

    @Override
    public Object execute() {
        String xml = HttpUtil.request(MOABaseInfo.getAppConfigUrl());
        if (xml == null) {
            return false;
        }
        List<MOAAppConfigModel> apps = XmlBeanParser.parse(xml, MOAAppConfigModel.class);
        AppConfigStore.saveAppConfigs(apps);
        return !apps.isEmpty();
    }
}
