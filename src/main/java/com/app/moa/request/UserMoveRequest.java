/*
 * Sends the logged-in user's id with type, userGuid, targetOuGuid and ouGuid, and returns the
 * reply unchanged.
 */
package com.app.moa.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * Calls Frame_MyAddressBookList_V6 for the logged-in user: the people of the address-book group
 * targetOuGuid.
 */
public class UserMoveRequest extends BaseCallTask {
    public String type;
    public String userGuid;
    public String targetOuGuid;
    public String ouGuid;

    public UserMoveRequest(int what, Callback2 callback2) {
        super(what, callback2);
    }

    @Override
    public Object execute() {
        JsonObject json = new JsonObject();
        json.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        json.addProperty("Type", type);
        // Two fields are sent under other names: userGuid as MoveUserGuid and targetOuGuid as
        // GroupGuid. ouGuid keeps the name OUGuid.
        json.addProperty("MoveUserGuid", userGuid);
        json.addProperty("GroupGuid", targetOuGuid);
        json.addProperty("OUGuid", ouGuid);
        return AvatarAction.callService(json, "Frame_MyAddressBookList_V6");
    }
}
