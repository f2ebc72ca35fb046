/* Stand-in for the OA service's office actions (a server that can't be had here): in memory. */
package com.quaralia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The office actions behind /oa/api/: profile, directory, alerts, schedules, favourites and news. Data comes from oa-data.json; what users change stays in memory.
 */
class OaOffice {
    private final JsonObject data;
    /** Photos uploaded, by user guid. */
    final Map<String, byte[]> photos = new HashMap<>();
    /** Favourites folders, by user guid; each folder holds its favourites under "Favs". */
    private final Map<String, List<JsonObject>> folders = new HashMap<>();
    /** Schedules, by user guid. */
    final Map<String, List<JsonObject>> schedules = new HashMap<>();

    OaOffice(JsonObject data) {
        this.data = data;
    }

    /** The answer to an action, or null when this class does not know it. */
    synchronized JsonObject handle(String action, JsonObject req) {
        String userGuid = str(req, "UserGuid");
        JsonObject user = find("users", "UserGuid", userGuid);
        switch (action) {
            case "Personal_GetDetail_V6":
                return user == null ? none() : ok(copy(user, "Mobile", "Email", "TelephoneHome", "TelephoneOffice", "PhotoUrl"));
            case "PersonalMobile_Edit_V6":
            case "PersonalTelephoneOffice_Edit_V6":
            case "PersonalTelephoneHome_Edit_V6":
            case "PersonalEmail_Edit_V6":
                String key = action.substring("Personal".length(), action.indexOf("_Edit"));
                if (user == null) {
                    return none();
                }
                user.addProperty(key, str(req, key));
                return ok(null);
            case "PersonalPasswod_Edit_V6":
                if (user == null || !user.get("Password").getAsString().equals(decode(str(req, "OldPwd")))) {
                    return OaServer.envelope(false, "旧密码错误", null);
                }
                user.addProperty("Password", decode(str(req, "NewPwd")));
                return ok(null);
            case "PersonalPhoto_Edit_V6":
                if (user == null) {
                    return none();
                }
                photos.put(userGuid, Base64.getMimeDecoder().decode(str(req, "picContent")));
                user.addProperty("PhotoUrl", "photo?UserGuid=" + userGuid);
                return ok(null);
            case "Address_GetAllOUList_V6":
                return ok(list("OuList", wrap(data.getAsJsonArray("ous"), "OuInfo")));
            case "Address_GetPartTimeJoberList_V6":
                return ok(list("PartTimeJoberList", data.getAsJsonArray("partTimeJobers")));
            case "Address_GetAllUserList_V6":
                return userPage(req);
            case "Frame_MyAddressGroupList_V6":
                JsonArray groups = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("addressGroups")) {
                    if (userGuid.equals(str(e.getAsJsonObject(), "UserGuid"))) {
                        groups.add(copy(e.getAsJsonObject(), "GroupGuid", "GroupName"));
                    }
                }
                return ok(list("GroupList", wrap(groups, "GroupInfo")));
            case "Frame_MyAddressBookList_V6":
                JsonObject group = find("addressGroups", "GroupGuid", str(req, "GroupGuid"));
                if (group == null || !userGuid.equals(str(group, "UserGuid"))) {
                    return OaServer.envelope(false, "分组不存在", null);
                }
                return ok(list("UserList", wrap(group.getAsJsonArray("People"), "UserInfo")));
            case "OnlineMessage_GetSysAlertNum_V6":
                int count = 0;
                for (JsonElement e : data.getAsJsonArray("sysAlerts")) {
                    count += userGuid.equals(str(e.getAsJsonObject(), "UserGuid")) ? 1 : 0;
                }
                JsonObject num = new JsonObject();
                num.addProperty("SystemMessageNum", String.valueOf(count));
                JsonObject area = new JsonObject();
                area.add("SysAlertNum", num);
                return ok(area);
            case "OnlineMessage_GetSysAlertMessageList_V6":
                List<JsonObject> alerts = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("sysAlerts")) {
                    if (userGuid.equals(str(e.getAsJsonObject(), "UserGuid"))) {
                        alerts.add(0, e.getAsJsonObject());
                    }
                }
                int pageSize = Integer.parseInt(str(req, "PageSize"));
                int first = (Integer.parseInt(str(req, "CurrentPageIndex")) - 1) * pageSize;
                JsonArray alertPage = new JsonArray();
                for (int i = first; i < Math.min(alerts.size(), first + pageSize); i++) {
                    JsonObject item = new JsonObject();
                    item.add("MessageInfo", alerts.get(i));
                    alertPage.add(item);
                }
                return ok(list("MessageList", alertPage));
            case "OnlineMessage_NoRemind_V6":
                JsonArray all = data.getAsJsonArray("sysAlerts");
                for (JsonElement e : req.getAsJsonArray("MessageInfoList")) {
                    String guid = str(e.getAsJsonObject().getAsJsonObject("MessageInfo"), "MessageItemGuid");
                    for (int i = all.size() - 1; i >= 0; i--) {
                        if (guid.equals(str(all.get(i).getAsJsonObject(), "InfoGuid"))) {
                            all.remove(i);
                        }
                    }
                }
                return ok(null);
            case "Schedule_Add_V6":
            case "Schedule_Update_V6":
                return saveSchedule(userGuid, req);
            case "Collect_GetCategoryList_V6":
                JsonArray cats = new JsonArray();
                for (JsonObject f : folders(userGuid)) {
                    cats.add(copy(f, "CateGoryGuid", "CateGoryName", "CategoryDes", "ParentCategoryGuid"));
                }
                return ok(list("CategoryList", cats));
            case "Collect_AddCategory_V6":
                JsonObject folder = copy(req, "CateGoryName", "CategoryDes", "ParentCategoryGuid");
                folder.addProperty("CateGoryGuid", UUID.randomUUID().toString());
                folder.add("Favs", new JsonArray());
                folders(userGuid).add(folder);
                return ok(null);
            case "Collect_UpdateCategory_V6":
                JsonObject edited = folder(userGuid, str(req, "CateGoryGuid"));
                if (edited == null) {
                    return OaServer.envelope(false, "收藏夹不存在", null);
                }
                edited.addProperty("CateGoryName", str(req, "CateGoryName"));
                edited.addProperty("CategoryDes", str(req, "CategoryDes"));
                return ok(null);
            case "Collect_DeleteCategory_V6":
                folders(userGuid).remove(folder(userGuid, str(req, "CateGoryGuid")));
                return ok(null);
            case "Collect_AddFav_V6":
                JsonObject into = folder(userGuid, str(req, "CateGoryGuid"));
                if (into == null) {
                    return OaServer.envelope(false, "收藏夹不存在", null);
                }
                JsonObject fav = copy(req, "FavName", "FavType", "RelationGuid");
                fav.addProperty("CollectDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                into.getAsJsonArray("Favs").add(fav);
                return ok(null);
            case "Collect_GetFavList_V6":
                return favPage(userGuid, req);
            case "Collect_DeleteFav_V6":
                for (JsonObject f : folders(userGuid)) {
                    JsonArray favs = f.getAsJsonArray("Favs");
                    for (int i = favs.size() - 1; i >= 0; i--) {
                        if (str(req, "RelationGuid").equals(str(favs.get(i).getAsJsonObject(), "RelationGuid"))) {
                            favs.remove(i);
                        }
                    }
                }
                return ok(null);
            case "Collect_GetHasCollect_V6":
                boolean has = false;
                for (JsonObject f : folders(userGuid)) {
                    for (JsonElement e : f.getAsJsonArray("Favs")) {
                        has |= str(req, "RelationGuid").equals(str(e.getAsJsonObject(), "RelationGuid"));
                    }
                }
                JsonObject hasArea = new JsonObject();
                hasArea.addProperty("HasCollect", has ? "1" : "0");
                return ok(hasArea);
            case "Schedule_GetList_V6":
                JsonArray found = new JsonArray();
                for (JsonObject s : schedules.computeIfAbsent(userGuid, k -> new ArrayList<>())) {
                    String from = str(s, "FromDateTime");
                    if (from.compareTo(str(req, "FromDateTime")) >= 0 && from.compareTo(str(req, "ToDateTime")) <= 0
                            && str(s, "Subject").contains(str(req, "KeyWord"))) {
                        JsonObject entry = s.deepCopy();
                        entry.addProperty("TXMobile", str(s, "ReceivePhone"));
                        found.add(entry);
                    }
                }
                return ok(list("ScheduleList", found));
            case "Schedule_Delete_V6":
                List<JsonObject> mine = schedules.computeIfAbsent(userGuid, k -> new ArrayList<>());
                return mine.removeIf(s -> str(req, "ActivityID").equals(str(s, "ActivityID")))
                        ? ok(null) : OaServer.envelope(false, "日程不存在", null);
            case "ActivityCount":
                JsonObject activities = new JsonObject();
                activities.addProperty("ActivityCount", String.valueOf(
                        schedules.computeIfAbsent(str(req, "ID"), k -> new ArrayList<>()).size()));
                return ok(activities);
            case "GetCommonWaitHandleCount":
                int waiting = 0;
                if (data.has("todos")) {
                    for (JsonElement e : data.getAsJsonArray("todos")) {
                        waiting += userGuid.equals(str(e.getAsJsonObject(), "UserGuid"))
                                && !"1".equals(str(e.getAsJsonObject(), "Done")) ? 1 : 0;
                    }
                }
                JsonObject handles = new JsonObject();
                handles.addProperty("WaitHandleCount", String.valueOf(waiting));
                return ok(handles);
            case "WebInfo_GetCateGoryTree_V6":
                return ok(list("CateGoryList", wrap(data.getAsJsonArray("categories"), "CateGoryInfo")));
            case "WebInfo_GetList_V6":
                return newsPage(userGuid, req);
        }
        JsonObject news = find("webinfos", "InfoGuid", str(req, "InfoGuid"));
        switch (action) {
            case "WebInfo_AddFeedBack_V6":
                if (news == null) {
                    return OaServer.envelope(false, "信息不存在", null);
                }
                JsonObject fb = new JsonObject();
                fb.addProperty("UserGuid", userGuid);
                fb.addProperty("DispName", user == null ? userGuid : str(user, "DisplayName"));
                fb.addProperty("FeedBackContent", str(req, "FeedBackContent"));
                fb.addProperty("BackTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                feedBack(news).add(fb);
                return ok(null);
            case "WebInfo_GetFeedBackList_V6":
                return news == null ? OaServer.envelope(false, "信息不存在", null)
                        : ok(list("FeedBackList", wrap(feedBack(news), "FeedBack")));
            case "WebInfo_GetDetail_V6":
                if (news == null) {
                    return OaServer.envelope(false, "信息不存在", null);
                }
                readBy(news).add(userGuid);
                JsonObject record = copy(news, "title", "postUserName", "infoDate", "content", "infoProperty", "LinkUrl");
                record.add("AttachFiles", files(news.getAsJsonArray("Attach")));
                JsonObject newsArea = new JsonObject();
                newsArea.add("SigleInfoRecord", record);
                return ok(newsArea);
            default:
                return null;
        }
    }

