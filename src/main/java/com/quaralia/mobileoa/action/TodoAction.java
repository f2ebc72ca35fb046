package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.appframe.web.request.ApproveRequest;
import com.app.moa.request.HandleListRequest;
import com.app.moa.request.OpinionCommRequest;
import com.appframe.web.request.OpinionSubmitRequest;
import com.appframe.web.request.SignRequest;
import com.app.moa.request.UserOpinionRequest;
import com.app.moa.request.WebHandleDetailRequest;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.base.util.JsonListParser;
import com.quaralia.frame.log.LogUtil;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOAFlowInfoModel;
import com.quaralia.mobileoa.model.MOAMaterialInfoModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.quaralia.mobileoa.model.MOATodoOpinionModel;
import com.quaralia.mobileoa.model.MOATransactorModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TodoAction extends ActionBase
{
    // 文件下载根地址
    public static String    pdfDownloadUrl              = "";
    //正文是否可编辑
    public static String    canEditZw                   = "";
    //是否第一环节
    public static String    isFirst                           = "";
    // 公文处理实例Guid
    public static String    processVersionInstanceGuid        = "";
    //表单呈现URL地址
    public static String    formShowUrl                       = "";
    // 流程处理环节信息
    public static MOATodoActivityInfoModel todoActivityInfo   = null;
    // 附件列表
    public static List<MOAMaterialInfoModel>       materialList                  = new ArrayList<MOAMaterialInfoModel>();
    // 操作模型
    public static List<MOAOperationModel>          operationList                 = new ArrayList<MOAOperationModel>();
    // 流转过程
    public static List<MOAFlowInfoModel>           flowInfoList                  = new ArrayList<MOAFlowInfoModel>();
    // 处理信息
    public  List<MOATodoHandleModel> handleList                   = new ArrayList<MOATodoHandleModel>();
    /**
     * Sent as the handle type by both branches of submitOpinion; it starts empty and nothing in
     * this class assigns it.
     */
    public String          currentGuid               = "";
    // 流程编辑附件下载地址
    public static String    webflowAttachUrl          = "";
    //附件权限
    public static String attachCompetence="";
    public static String tempText="";
    public TodoAction(MOABaseActivity activity) {
        super(activity);
        ensureAttachDir();
    }
    
    /**
     * 设置或清除待办自定义地址
     * */
    public static void saveCustomUrl(Activity activity){
        // A non-empty CustomURL extra is cached; a missing or empty one removes the cached value,
        // so each call either sets or clears it.
        String tempURL = activity.getIntent().getStringExtra("CustomURL");
        if (tempURL != null && tempURL.length() > 0) {
        	ConfigManager.setConfigValue("TodoCustomURL", tempURL);//缓存自定义前段页面地址
		}else{
			ConfigManager.deleteConfigValue("TodoCustomURL");//清空缓存
		}
    }
    /**
     * 获取待办自定义地址
     * */
    public static String getCustomUrl(){
        // Returns what saveCustomUrl last stored; after a clear, the result is whatever
        // ConfigManager gives for a missing key.
        return ConfigManager.getConfigValue("TodoCustomURL");
    }

    // 确保文件夹目录存在
    private void ensureAttachDir() {
        String todoPath = AppUtil.getStoragePath() + "/attach/todo";
        File file = new File(todoPath);
        if (!file.exists()){
           file.mkdirs();
        }
    }

    /**
     * Todo GW PDF文件 存放地址
     */

    public static String getGwPdfPath() {
        // The path is fixed, so every caller shares the one GW.pdf file inside the folder the
        // constructor creates.
        return AppUtil.getStoragePath() + "/attach/todo/GW.pdf";
    }

    /**
     * 获取处理信息
     * 
     * @param data
     * @return
     */
    public static List<MOATodoHandleModel> parseHandleList(JsonObject data) {
    	// This empty list is returned when UserArea or HandleList is missing or has the wrong
    	// type, because the exception comes before the assignment below.
    	List<MOATodoHandleModel> handleList=new ArrayList<MOATodoHandleModel>();
        JsonArray handleListJson;
        try {
        	handleListJson = data.get("UserArea").getAsJsonObject().getAsJsonArray("HandleList");
            handleList = JsonListParser.parseList(handleListJson, MOATodoHandleModel.class,
                    "Handle");
            // 列表为空时抛出异常并记录日志
			handleList.toString();
		} catch (Exception e) {
			// A null parse result also lands here, because calling toString on null throws; in
			// that case the method returns null, not an empty list.
			LogUtil.writeLog("handleList is Null");
		}
        return handleList;
    }

    /**
     * 解析代办流程信息
     * 
     * @param data
     */
    public void loadFlowInfo(JsonObject data) {
        // UserArea must be present; without it the method throws before any static field changes.
        JsonObject userArea = data.get("UserArea").getAsJsonObject();

        // 兼容流程信息Key的两种拼写
        String key = "Workflowinfo";
        // If neither spelling exists, the lookup below returns null and getAsJsonObject throws out
        // of the method.
        if (userArea.get(key) == null) {
            key = "Worklowinfo";
        }

        JsonObject workFlowInfo = userArea.get(key).getAsJsonObject();
        // 获取正文路径
        formShowUrl = workFlowInfo.get("FormShowUrl").getAsString();
        canEditZw = "0";// 强制设置该值为不可编辑正文
        // 操作列表
        operationList.clear();
        // Both lists are cleared first, and operationList is not refilled in this method, so it is
        // empty after a normal return.
        materialList.clear();
        // A missing or malformed MaterialList is swallowed here and leaves materialList as the
        // cleared empty list; an exception inside the loop keeps the list that was already parsed.
        try {
            // 附件列表
            materialList = JsonListParser.parseList(workFlowInfo.get("MaterialList")
                    .getAsJsonArray(), MOAMaterialInfoModel.class,
                    "MaterialInfo");
            for (MOAMaterialInfoModel material : materialList) {
                // 判断是否工作流程编辑附件
                if (material.MaterialType.equals("webflowattach"))// 入口
                {
                    // The last webflowattach material wins; with base address B and DownLoadUrl D
                    // the result is B/OAWebService/D, since File.separator is / on Android.
                    webflowAttachUrl = MOABaseInfo.getOAInterfaceURL()
                            + File.separator + "OAWebService/"
                            + material.DownLoadUrl;// 附件下载地址
                }
            }
        } catch (Exception e) {
        }
        // Read apart from the attachments, so a document without them still gets its own PDF
        // address, and one without a PDF gets none.
        try {
            // PDF转换下载地址
            pdfDownloadUrl = workFlowInfo.get("PDFDownloadUrl").getAsString();
        } catch (Exception e) {
            pdfDownloadUrl = "";
        }
       
        // 流转过程列表
        flowInfoList.clear();
        // FlowInfoLst must be present, or getClass on the null lookup throws; only a real JSON
        // array is parsed, and any other shape leaves flowInfoList empty.
        Class cls = workFlowInfo.get("FlowInfoLst").getClass();
        if (JsonArray.class == cls) {
            flowInfoList = JsonListParser.parseList(
                    workFlowInfo.get("FlowInfoLst").getAsJsonArray(),
                    MOAFlowInfoModel.class, "FlowInfo");
        } 
    }

    /**
     * 解析代办流程信息
     * 
     * @param data
     */
    public void loadTodoInfo(JsonObject data) {
        // Unlike loadFlowInfo, almost every read below is outside a try, so each key must exist; a
        // missing one throws and leaves the static fields assigned so far holding this document's
        // values.
        JsonObject userArea = data.get("UserArea").getAsJsonObject();

        // 兼容流程信息Key的两种拼写
        String key = "Workflowinfo";
        if (userArea.get(key) == null) {
            key = "Worklowinfo";
        }

        JsonObject workFlowInfo = userArea.get(key).getAsJsonObject();
        // 是否可编辑当前正文
        canEditZw = workFlowInfo.get("CanEditZW").getAsString();
        // 是否首环节
        isFirst= workFlowInfo.get("IsFirst").getAsString();
        // 流程GUID
        workFlowInfo.get("ProcessGuid").getAsString();
        // 流程文件表单显示地址
        formShowUrl = workFlowInfo.get("FormShowUrl").getAsString();
        // 文件下载地址
        pdfDownloadUrl = workFlowInfo.get("PDFDownloadUrl").getAsString();
        // 待办信息
        JsonObject WaitHandleInfo = workFlowInfo.get("WaitHandleInfo")
                .getAsJsonObject();
        // 办理Guid
        WaitHandleInfo.get("WorkItemGuid")
                .getAsString();
        // 流程实例Guid
        processVersionInstanceGuid = WaitHandleInfo.get(
                "ProcessVersionInstanceGuid").getAsString();
        try {
            // 消息实例Guid
            WaitHandleInfo.get("MessageItemGuid")
                    .getAsString();
        } catch (Exception ex) {
        }
        // 活动实例信息
        JsonObject activityInfo = workFlowInfo
                .get("ActivityInfo").getAsJsonObject();

        // A fresh model replaces the previous one, so the SplitType override further down lasts
        // only until the next load.
        todoActivityInfo = new MOATodoActivityInfoModel();
        // 环节名称
        todoActivityInfo.ActivityDispName = activityInfo.get(
                "ActivityDispName").getAsString();
        // 环节Guid
        todoActivityInfo.ActivityGuid = activityInfo.get("ActivityGuid")
                .getAsString();
        // 环节Name
        todoActivityInfo.ActivityName = activityInfo.get("ActivityName")
                .getAsString();
        // 环节分支类型
        todoActivityInfo.SplitType = activityInfo.get("SplitType")
                .getAsString();
        // 是否允许签章
        todoActivityInfo.CanPDFSign = activityInfo.get("CanPDFSign")
                .getAsString();
        //附件权限标识
        attachCompetence=activityInfo.get("AttachCompetence")
                .getAsString();
        // 附件列表
        materialList.clear();
        // Attachments are handled as in loadFlowInfo: a failure is swallowed and leaves the list
        // empty.
        try {
            materialList = JsonListParser.parseList(workFlowInfo.get("MaterialList")
                    .getAsJsonArray(), MOAMaterialInfoModel.class,
                    "MaterialInfo");
            for (MOAMaterialInfoModel material : materialList) {
                // 判断是否工作流程编辑附件
                if (material.MaterialType.equals("webflowattach"))// 入口
                {
                    webflowAttachUrl = MOABaseInfo.getOAInterfaceURL()
                            + File.separator + "OAWebService/"
                            + material.DownLoadUrl;// 附件下载地址
                }
            }
        } catch (Exception e) {
        }
       
        // 操作列表
        operationList.clear();
        // OperationList must be present; when it is not a JSON array, no operations are built and
        // the list stays empty.
        if (workFlowInfo.get("OperationList").getClass() == JsonArray.class) {
            JsonArray operationListJson = workFlowInfo
                    .get("OperationList").getAsJsonArray();
            for (JsonElement operation : operationListJson) {
                MOAOperationModel model = new MOAOperationModel();
                // Each array element wraps its fields in an OperationInfo object, and every field
                // read from it must be present.
                JsonObject operationInfo = operation.getAsJsonObject()
                        .get("OperationInfo").getAsJsonObject();
                model.OperationGuid = operationInfo.get("OperationGuid")
                        .getAsString();
                model.OperationName = operationInfo.get("OperationName")
                        .getAsString();
                model.Is_RequireOpinion = operationInfo.get(
                        "Is_RequireOpinion").getAsString();
                model.Is_ShowOperationPage = operationInfo.get(
                        "Is_ShowOperationPage").getAsString();
                model.DefaultOpinion = operationInfo.get("DefaultOpinion")
                        .getAsString();

                // 是否传阅操作
                model.IsSongPY = operationInfo.get("IsSongPY").getAsString();

                // 是否需要选择用户
                model.PYNeedUsers = operationInfo.get("PYNeedUsers")
                        .getAsString();

                model.OperationType = operationInfo.get("OperationType")
                        .getAsString();
                // 重新构建目标环节
                List<MOATargetActivityInfoModel> TargetActivityList = new ArrayList<MOATargetActivityInfoModel>();
                // When both IsSongPY and PYNeedUsers are "1", a synthetic target goes first in the
                // list. It has a fixed guid, a fixed name literal, editable flag "10", max count
                // "0" and the user picker shown.
                if (model.IsSongPY.equals("1")
                        && model.PYNeedUsers.equals("1")) {
                    // 设置阅读的名称
                    MOATargetActivityInfoModel tempModel = new MOATargetActivityInfoModel();
                    tempModel.ActivityGuid = "yuedu";
                    tempModel.ActivityName = "\u9605\u8bfb";
                    tempModel.Is_TargetTransactor_Editable = "10";
                    tempModel.TransactorAllowMaxCount = "0";
                    tempModel.Is_ShowSelectUser = "1";
                    
                    // Both transactor models are empty objects, the same as a server target gets
                    // when its lists are not JSON objects.
                    tempModel.DefaultTransactorList=new MOATransactorModel();
                    tempModel.TransactorFilterList=new MOATransactorModel();
                    TargetActivityList.add(tempModel);
                    
                    // This overrides the split type of the whole activity, not just this
                    // operation, and it stays for every later operation of the same document.
                    todoActivityInfo.SplitType = "10";
                }
                // 目标环节列表
                Class targetListType = operationInfo.get("TargetActivityList")
                        .getClass();
                // Server targets are read only when TargetActivityList is a JSON array; otherwise
                // the operation keeps just the synthetic target, if there is one.
                if (JsonArray.class == targetListType) {
                    JsonArray operationArray = operationInfo.get(
                            "TargetActivityList").getAsJsonArray();
                    for (JsonElement target : operationArray) {
                        JsonObject targetJsonObject = target.getAsJsonObject();
                        JsonObject targetInfo = targetJsonObject.get(
                                "TargetActivityInfo").getAsJsonObject();
                        MOATargetActivityInfoModel targetmodel = new MOATargetActivityInfoModel();
                        targetmodel.ActivityGuid = targetInfo.get(
                                "ActivityGuid").getAsString();
                        targetmodel.ActivityName = targetInfo.get(
                                "ActivityName").getAsString();
                        targetmodel.Is_TargetTransactor_Editable = targetInfo
                                .get("Is_TargetTransactor_Editable")
                                .getAsString();
                        targetmodel.TransactorAllowMaxCount = targetInfo.get(
                                "TransactorAllowMaxCount").getAsString();
                        targetmodel.Is_ShowSelectUser = targetInfo.get(
                                "Is_ShowSelectUser").getAsString();
                        MOATransactorModel DefaultTransactorModel = new MOATransactorModel();
                        // Only a JSON object yields a transactor with UserGuid and UserName; any
                        // other shape gives an empty model.
                        if (targetInfo.get("DefaultTransactorList")
                                .isJsonObject()) {
                            JsonObject tempTransactor = targetInfo.get(
                                    "DefaultTransactorList").getAsJsonObject();
                            DefaultTransactorModel.UserGuid = tempTransactor
                                    .get("UserGuid").getAsString();
                            DefaultTransactorModel.UserName = tempTransactor
                                    .get("UserName").getAsString();
                        } else {
                            DefaultTransactorModel = new MOATransactorModel();
                        }
                        targetmodel.DefaultTransactorList = DefaultTransactorModel;
                        MOATransactorModel TransactorFilterModel = new MOATransactorModel();
                        if (targetInfo.get("TransactorFilterList")
                                .isJsonObject()) {
                            JsonObject tempTransactor = targetInfo.get(
                                    "TransactorFilterList").getAsJsonObject();
                            TransactorFilterModel.UserGuid = tempTransactor
                                    .get("UserGuid").getAsString();
                            TransactorFilterModel.UserName = tempTransactor
                                    .get("UserName").getAsString();
                            targetmodel.TransactorFilterList = TransactorFilterModel;
                        } else {
                            targetmodel.TransactorFilterList = new MOATransactorModel();
                        }
                        TargetActivityList.add(targetmodel);
                    }
                }
                // The final order is the synthetic target, if any, followed by the server's
                // targets in array order.
                model.TargetActivityList = TargetActivityList;
                operationList.add(model);
            }
        }

        // 流转过程列表
        flowInfoList.clear();
        // Flow history is parsed with the same rule as in loadFlowInfo.
        Class cls = workFlowInfo.get("FlowInfoLst").getClass();
        if (JsonArray.class == cls) {
            flowInfoList = JsonListParser.parseList(
                    workFlowInfo.get("FlowInfoLst").getAsJsonArray(),
                    MOAFlowInfoModel.class, "FlowInfo");
        } 
    }

    /**
     * 流程是否提交路由
     */
    public void submitRoute( ) {
    	// The request starts with no fields set; its response goes to the activity's Callback2
    	// methods.
    	OpinionCommRequest req=new OpinionCommRequest(3, (BaseCallTask.Callback2) activity);
    	req.start();
    }

    /**
     * 提交审批
     * 
     */
    public void submitApproval(String workItemGuid, String is_showOperationPage) {
        BaseCallTask task=null;
		// 是否显示操作页面
        if (is_showOperationPage.equals("1")) {
            ApproveRequest req=new ApproveRequest(2, (BaseCallTask.Callback2) activity);
            req.itemGuid=workItemGuid;
            task=req;
        } else {
        	WebHandleDetailRequest req=new WebHandleDetailRequest(6,(BaseCallTask.Callback2) activity);
        	req.messageItemGuid=workItemGuid;
        	task=req;
        }
        task.start();
    }

    /**
     * 提交签收
     */
    public void submitSign(String workItemGuid, String type) {
        SignRequest req = new SignRequest(7, (BaseCallTask.Callback2) activity);
        req.messageItemGuid = workItemGuid;
        // The second argument is sent in attachGuid without any change.
        req.attachGuid = type;
        req.start();
    }

    /**
     * 查询常用意见或处理记录
     * 
     */
    public void submitOpinion(String keyword, boolean isOpinion,
            int currentPageIndex, int pageSize) {
    	BaseCallTask task=null;
        // Both branches send the same inputs. Page index and size become decimal strings (page 2
        // and size 20 become "2" and "20"), and currentGuid is the handle type. The opinion branch
        // also sends an empty opinion.
        if (isOpinion) {
        	OpinionSubmitRequest request=new OpinionSubmitRequest(1,(BaseCallTask.Callback2) activity);
        	task=request;
        	request.pageIndex = String.valueOf(currentPageIndex);
        	request.handleType = currentGuid;
        	request.keyWord = keyword;
        	request.opinion = "";
        	request.pageSize = String.valueOf(pageSize);
        } else {
        	HandleListRequest request=new HandleListRequest(1,(BaseCallTask.Callback2) activity);
        	task=request;
        	request.CurrentPageIndex = String.valueOf(currentPageIndex);
        	request.HandleType = currentGuid;
        	request.KeyWord = keyword;
        	request.PageSize = String.valueOf(pageSize);
        }
        task.start();
    }

    /**
     * 提交收回
     */
    public void submitWithdraw() {
        // Starts the request with no fields set.
        new UserOpinionRequest(4, (BaseCallTask.Callback2) activity).start();
    }

    public void showOpinionPicker(final String[] options,
            final EditText editText) {
        // Tapping an option appends its text to the end of the EditText, so several choices add up
        // instead of replacing each other; an item click also closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("\u610f\u89c1\u9009\u62e9");
        // 设置ListView的选项
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which indexes straight into options, because the same array filled the dialog's
                // list.
                editText.append(options[which]);
            }
        });
        // 显示
        builder.create().show();
    }

    public List<MOATodoOpinionModel> parseOpinionList(JsonObject data) {
        List<MOATodoOpinionModel> opinionList = new ArrayList<MOATodoOpinionModel>();
        // UserArea is read outside the try, so its absence throws; a missing or non-array
        // OpinionList gives an empty list.
        JsonObject userArea = data.get("UserArea").getAsJsonObject();
        JsonArray arr;
        try {
            arr = userArea.get("OpinionList").getAsJsonArray();
            opinionList = JsonListParser.parseList(arr, MOATodoOpinionModel.class,
                    "OpinionInfo");
        } catch (Exception ex) {
        }
        return opinionList;
    }

}
