/*
 * Submits a decision on one pending item. The caller sets the public fields before the task runs.
 * execute then reads the current user id from ConfigManager and copies each field into one JSON
 * body. It sends that body to AvatarAction.callService as Handle_DealWaitHandle_V6.
 * buildTargetActivityArray turns targetActivityList into a nested array in the same body.
 */
package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.model.MOADealTargetActivityModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HandleWaitTaskRequest extends BaseCallTask {
  public String messageItemGuid;
  public String opinion;
  public String operationGuid;
  public String sendSms;
  public String sendSmsJjcd;
  public String pdfOrNodes;
  public String piBanUserGuidList;
  public String yueDuUserGuidList;
  public String pdfContent;
  /**
   * Starts empty rather than null, so a request with no targets still sends a TargetActivityList
   * key, holding an empty array.
   */
  public List<MOADealTargetActivityModel> targetActivityList = new ArrayList<MOADealTargetActivityModel>();
  public String signType = "android";
  
  public HandleWaitTaskRequest(int what, Callback2 callback2) {
    super(what, callback2);
  }
  
  /**
   * Wraps each model as {"TargetActivityInfo": {"ActivityGuid": ..., "HandlePerson": ...}} and
   * keeps list order. A null list yields an empty array, so the key is never missing. For example,
   * two models give an array of two such objects.
   */
  private JsonArray buildTargetActivityArray() {
    JsonArray array = new JsonArray();
    if (targetActivityList == null) {
      return array;
    }

    for (MOADealTargetActivityModel model : targetActivityList) {
      JsonObject o = new JsonObject();
      JsonObject childInfoList = new JsonObject();
      childInfoList.addProperty("ActivityGuid", model.ActivityGuid);
      childInfoList.addProperty("HandlePerson", model.HandlePerson);
      o.add("TargetActivityInfo", childInfoList);
      array.add(o);
    }
    return array;
  }
  
  @Override
  public Object execute() {
    JsonObject json = new JsonObject();
    json.addProperty("UserGuid", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
    
    json.addProperty("MessageItemGuid", messageItemGuid);
    json.addProperty("Opinion", opinion);
    json.addProperty("OperationGuid", operationGuid);
    json.addProperty("SendSms", sendSms);
    json.addProperty("SendSms_JJCD", sendSmsJjcd);
    json.addProperty("PdfOrNodes", pdfOrNodes);
    JsonArray taArray = buildTargetActivityArray();
    json.add("TargetActivityList", taArray);
    json.addProperty("PiBanUserGuidLst", piBanUserGuidList);
    json.addProperty("YueDuUserGuidLst", yueDuUserGuidList);
    json.addProperty("SignType", signType);
    json.addProperty("PDFContent", pdfContent);
    
    return AvatarAction.callService(json, "Handle_DealWaitHandle_V6");
  }
}
