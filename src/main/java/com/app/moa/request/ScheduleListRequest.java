/*
 * Sends the current user id, keyWord, fromDateTime and toDateTime through AvatarAction.callService
 * as Schedule_GetList_V6.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class ScheduleListRequest extends BaseCallTask{
  /**
   * Defaults to "", so the keyword is an empty string unless set. The two date strings have no
   * default and go out as JSON null when unset.
   */
  public String keyWord = "";
  public String fromDateTime;
  public String toDateTime;
  
  public ScheduleListRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("KeyWord", keyWord);
    json.addProperty("FromDateTime", fromDateTime);
    json.addProperty("ToDateTime", toDateTime);
    return AvatarAction.callService(json, "Schedule_GetList_V6");
  }
  
}
