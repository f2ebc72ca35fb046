/* Stand-in for the OA service's mail (a server that can't be had here): in memory. */
package com.quaralia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The mail actions: boxes, read state, delete, sign list and recall, send with uploaded
 * attachments, feedback, added receivers and task mails. A mail keeps its receivers (To, CC),
 * who read it (Read: guid to time), who deleted it and who it was recalled from.
 */
class OaMail {
    static final String INBOX = "100000";
    static final String OUTBOX = "100001";
    private final JsonObject data;
    private final String baseUrl;
    /** Uploaded attachments by the guid of the mail being written. */
    private final Map<String, JsonArray> uploads = new HashMap<>();
    /** Attachment contents by attachment guid. */
    final Map<String, byte[]> files = new HashMap<>();

    OaMail(JsonObject data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
        for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("files").entrySet()) {
            files.put(f.getKey(), f.getValue().getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        for (JsonElement e : data.getAsJsonArray("mails")) {
            JsonObject m = e.getAsJsonObject();
            m.add("Read", new JsonObject());
            m.add("Deleted", new JsonArray());
            m.add("Recalled", new JsonArray());
            m.add("FeedBack", new JsonArray());
            if (!m.has("CC")) {
                m.add("CC", new JsonArray());
            }
        }
    }

    synchronized JsonObject handle(String action, JsonObject req) {
        String me = OaOffice.str(req, "UserGuid");
        JsonObject mail = mail(OaOffice.str(req, "MailGuid"));
        switch (action) {
            case "Mail_GetList_V6":
            case "Mail_TaskGetList_V6":
            case "Mail_GetUnreadList_V6":
                return list(action, me, req);
            case "Mail_SignMail_V6":
            case "Mail_Delete_V6":
                for (String guid : split(OaOffice.str(req, "MailGuidList"))) {
                    JsonObject m = mail(guid);
                    if (m == null) {
                        return OaServer.envelope(false, "邮件不存在", null);
                    }
                    if (action.equals("Mail_Delete_V6")) {
                        m.getAsJsonArray("Deleted").add(me);
                    } else {
                        m.getAsJsonObject("Read").addProperty(me, now());
                    }
                }
                return OaServer.envelope(true, "", null);
            case "Attach_Upload_V6":
                JsonArray stored = new JsonArray();
                for (JsonElement e : req.getAsJsonArray("AttachFiles")) {
                    JsonObject f = e.getAsJsonObject();
                    String guid = OaOffice.str(f, "AttachGuid");
                    if (f.has("Content")) {
                        guid = UUID.randomUUID().toString();
                        files.put(guid, Base64.getDecoder().decode(OaOffice.str(f, "Content")));
                    }
                    JsonObject a = new JsonObject();
                    a.addProperty("AttachGuid", guid);
                    a.addProperty("ATTACHFILENAME", OaOffice.str(f, "AttachFileName"));
                    a.addProperty("AttachLength", String.valueOf(files.containsKey(guid) ? files.get(guid).length : 0));
                    a.addProperty("DownLoadUrl", baseUrl + "/oa/api/attach?AttachGuid=" + guid);
                    a.addProperty("isBigFile", "0");
                    stored.add(a);
                }
                uploads.put(OaOffice.str(req, "OutboxGuid"), stored);
                return OaServer.envelope(true, "", null);
            case "Mail_Send_V6":
                return send(me, req);
            default:
                break;
        }
        if (mail == null) {
            return action.startsWith("Mail_") ? OaServer.envelope(false, "邮件不存在", null) : null;
        }
        switch (action) {
            case "Mail_GetDetail_V6":
                if (receivers(mail).contains(me)) {
                    mail.getAsJsonObject("Read").addProperty(me, now());
                }
                JsonObject info = new JsonObject();
                for (String k : new String[]{"Subject", "FROMDISPNAME", "FromUserGuid", "SENDTIME", "MailContent",
                        "ToUserDispNameList", "ChaoSongUserDispNameList", "SecretUserDispNameList", "NeedTaskMonitor"}) {
                    info.addProperty(k, OaOffice.str(mail, k));
                }
                info.addProperty("MailGuid", OaOffice.str(mail, "MailGuid"));
                info.add("ATTACHList", OaOffice.files(mail.getAsJsonArray("Attach")));
                JsonObject area = new JsonObject();
                area.add("MailInfo", info);
                return OaServer.envelope(true, "", area);
            case "Mail_GetFeedBackList_V6":
                return listArea("FeedBackList", OaOffice.wrap(mail.getAsJsonArray("FeedBack"), "FeedBackInfo"));
            case "Mail_AddFeedBack_V6":
                JsonObject fb = new JsonObject();
                fb.addProperty("UserGuid", me);
                fb.addProperty("DISPNAME", name(me));
                fb.addProperty("Content", OaOffice.str(req, "FeedBackContent"));
                fb.addProperty("BackTime", now());
                mail.getAsJsonArray("FeedBack").add(fb);
                return OaServer.envelope(true, "", null);
            case "Mail_SignLst_V6":
                JsonArray signs = new JsonArray();
                for (String guid : receivers(mail)) {
                    JsonObject s = new JsonObject();
                    s.addProperty("UserGuid", guid);
                    s.addProperty("DISPNAME", name(guid));
                    JsonElement read = mail.getAsJsonObject("Read").get(guid);
                    s.addProperty("IsRead", read == null ? "0" : "1");
                    s.addProperty("ReadTime", read == null ? "" : read.getAsString());
                    JsonObject item = new JsonObject();
                    item.add("SignInfo", s);
                    signs.add(item);
                }
                return listArea("SignList", signs);
            case "Mail_ShouHui_V6":
                for (String guid : split(OaOffice.str(req, "ReceiveUserGuidList"))) {
                    mail.getAsJsonArray("Recalled").add(guid);
                }
                return OaServer.envelope(true, "", null);
            case "Mail_AddReceiver_V6":
                for (String guid : split(OaOffice.str(req, "userList"))) {
                    mail.getAsJsonArray("To").add(guid);
                }
                mail.addProperty("ToUserDispNameList", names(mail.getAsJsonArray("To")));
                return OaServer.envelope(true, "", null);
            case "Mail_ConvertTask_V6":
            case "Mail_TaskEnd_V6":
                mail.addProperty("NeedTaskMonitor", action.equals("Mail_ConvertTask_V6") ? "1" : "2");
                return OaServer.envelope(true, "", null);
            default:
                return null;
        }
    }

    private JsonObject list(String action, String me, JsonObject req) {
        String box = OaOffice.str(req, "boxType");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("mails")) {
            JsonObject m = e.getAsJsonObject();
            boolean sent = me.equals(OaOffice.str(m, "FromUserGuid"));
            boolean received = receivers(m).contains(me);
            boolean read = m.getAsJsonObject("Read").has(me);
            boolean in;
            if (action.equals("Mail_GetUnreadList_V6")) {
                in = received && !read;
            } else if (action.equals("Mail_TaskGetList_V6")) {
                in = (sent || received) && "1".equals(OaOffice.str(m, "NeedTaskMonitor"));
            } else {
                in = OUTBOX.equals(box) ? sent : received;
            }
            if (in && !contains(m.getAsJsonArray("Deleted"), me)
                    && OaOffice.str(m, "Subject").contains(OaOffice.str(req, "KeyWord"))) {
                found.add(0, m);
            }
        }
        int size = req.get("PageSize").getAsInt();
        int from = (Integer.parseInt(OaOffice.str(req, "CurrentPageIndex")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            JsonObject m = found.get(i);
            JsonObject info = new JsonObject();
            info.addProperty("MAILGUID", OaOffice.str(m, "MailGuid"));
            for (String k : new String[]{"Subject", "FROMDISPNAME", "ToUserDispNameList", "SENDTIME"}) {
                info.addProperty(k, OaOffice.str(m, k));
            }
            info.addProperty("haveread", m.getAsJsonObject("Read").has(OaOffice.str(req, "UserGuid")) ? "1" : "0");
            info.addProperty("HasAttach", m.getAsJsonArray("Attach").size() > 0 ? "1" : "0");
            JsonObject item = new JsonObject();
            item.add("MailInfo", info);
            page.add(item);
        }
        return listArea("MailList", page);
    }

    private JsonObject send(String me, JsonObject req) {
        if (OaOffice.str(req, "Subject").trim().isEmpty() || split(OaOffice.str(req, "ToUserGuidList")).isEmpty()) {
            return OaServer.envelope(false, "收件人和主题不能为空", null);
        }
        JsonObject m = new JsonObject();
        m.addProperty("MailGuid", UUID.randomUUID().toString());
        m.addProperty("Subject", OaOffice.str(req, "Subject"));
        m.addProperty("FROMDISPNAME", name(me));
        m.addProperty("FromUserGuid", me);
        m.addProperty("SENDTIME", now());
        m.addProperty("MailContent", OaOffice.str(req, "MailContent"));
        m.add("To", guids(OaOffice.str(req, "ToUserGuidList")));
        m.add("CC", guids(OaOffice.str(req, "ChaoSongUserGuidList")));
        m.addProperty("ToUserDispNameList", names(m.getAsJsonArray("To")));
        m.addProperty("ChaoSongUserDispNameList", names(m.getAsJsonArray("CC")));
        m.addProperty("SecretUserDispNameList", "");
        m.addProperty("NeedTaskMonitor", "0");
        JsonArray attach = uploads.remove(OaOffice.str(req, "OutboxGuid"));
        m.add("Attach", attach == null ? new JsonArray() : attach);
        m.add("Read", new JsonObject());
        m.add("Deleted", new JsonArray());
        m.add("Recalled", new JsonArray());
        m.add("FeedBack", new JsonArray());
        data.getAsJsonArray("mails").add(m);
        return OaServer.envelope(true, "", null);
    }

    JsonObject mail(String guid) {
        for (JsonElement e : data.getAsJsonArray("mails")) {
            if (guid.equals(OaOffice.str(e.getAsJsonObject(), "MailGuid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** To and CC, less those the mail was recalled from. */
    private static Set<String> receivers(JsonObject m) {
        Set<String> all = new LinkedHashSet<>();
        for (String list : new String[]{"To", "CC"}) {
            for (JsonElement e : m.getAsJsonArray(list)) {
                if (!contains(m.getAsJsonArray("Recalled"), e.getAsString())) {
                    all.add(e.getAsString());
                }
            }
        }
        return all;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>(Arrays.asList(list.split(";")));
        out.removeIf(String::isEmpty);
        return out;
    }

    private static JsonArray guids(String list) {
        JsonArray out = new JsonArray();
        for (String g : split(list)) {
            out.add(g);
        }
        return out;
    }

    private String name(String guid) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (guid.equals(OaOffice.str(e.getAsJsonObject(), "UserGuid"))) {
                return OaOffice.str(e.getAsJsonObject(), "DisplayName");
            }
        }
        return guid;
    }

    private String names(JsonArray guids) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : guids) {
            sb.append(sb.length() == 0 ? "" : ";").append(name(e.getAsString()));
        }
        return sb.toString();
    }

    private static JsonObject listArea(String key, JsonArray items) {
        return OaOffice.ok(OaOffice.list(key, items));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
