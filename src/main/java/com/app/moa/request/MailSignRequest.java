/*
 * Sends mailGuidList, together with the current user id, to AvatarAction.callService as
 * Mail_SignMail_V6 and returns that call's result.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailSignRequest extends BaseCallTask{
  /**
   * Passed on unchanged as one string. A null value is sent as a JSON null.
   */
  public String mailGuidList;
  
  public MailSignRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MailGuidList", mailGuidList);
    return AvatarAction.callService(json, "Mail_SignMail_V6");
  }
  
  
}
