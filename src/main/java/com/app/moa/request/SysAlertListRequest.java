/*
 * Loads one page of system alert messages. execute sends the current user id, the paging values
 * and the fixed ChartGuid "" and OrgItemGuid "mail" to AvatarAction.callService as
 * OnlineMessage_GetSysAlertMessageList_V6.
 */
package com.app.moa.request;

import android.text.TextUtils;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class SysAlertListRequest extends BaseCallTask{
  public String currentPageIndex; //optional
  public String pageSize;
  
  public SysAlertListRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    // An empty or null index becomes "1". pageSize has no fallback: it is sent as a string, or as
    // JSON null when unset.
    json.addProperty("CurrentPageIndex", TextUtils.isEmpty(currentPageIndex) ? "1" : currentPageIndex);
    json.addProperty("PageSize", pageSize);
    json.addProperty("ChartGuid", "");
    json.addProperty("OrgItemGuid", "mail");
    return AvatarAction.callService(json, "OnlineMessage_GetSysAlertMessageList_V6");
  }
  
}
