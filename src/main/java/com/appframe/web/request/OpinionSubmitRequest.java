package com.appframe.web.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.TodoAction;

/**
 * One page of the user's waiting to-dos (Handle_GetWaitHandleList_V6), filtered by category
 * (handleType) and key word.
 */
public class OpinionSubmitRequest extends BaseCallTask {
    public String pageIndex;
    public String handleType;
    public String keyWord;
    public String opinion;
    public String pageSize;

    public OpinionSubmitRequest(int what, Callback2 callback2) {
        super(what, callback2);
    }

    @Override
    public Object execute() {
        JsonObject json = new JsonObject();
        json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
        json.addProperty("KeyWord", keyWord);
        json.addProperty("HandleType", handleType);
        json.addProperty("Opinion", opinion);
        // pageIndex is sent as CurrentPageIndex. pageSize is a string here, so it is sent as JSON
        // text, not as a number.
        json.addProperty("CurrentPageIndex", pageIndex);
        json.addProperty("PageSize", pageSize);
        return AvatarAction.callApi(json, "Handle_GetWaitHandleList_V6", TodoAction.getCustomUrl());
    }
}
