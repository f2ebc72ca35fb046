/*
 * Sends the current user id and mailGuid to AvatarAction.callService as Mail_GetFeedBackList_V6
 * and returns whatever that call returns.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailFeedBackListRequest extends BaseCallTask{
  /**
   * Set this before the task runs. If left null, it goes out as a JSON null.
   */
  public String mailGuid;
  
  public MailFeedBackListRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MailGuid", mailGuid);
    return AvatarAction.callService(json, "Mail_GetFeedBackList_V6");
  }
  
}
