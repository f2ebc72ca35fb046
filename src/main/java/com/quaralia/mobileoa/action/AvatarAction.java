package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.http.HttpUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.suqian.activity.SQ_LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The OA service's transport: each action is a JSON POST to {url}/{action}; the answer is the
 * envelope {"ReturnInfo":{"Code","Description"},"BusinessInfo":{"Code","Description"},"UserArea":{..}}.
 */
public class AvatarAction {

    /**
     * Posts the request to the action at url (the OA service when url is empty); null when the
     * server can't be reached or answers no JSON.
     */
    public static JsonObject callApi(JsonObject postData, String action, String url) {
        if (url == null || url.isEmpty()) {
            url = MOABaseInfo.getOAUrl();
        }
        String reply = HttpUtil.postWithContentType(url + "/" + action, postData.toString(),
                "application/json; charset=utf-8");
        if (reply == null) {
            return null;
        }
        try {
            return JsonParser.parseString(reply).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonObject callService(JsonObject postData, String action) {
        return callApi(postData, action, MOABaseInfo.getOAUrl());
    }

    /**
     * True when both the call and the business answer succeeded (both Codes "1"); otherwise the
     * reason is toasted when showToast is set.
     */
    public static boolean checkResult(Object result, boolean showToast, Context context) {
        String message;
        if (!(result instanceof JsonObject)) {
            message = "网络请求失败";
        } else {
            JsonObject json = (JsonObject) result;
            JsonObject returnInfo = json.getAsJsonObject("ReturnInfo");
            JsonObject businessInfo = json.getAsJsonObject("BusinessInfo");
            if (returnInfo == null || !"1".equals(returnInfo.get("Code").getAsString())) {
                message = returnInfo == null ? "服务器请求失败" : returnInfo.get("Description").getAsString();
            } else if (businessInfo != null && !"1".equals(businessInfo.get("Code").getAsString())) {
                message = businessInfo.get("Description").getAsString();
            } else {
                return true;
            }
        }
        if (showToast) {
            ToastUtil.showShort(context, message);
        }
        return false;
    }

    /** The items of UserArea's first list, each made into modelClass. */
    public static List<?> toModelList(Object result, Class<?> modelClass) {
        List<Object> list = new ArrayList<Object>();
        JsonObject userArea = ((JsonObject) result).getAsJsonObject("UserArea");
        for (java.util.Map.Entry<String, JsonElement> e : userArea.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonObject()) {
                for (java.util.Map.Entry<String, JsonElement> inner : value.getAsJsonObject().entrySet()) {
                    if (inner.getValue().isJsonArray()) {
                        value = inner.getValue();
                        break;
                    }
                }
            }
            if (value.isJsonArray()) {
                for (JsonElement item : (JsonArray) value) {
                    list.add(new Gson().fromJson(item, modelClass));
                }
                break;
            }
        }
        return list;
    }

    /** A user's head picture on the OA server. */
    public static String getHeadUrl(String userGuid) {
        return MOABaseInfo.getOAUrl() + "/photo?UserGuid=" + userGuid;
    }

    /**
     * Puts a page of the reply's list (items may wrap the model under one key) into dataList:
     * a refresh replaces the rows, a further page adds to them. The footer stays while a full page
     * came; an empty search toasts.
     */
    @SuppressWarnings("unchecked")
    public static void fillList(Context context, boolean isRefresh, List dataList, Object result, Class<?> modelClass,
                                String keyWord, int pageSize, int pageIndex, ListView listView, View footer,
                                BaseAdapter adapter) {
        List<Object> page = new ArrayList<Object>();
        for (java.util.Map.Entry<String, JsonElement> e : ((JsonObject) result).getAsJsonObject("UserArea").entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    JsonObject o = item.getAsJsonObject();
                    if (o.size() == 1 && o.entrySet().iterator().next().getValue().isJsonObject()) {
                        item = o.entrySet().iterator().next().getValue();
                    }
                    page.add(new Gson().fromJson(item, modelClass));
                }
                break;
            }
        }
        if (isRefresh) {
            dataList.clear();
        }
        dataList.addAll(page);
        if (page.size() < pageSize) {
            listView.removeFooterView(footer);
        } else if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footer);
        }
        if (dataList.isEmpty() && keyWord != null && keyWord.length() > 0) {
            ToastUtil.showShort(context, "搜索为空");
        }
        adapter.notifyDataSetChanged();
    }

    /** The logged-in user's head picture. */
    public static String getAvatarUrl() {
        return getHeadUrl(MOABaseInfo.getUserGuid());
    }

    /** Ends the session: the chat connection stops and the login screen replaces every screen. */
    public static void logout(Activity activity) {
        ConfigManager.setConfigValue("MOA_KEY_ISLogin", "0");
        // the next login, of this user or another, sends the IM login again
        ConfigManager.deleteConfigValue("IS_LOGIN_IM");
        FrmMqttService.stop(activity);
        Intent intent = new Intent(activity, SQ_LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The OA server's root followed by path: where relative download addresses lie. */
    public static String getBaseUrl(String path) {
        return MOABaseInfo.getOAInterfaceURL() + path;
    }

    /** A stored avatar path made absolute against the OA server. */
    public static String buildAvatarUrl(String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        return MOABaseInfo.getOAUrl() + "/" + path;
    }
}
