/*
 * Saves one MOAScheduleModel. execute copies its fields into JSON and calls
 * AvatarAction.callService. Whether it adds or updates depends on whether the model has an
 * ActivityID.
 */
package com.app.moa.request;

import android.text.TextUtils;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.google.gson.JsonObject;

public class ScheduleSaveRequest extends BaseCallTask{
  /**
   * Must be set before execute runs, because a null model fails on the first field read.
   */
  public MOAScheduleModel schedule;
  
  public ScheduleSaveRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("Subject", schedule.Subject);
    json.addProperty("Location", schedule.Location);
    json.addProperty("Importance", schedule.Importance);
    json.addProperty("ActivityDescription", schedule.ActivityDescription);
    json.addProperty("FromDateTime", schedule.FromDateTime);
    json.addProperty("ToDateTime", schedule.ToDateTime);
    // The model's TXMobile value is sent under the key ReceivePhone.
    json.addProperty("ReceivePhone", schedule.TXMobile);
    json.addProperty("SendTime", schedule.SendTime);
    json.addProperty("IFNotice", schedule.IFNotice);
    String action = "Schedule_Add_V6";
    // A null or empty ActivityID gives Schedule_Add_V6 and no ActivityID key. Any other value adds
    // the key and switches to Schedule_Update_V6.
    if (!TextUtils.isEmpty(schedule.ActivityID)) {
      json.addProperty("ActivityID", schedule.ActivityID);
      action = "Schedule_Update_V6";
    }
    return AvatarAction.callService(json, action);
  }
  
}
