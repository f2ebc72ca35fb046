/*
 * Builds a JSON body from the current user id, read from ConfigManager when execute runs, and
 * mailGuid. It then calls AvatarAction.callService with Mail_GetDetail_V6 and returns that call's
 * result unchanged.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailDetailRequest extends BaseCallTask {
  public String mailGuid;
  
  public MailDetailRequest(int what, Callback2 callback) {
    super(what, callback);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MailGuid", mailGuid);
    return AvatarAction.callService(json, "Mail_GetDetail_V6");
  }
  
}
