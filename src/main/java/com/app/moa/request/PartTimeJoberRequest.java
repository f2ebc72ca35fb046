package com.app.moa.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * Calls Address_GetPartTimeJoberList_V6 for the logged-in user.
 */
public class PartTimeJoberRequest extends BaseCallTask {
    public String type;
    public String ouGuid;
    public String userGuid;

    public PartTimeJoberRequest(int what, Callback2 callback2) {
        super(what, callback2);
    }

    @Override
    public Object execute() {
        JsonObject json = new JsonObject();
        json.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        json.addProperty("Type", type);
        json.addProperty("OUGuid", ouGuid);
        json.addProperty("ViewUserGuid", userGuid);
        return AvatarAction.callService(json, "Address_GetPartTimeJoberList_V6");
    }
}
