/*
 * Sends a share setting for one hard-disk file. execute puts the current user id and the public
 * fields into a JSON body and calls AvatarAction.callService with NetHardDisk_SettingShare_V6.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class HardDiskShareRequest extends BaseCallTask{
  /**
   * Every field here defaults to an empty string, so a field the caller leaves unset is sent as ""
   * rather than as a JSON null.
   */
  public String fileGuid = "";
  public String fileType = "";
  public String roleGuidList = "";
  public String ouGuidList = "";
  public String userGuidList = "";
  public String fromDateTime = "";
  public String toDateTime = "";
  
  public HardDiskShareRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("FileGuid", fileGuid);
    json.addProperty("FileType", fileType);
    json.addProperty("FromDateTime", fromDateTime);
    json.addProperty("ToDateTime", toDateTime);
    json.addProperty("UserGuidList", userGuidList);
    json.addProperty("RoleGuidList", roleGuidList);
    json.addProperty("OuGuidList", ouGuidList);
    return AvatarAction.callService(json, "NetHardDisk_SettingShare_V6");
  }
}
