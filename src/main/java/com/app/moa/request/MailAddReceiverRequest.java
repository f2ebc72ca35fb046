/*
 * Sends the current user id, mailGuid and userList to AvatarAction.callService as
 * Mail_AddReceiver_V6 and returns that call's result.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailAddReceiverRequest extends BaseCallTask{
  public String mailGuid;
  public String userList;
  
  public MailAddReceiverRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MailGuid", mailGuid);
    // This key is lower-camel "userList", unlike the capitalised keys beside it. The string is
    // passed on as given.
    json.addProperty("userList", userList);
    return AvatarAction.callService(json, "Mail_AddReceiver_V6");
  }
}
