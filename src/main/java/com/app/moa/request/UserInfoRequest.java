/*
 * Sends the current user id and jbid, dpid and dyid, keyed by the same names, to
 * AvatarAction.callService as User_GetInfo_V6 and returns that call's result.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class UserInfoRequest extends BaseCallTask{
  /**
   * Any of these three fields left unset stays null and goes out as a JSON null.
   */
  public String jbid;
  public String dpid;
  public String dyid;
  
  public UserInfoRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("jbid", jbid);
    json.addProperty("dpid", dpid);
    json.addProperty("dyid", dyid);
    return AvatarAction.callService(json, "User_GetInfo_V6");
  }
}
