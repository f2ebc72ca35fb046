/*
 * Sends the user id, category, key word and page index to WebInfo_GetList_V6 and returns the reply
 * unchanged.
 */
package com.app.moa.request;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.actys.MOAWebInfoListActivity;

/**
 * One page of a news category's items, filtered by key word (UserArea.InfoList).
 */
public class WebInfoListTask extends BaseCallTask {
  public String pageIndex;
  public String categoryGuid;
  public String keyWord;

  public WebInfoListTask(int what, Callback2 callback2) {
    super(what, callback2);
  }

  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("CategoryGuid", categoryGuid);
    json.addProperty("KeyWord", keyWord);
    json.addProperty("CurrentPageIndex", pageIndex);
    // The page size is not a field of this task. It is read from MOAWebInfoListActivity.pageSize
    // when execute runs and is sent as text, like the page index.
    json.addProperty("PageSize", String.valueOf(MOAWebInfoListActivity.pageSize));
    return AvatarAction.callService(json, "WebInfo_GetList_V6");
  }
}
