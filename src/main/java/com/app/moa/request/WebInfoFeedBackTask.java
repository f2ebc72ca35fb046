/*
 * Sends the user id from ConfigManager, with guid as InfoGuid, to WebInfo_GetFeedBackList_V6 and
 * returns the reply unchanged. guid must be set before execute runs.
 */
package com.app.moa.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;

/**
 * Loads the feedback on one news item (UserArea.FeedBackList).
 */
public class WebInfoFeedBackTask extends BaseCallTask {
  public String guid;

  public WebInfoFeedBackTask(int what, Callback2 callback2) {
    super(what, callback2);
  }

  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("InfoGuid", guid);
    return AvatarAction.callService(json, "WebInfo_GetFeedBackList_V6");
  }
}
