/*
 * Edits one contact entry of the current user. contactType selects both the JSON key for
 * contactValue and the action passed to AvatarAction.callService.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class PersonalContactEditRequest extends BaseCallTask{

  public String contactType;
  public String contactValue;
  
  public PersonalContactEditRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    String action = "";
    // contactType must be non-null, since equals is called on it. For example, "office" sends
    // TelephoneOffice under PersonalTelephoneOffice_Edit_V6. An unmatched type leaves the action
    // as "" and the body holds only UserGuid.
    if (contactType.equals("mobile")) {
      json.addProperty("Mobile", contactValue);
      action = "PersonalMobile_Edit_V6";
    } else if (contactType.equals("office")) {
      json.addProperty("TelephoneOffice", contactValue);
      action = "PersonalTelephoneOffice_Edit_V6";
    } else if (contactType.equals("home")) {
      json.addProperty("TelephoneHome", contactValue);
      action = "PersonalTelephoneHome_Edit_V6";
    } else if (contactType.equals("email")) {
      json.addProperty("Email", contactValue);
      action = "PersonalEmail_Edit_V6";
    }
    return AvatarAction.callService(json, action);
  }
  
}
