/*
 * Sends the current user id with the same fixed ChartGuid "" and OrgItemGuid "mail" that
 * SysAlertListRequest uses, via AvatarAction.callService as OnlineMessage_GetSysAlertNum_V6.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class SysAlertNumRequest extends BaseCallTask{

  public SysAlertNumRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("ChartGuid","");
    json.addProperty("OrgItemGuid", "mail");
    return AvatarAction.callService(json, "OnlineMessage_GetSysAlertNum_V6");
  }
  
}
