/*
 * Sends the current user id, mailGuid and receiveUserGuidList to AvatarAction.callService as
 * Mail_ShouHui_V6. This class extends BaseTask and has no what/callback constructor.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailReturnRequest  extends BaseTask{
  public String mailGuid;
  public String receiveUserGuidList;
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MailGuid", mailGuid);
    json.addProperty("ReceiveUserGuidList", receiveUserGuidList);
    return AvatarAction.callService(json, "Mail_ShouHui_V6");
  }
}
