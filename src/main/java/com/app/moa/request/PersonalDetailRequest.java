/*
 * Sends a body holding only UserGuid, read from ConfigManager when execute runs, through
 * AvatarAction.callService as Personal_GetDetail_V6. That call's result is returned unchanged.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class PersonalDetailRequest extends BaseCallTask {

  public PersonalDetailRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    return AvatarAction.callService(json, "Personal_GetDetail_V6");
  }
  
}
