/*
 * Loads one page of mails. execute picks one of three service actions from boxType. It sends the
 * current user id, the keyword and the paging values through AvatarAction.callService.
 */
package com.app.moa.request;

import android.text.TextUtils;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailListRequest extends BaseCallTask{
  public String keyWord;
  public String currentPageIndex; // optional string
  public String boxType; // box type, or "Mail_GetUnreadList_V6" for unread mails; "1" is the task box
  
  public MailListRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    
    String action = "Mail_GetUnreadList_V6";
    // Any other value, null included, adds boxType and lists that box. For example, "1" also adds
    // NeedTaskMonitor "1" and uses Mail_TaskGetList_V6, while "2" stays on Mail_GetList_V6.
    if (!"Mail_GetUnreadList_V6".equals(boxType)) {
      json.addProperty("boxType", boxType);
      action = "Mail_GetList_V6";
      if ("1".equals(boxType)) {// for task
        json.addProperty("NeedTaskMonitor", "1");
        action = "Mail_TaskGetList_V6";
      }
    }
    
    json.addProperty("KeyWord", keyWord);
    // An empty or null index falls back to page "1". PageSize is fixed at 20 and sent as a number.
    json.addProperty("CurrentPageIndex", TextUtils.isEmpty(currentPageIndex) ? "1" : currentPageIndex);
    json.addProperty("PageSize", 20);
    
    return AvatarAction.callService(json, action);
  }
}
