/*
 * Sends the current user id, infoGuid and feedBackContent, keyed InfoGuid and FeedBackContent, to
 * AvatarAction.callService under WebInfo_AddFeedBack_V6.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class WebInfoFeedBackRequest extends BaseCallTask{
  public String infoGuid;
  /**
   * Has no default, so unset content is sent as a JSON null.
   */
  public String feedBackContent;
  
  public WebInfoFeedBackRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("InfoGuid", infoGuid);
    json.addProperty("FeedBackContent", feedBackContent);
    return AvatarAction.callService(json, "WebInfo_AddFeedBack_V6");
  }
  
}
