/*
 * Sends system-alert requests that all report to the one callback, and reads the replies passed
 * back to it. Replies are told apart only by request code. Both handle methods store the alert
 * count and may set the tab badge, so they need a reply that carries UserArea.SysAlertNum.
 */
package com.quaralia.mobileoa.action;

import com.app.moa.request.NoRemindRequest;
import com.app.moa.request.SysAlertListRequest;
import com.app.moa.request.SysAlertNumRequest;
import com.google.gson.JsonObject;
import com.quaralia.frame.base.util.JsonListParser;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;

import java.util.ArrayList;

/**
 * System alerts for a screen that implements Callback2. Replies come back under: 196609 the
 * count (its reply sets the badge on the first tab), 196610 a page of alerts, 196611 no remind,
 * 196612 the newest alert (the new-message check).
 */
public class NotificationAction {
    /**
     * Shared by every request below, so the screen must switch on the request code in refresh.
     */
    private final BaseCallTask.Callback2 callback;

    public NotificationAction(BaseCallTask.Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Only fetches the count; the alert list is requested separately with getAlertList.
     */
    public void loadNotifications() {
        getMessageNum();
    }

    public void getMessageNum() {
        new SysAlertNumRequest(196609, callback).start();
    }

    public void getAlertList(String pageSize, String pageIndex) {
        SysAlertListRequest request = new SysAlertListRequest(196610, callback);
        request.pageSize = pageSize;
        request.currentPageIndex = pageIndex;
        request.start();
    }

    public void checkNewMessage() {
        SysAlertListRequest request = new SysAlertListRequest(196612, callback);
        // A page size of "1" with no page index asks for just the newest alert.
        request.pageSize = "1";
        request.start();
    }

    public void noRemind(String[] guids) {
        NoRemindRequest request = new NoRemindRequest(196611, callback);
        request.messageItemGuids = guids;
        request.start();
    }

    public ArrayList<MOAMessageInfoModel> parseMessages(JsonObject response) {
        // Reads UserArea.MessageList, each item under "MessageInfo", into a new mutable list.
        return new ArrayList<>(JsonListParser.parseList(response.getAsJsonObject("UserArea").getAsJsonArray("MessageList"),
                MOAMessageInfoModel.class, "MessageInfo"));
    }

    public void handleNotificationList(JsonObject response) {
        showAlertCount(response);
    }

    public void handleNotificationDetail(JsonObject response) {
        showAlertCount(response);
    }

    private void showAlertCount(JsonObject response) {
        // Throws if the reply lacks any part of this path, since each get is followed without a
        // check.
        String num = response.getAsJsonObject("UserArea").getAsJsonObject("SysAlertNum").get("SystemMessageNum").getAsString();
        // Stored so other screens can read the last count without asking the server.
        ConfigManager.setConfigValue("SYS_ALERT_MESSAGE", num);
        // With the chat on, tab 0 is the chat, whose badge shows its unread count.
        if (FrmMainTabbarFragment.instance != null && MOABaseInfo.needWXX() != 0) {
            // Skipped when the tab bar has not been created, since instance is then null.
            FrmMainTabbarFragment.instance.setBadge(0, num);
        }
    }
}
