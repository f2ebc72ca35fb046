package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.TodoAction;
import com.google.gson.JsonObject;

public class UserOpinionRequest extends BaseCallTask{
  
  public UserOpinionRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    return AvatarAction.callApi(json, "Opinion_GetUserOpinion_V6", TodoAction.getCustomUrl());
  }
  
}
