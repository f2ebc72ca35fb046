/*
 * Sends the current user id and mailGuid through AvatarAction.callService as Mail_SignLst_V6. It
 * extends BaseTask and takes no constructor arguments.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailSignListRequest extends BaseTask{
  public String mailGuid;
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MailGuid", mailGuid);
    return AvatarAction.callService(json, "Mail_SignLst_V6");
  }
}