    private static JsonArray feedBack(JsonObject news) {
        if (!news.has("FeedBack")) {
            news.add("FeedBack", new JsonArray());
        }
        return news.getAsJsonArray("FeedBack");
    }

    private static JsonArray readBy(JsonObject news) {
        if (!news.has("ReadBy")) {
            news.add("ReadBy", new JsonArray());
        }
        return news.getAsJsonArray("ReadBy");
    }

    private JsonObject newsPage(String userGuid, JsonObject req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("webinfos")) {
            JsonObject n = e.getAsJsonObject();
            if (str(req, "CategoryGuid").equals(str(n, "CategoryGuid")) && str(n, "title").contains(str(req, "KeyWord"))) {
                found.add(n);
            }
        }
        int size = Integer.parseInt(str(req, "PageSize"));
        int from = (Integer.parseInt(str(req, "CurrentPageIndex")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            JsonObject n = found.get(i);
            JsonObject info = new JsonObject();
            info.addProperty("InfoGuid", str(n, "InfoGuid"));
            info.addProperty("txtTitle", str(n, "title"));
            info.addProperty("PostDate", str(n, "infoDate"));
            info.addProperty("PostUserName", str(n, "postUserName"));
            info.addProperty("IsRead", readBy(n).contains(new com.google.gson.JsonPrimitive(userGuid)) ? "1" : "0");
            info.addProperty("FeedBackCount", String.valueOf(feedBack(n).size()));
            info.addProperty("HasAttach", n.getAsJsonArray("Attach").size() > 0 ? "1" : "0");
            JsonObject item = new JsonObject();
            item.add("Info", info);
            page.add(item);
        }
        return ok(list("InfoList", page));
    }

