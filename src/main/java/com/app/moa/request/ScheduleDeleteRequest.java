/*
 * Sends the current user id and activityId, under the key ActivityID, to AvatarAction.callService
 * as Schedule_Delete_V6.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class ScheduleDeleteRequest extends BaseCallTask{
  /**
   * Not checked here. If left null, it is sent as a JSON null.
   */
  public String activityId;
  
  public ScheduleDeleteRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("ActivityID", activityId);
    return AvatarAction.callService(json, "Schedule_Delete_V6");
  }
  
}
