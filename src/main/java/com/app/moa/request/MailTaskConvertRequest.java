/*
 * Chooses between two mail task actions from taskEndFlag. It then calls AvatarAction.callService
 * with the current user id and mailGuid.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailTaskConvertRequest extends BaseCallTask{
  public String mailGuid;
  public String taskEndFlag; // "1" means task end, "other values" means convert task
  
  public MailTaskConvertRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MailGuid", mailGuid);
    String action = "Mail_ConvertTask_V6";
    // Only the exact string "1" selects Mail_TaskEnd_V6. Null, "" or " 1" keep
    // Mail_ConvertTask_V6.
    if ("1".equals(taskEndFlag)) {
      action = "Mail_TaskEnd_V6";
    }
    return AvatarAction.callService(json, action);
  }
  
}