    private JsonObject userPage(JsonObject req) {
        JsonArray users = data.getAsJsonArray("users");
        int size = Integer.parseInt(str(req, "PageSize"));
        int from = (Integer.parseInt(str(req, "PageIndex")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(users.size(), from + size); i++) {
            JsonObject u = users.get(i).getAsJsonObject();
            JsonObject info = copy(u, "UserGuid", "LoginID", "DisplayName", "OrderNumber", "Title", "TelephoneOffice",
                    "TelephoneHome", "Mobile", "Email", "Sex", "SequenceId");
            info.addProperty("OUGuid", str(u, "OuGuid"));
            JsonObject item = new JsonObject();
            item.add("UserInfo", info);
            page.add(item);
        }
        JsonObject area = list("UserList", page);
        area.addProperty("UserCount", String.valueOf(users.size()));
        return ok(area);
    }

    private JsonObject favPage(String userGuid, JsonObject req) {
        JsonObject folder = folder(userGuid, str(req, "CateGoryGuid"));
        List<JsonObject> found = new ArrayList<>();
        if (folder != null) {
            for (JsonElement e : folder.getAsJsonArray("Favs")) {
                if (str(e.getAsJsonObject(), "FavName").contains(str(req, "KeyWord"))) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        int size = Integer.parseInt(str(req, "PageSize"));
        int from = (Integer.parseInt(str(req, "CurrentPageIndex")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            page.add(found.get(i));
        }
        return ok(list("FavList", page));
    }

    private JsonObject saveSchedule(String userGuid, JsonObject req) {
        List<JsonObject> mine = schedules.computeIfAbsent(userGuid, k -> new ArrayList<>());
        JsonObject entry = copy(req, "Subject", "Location", "Importance", "ActivityDescription", "FromDateTime",
                "ToDateTime", "ReceivePhone", "SendTime", "IFNotice");
        String id = str(req, "ActivityID");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
        } else if (!mine.removeIf(s -> str(req, "ActivityID").equals(str(s, "ActivityID")))) {
            return OaServer.envelope(false, "日程不存在", null);
        }
        entry.addProperty("ActivityID", id);
        mine.add(entry);
        return ok(null);
    }

    private List<JsonObject> folders(String userGuid) {
        return folders.computeIfAbsent(userGuid, k -> new ArrayList<>());
    }

    private JsonObject folder(String userGuid, String guid) {
        for (JsonObject f : folders(userGuid)) {
            if (guid.equals(str(f, "CateGoryGuid"))) {
                return f;
            }
        }
        return null;
    }

    JsonObject find(String table, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String k : keys) {
            to.addProperty(k, str(from, k));
        }
        return to;
    }

    static JsonArray wrap(JsonArray items, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = new JsonObject();
            o.add(key, e);
            out.add(o);
        }
        return out;
    }

    /** A record's attachments as the service sends them: an empty string when there are none. */
    static JsonElement files(JsonArray items) {
        return items.size() == 0 ? new com.google.gson.JsonPrimitive("") : wrap(items, "SingleFile");
    }

    static JsonObject list(String key, JsonArray items) {
        JsonObject area = new JsonObject();
        area.add(key, items);
        return area;
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    static JsonObject ok(JsonObject area) {
        return OaServer.envelope(true, "", area);
    }

    private static JsonObject none() {
        return OaServer.envelope(false, "用户不存在", null);
    }

    static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
