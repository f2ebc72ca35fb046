/*
 * Sends messageItemGuids as a MessageInfoList array to AvatarAction.callService under
 * OnlineMessage_NoRemind_V6. This body carries no UserGuid.
 */
package com.app.moa.request;

import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class NoRemindRequest extends BaseCallTask{
  public String[] messageItemGuids;
  
  public NoRemindRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    JsonArray array = buildMessageInfoArray();
    json.add("MessageInfoList", array);
    return AvatarAction.callService(json, "OnlineMessage_NoRemind_V6");
  }
  
  /**
   * Each guid becomes {"MessageInfo": {"MessageType": "", "MessageItemGuid": guid}} in array
   * order. An empty array yields an empty list. messageItemGuids must not be null, because the
   * loop iterates it directly.
   */
  public JsonArray buildMessageInfoArray() {
    JsonArray array = new JsonArray();
    for (String guid : messageItemGuids) {
      JsonObject o = new JsonObject();
      JsonObject info = new JsonObject();
      info.addProperty("MessageType", "");
      info.addProperty("MessageItemGuid", guid);
      o.add("MessageInfo", info);
      array.add(o);
    }
    return array;
  }
  
}
