/*
 * Packs the subject, recipient lists, content and flags, together with the current user id, into
 * JSON. It then calls AvatarAction.callService with Mail_Send_V6.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.google.gson.JsonObject;

public class MailSendRequest extends BaseCallTask{
  public String subject;
  public String toUserGuidList;
  /**
   * Defaults to "", so an unset list goes out as an empty string. Assigning null later sends a
   * JSON null.
   */
  public String secretUserGuidList = "";
  public String chaoSongUserGuidList = "";
  public String mailContent;
  public String ifNotice;
  public String outboxGuid;
  
  public MailSendRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    json.addProperty("Subject", subject);
    json.addProperty("ToUserGuidList", toUserGuidList);
    json.addProperty("SecretUserGuidList", secretUserGuidList);
    // This is the only field null-checked at send time, so a null list is always replaced by "".
    json.addProperty("ChaoSongUserGuidList", chaoSongUserGuidList == null ? "" : chaoSongUserGuidList);
    json.addProperty("MailContent", mailContent);
    json.addProperty("IFNotice", ifNotice);
    json.addProperty("OutboxGuid", outboxGuid);
    return AvatarAction.callService(json, "Mail_Send_V6");
  }
  
}
