package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.TodoAction;
import com.google.gson.JsonObject;

/**
 * Loads common opinions via Opinion_GetComm_V6.
 */
public class OpinionCommRequest extends BaseCallTask{
  
  public OpinionCommRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    return AvatarAction.callApi(json, "Opinion_GetComm_V6", TodoAction.getCustomUrl());
  }
  
}
