/*
 * Sends the current user's id and guid, as RelationGuid, to Collect_DeleteFav_V6 and returns
 * callService's reply as it is, with no result check; guid must be set before execute runs.
 */
package com.app.moa.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;

/**
 * Removes a mail or news item from the user's favourites.
 */
public class DeleteCollectTask extends BaseCallTask {
  public String guid;

  public DeleteCollectTask(int what, Callback2 callback2) {
    super(what, callback2);
  }

  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("RelationGuid", guid);
    return AvatarAction.callService(json, "Collect_DeleteFav_V6");
  }
}
