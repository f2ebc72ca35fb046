/*
 * Puts the current user id, mailGuid, feedBackContent and notifyOtherUser into JSON and calls
 * AvatarAction.callService with Mail_AddFeedBack_V6.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailFeedBackRequest extends BaseCallTask{
  public String mailGuid;
  public String feedBackContent;
  public String notifyOtherUser;
  
  public MailFeedBackRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("MailGuid", mailGuid);
    // The notify flag is sent under the key "NotcieOtherUser", spelled exactly as here. Renaming
    // the Java field does not change this key.
    json.addProperty("NotcieOtherUser", notifyOtherUser);
    json.addProperty("FeedBackContent", feedBackContent);
    return AvatarAction.callService(json, "Mail_AddFeedBack_V6");
  }
  
}
