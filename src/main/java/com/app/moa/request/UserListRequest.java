/*
 * Requests one page of users for the logged-in user and returns the reply unchanged.
 */
package com.app.moa.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * Calls Address_GetAllUserList_V6 for the logged-in user.
 */
public class UserListRequest extends BaseCallTask {
    public String pageIndex;
    /**
     * pageIndex is a string and is sent as JSON text, but pageSize is an int, so Gson writes it as
     * a JSON number.
     */
    public int pageSize;

    public UserListRequest(int what, Callback2 callback2) {
        super(what, callback2);
    }

    @Override
    public Object execute() {
        JsonObject json = new JsonObject();
        json.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        json.addProperty("PageIndex", pageIndex);
        json.addProperty("PageSize", pageSize);
        return AvatarAction.callService(json, "Address_GetAllUserList_V6");
    }
}
