/*
 * Sends the current user id and the three fields, keyed LoginID, OldPwd and NewPwd, to
 * AvatarAction.callService under PersonalPasswod_Edit_V6.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class PasswordEditRequest extends BaseCallTask{

  public String loginId;
  public String oldPassword;
  public String newPassword;
  
  public PasswordEditRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("LoginID", loginId);
    // Both passwords go into the body as the plain strings the caller set, with no transformation
    // here.
    json.addProperty("OldPwd", oldPassword);
    json.addProperty("NewPwd", newPassword);
    return AvatarAction.callService(json, "PersonalPasswod_Edit_V6");
  }
  
}
