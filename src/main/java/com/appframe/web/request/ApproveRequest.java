/*
 * Sends the user id, with itemGuid as MessageItemGuid, through callApi and returns the reply
 * unchanged. itemGuid must be set before execute runs.
 */
package com.appframe.web.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.TodoAction;

/**
 * Loads a waiting to-do's workflow (Handle_GetWaitHandleDetail_V6), at the custom endpoint when
 * one is set.
 */
public class ApproveRequest extends BaseCallTask {
    public String itemGuid;

    public ApproveRequest(int what, Callback2 callback2) {
        super(what, callback2);
    }

    @Override
    public Object execute() {
        JsonObject json = new JsonObject();
        json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
        json.addProperty("MessageItemGuid", itemGuid);
        return AvatarAction.callApi(json, "Handle_GetWaitHandleDetail_V6", TodoAction.getCustomUrl());
    }
}
