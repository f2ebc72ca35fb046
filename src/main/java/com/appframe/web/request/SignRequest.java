package com.appframe.web.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.TodoAction;

/**
 * Removes an attachment from a waiting to-do (Handle_DeleteAttach_V6).
 */
public class SignRequest extends BaseCallTask {
    public String messageItemGuid;
    /**
     * This names which attachment of the to-do messageItemGuid is removed. Both fields must be set
     * before execute runs.
     */
    public String attachGuid;

    public SignRequest(int what, Callback2 callback2) {
        super(what, callback2);
    }

    @Override
    public Object execute() {
        JsonObject json = new JsonObject();
        json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
        json.addProperty("MessageItemGuid", messageItemGuid);
        json.addProperty("AttachGuid", attachGuid);
        return AvatarAction.callApi(json, "Handle_DeleteAttach_V6", TodoAction.getCustomUrl());
    }
}
