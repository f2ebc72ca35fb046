package com.quaralia.mobileoa.action;

import com.app.moa.request.SysAlertNumRequest;
import com.google.gson.JsonObject;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;

/**
 * System alerts for a screen that implements Callback2: the count request answers with what
 * 196609, and its reply sets the alert badge on the first tab.
 */
public class NotificationAction {
    private final BaseCallTask.Callback2 callback;

    public NotificationAction(BaseCallTask.Callback2 callback) {
        this.callback = callback;
    }

    public void loadNotifications() {
        new SysAlertNumRequest(196609, callback).start();
    }

    public void handleNotificationList(JsonObject response) {
        showAlertCount(response);
    }

    public void handleNotificationDetail(JsonObject response) {
        showAlertCount(response);
    }

    private void showAlertCount(JsonObject response) {
        String num = response.getAsJsonObject("UserArea").getAsJsonObject("SysAlertNum").get("SystemMessageNum").getAsString();
        ConfigManager.setConfigValue("SYS_ALERT_MESSAGE", num);
        if (FrmMainTabbarFragment.instance != null) {
            FrmMainTabbarFragment.instance.setBadge(0, num);
        }
    }
}
