/*
 * Sends the current user id and mailGuidList in one JSON body to AvatarAction.callService under
 * Mail_Delete_V6.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailDeleteRequest extends BaseCallTask{
  /**
   * Sent as a single string under MailGuidList, so the caller decides its list format. A null
   * value becomes a JSON null.
   */
  public String mailGuidList;
  
  public MailDeleteRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MailGuidList", mailGuidList);
    return AvatarAction.callService(json, "Mail_Delete_V6");
  }
  
}
