package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.TodoAction;
import com.google.gson.JsonObject;

public class WebHandleDetailRequest extends BaseCallTask {
  /**
   * Defaults to "", so an unset guid is sent as an empty string, not a JSON null.
   */
  public String messageItemGuid = "";
  
  public WebHandleDetailRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MessageItemGuid", messageItemGuid);
    return AvatarAction.callApi(json, "Handle_GetWaitHandleDetail_Done_V6", TodoAction.getCustomUrl());
  }
  
}
