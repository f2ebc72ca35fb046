/*
 * Sends the logged-in user's id plus type, ouGuid and userGuid to whichever service action names,
 * and returns the reply unchanged.
 */
package com.app.moa.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * Calls Address_GetPartTimeJoberList_V6 for the logged-in user, or the action set (the user's
 * address-book groups, Frame_MyAddressGroupList_V6).
 */
public class PartTimeJoberRequest extends BaseCallTask {
    public String type;
    public String ouGuid;
    public String userGuid;
    /**
     * Callers can replace this before execute with another service name, and that service then
     * receives the same four fields.
     */
    public String action = "Address_GetPartTimeJoberList_V6";

    public PartTimeJoberRequest(int what, Callback2 callback2) {
        super(what, callback2);
    }

    @Override
    public Object execute() {
        JsonObject json = new JsonObject();
        json.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        json.addProperty("Type", type);
        json.addProperty("OUGuid", ouGuid);
        // userGuid is sent under the name ViewUserGuid, while UserGuid above is always the
        // logged-in user.
        json.addProperty("ViewUserGuid", userGuid);
        return AvatarAction.callService(json, action);
    }
}
