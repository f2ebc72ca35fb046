/* Stand-in for the OA service's workflow actions (a server that can't be had here): in memory. */
package com.quaralia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * The workflow actions behind /oa/api/: to-do and done lists, a to-do's workflow, its attachments
 * and document, opinions, and handling, which moves the item to the done list and gives each chosen
 * handler a to-do of it. Also serves a to-do's form page, form PDF and document.
 */
class OaTodo {
    private final JsonObject data;
    private final JsonArray todos;
    private final String baseUrl;
    /** Attachment bytes by guid, shared with the mail's attachment download. */
    private final Map<String, byte[]> files;

    OaTodo(JsonObject data, String baseUrl, Map<String, byte[]> files) {
        this.data = data;
        this.todos = data.getAsJsonArray("todos");
        this.baseUrl = baseUrl;
        this.files = files;
        for (JsonElement t : todos) {
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("Materials")) {
                files.put(str(m, "Guid"), str(m, "Content").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The answer to an action, or null when this class does not know it. */
    synchronized JsonObject handle(String action, JsonObject req) {
        String me = str(req, "UserGuid");
        switch (action) {
            case "Handle_GetWaitHandleList_V6":
                return page(me, req, "0");
            case "Handle_GetHandleList_YiBan_V6":
                return page(me, req, "1");
            case "Opinion_GetComm_V6":
                return opinions(data.getAsJsonArray("commonOpinions"));
            case "Opinion_GetUserOpinion_V6":
                JsonArray mine = new JsonArray();
                for (JsonElement t : todos) {
                    for (JsonElement f : t.getAsJsonObject().getAsJsonArray("Flow")) {
                        if (me.equals(str(f, "UserGuid")) && !mine.contains(f.getAsJsonObject().get("Opinion"))) {
                            mine.add(str(f, "Opinion"));
                        }
                    }
                }
                return opinions(mine);
            default:
                break;
        }
        JsonObject todo = find(str(req, "MessageItemGuid"));
        if ("Attach_Upload_V6".equals(action) && "ZWWord".equals(str(req, "AttachType")) && todo != null) {
            JsonObject doc = req.getAsJsonArray("AttachFiles").get(0).getAsJsonObject();
            todo.addProperty("Document", new String(Base64.getDecoder().decode(str(doc, "Content")), StandardCharsets.UTF_8));
            return OaOffice.ok(null);
        }
        if (!action.startsWith("Handle_")) {
            return null;
        }
        if (todo == null) {
            return OaServer.envelope(false, "待办不存在", null);
        }
        switch (action) {
            case "Handle_GetWaitHandleDetail_V6":
            case "Handle_GetWaitHandleDetail_Done_V6":
                JsonObject area = new JsonObject();
                area.add("Workflowinfo", workflow(todo));
                return OaOffice.ok(area);
            case "Handle_DeleteAttach_V6":
                JsonArray materials = todo.getAsJsonArray("Materials");
                for (int i = 0; i < materials.size(); i++) {
                    if (str(materials.get(i), "Guid").equals(str(req, "AttachGuid"))) {
                        materials.remove(i);
                        return OaOffice.ok(null);
                    }
                }
                return OaServer.envelope(false, "附件不存在", null);
            case "Handle_DealWaitHandle_V6":
                return deal(me, todo, req);
            default:
                return null;
        }
    }

    private JsonObject page(String me, JsonObject req, String done) {
        int size = Integer.parseInt(str(req, "PageSize"));
        int skip = (Integer.parseInt(str(req, "CurrentPageIndex")) - 1) * size;
        JsonArray list = new JsonArray();
        for (JsonElement e : todos) {
            JsonObject t = e.getAsJsonObject();
            if (me.equals(str(t, "UserGuid")) && done.equals(str(t, "Done"))
                    && (str(req, "HandleType").isEmpty() || str(req, "HandleType").equals(str(t, "HandleType")))
                    && str(t, "Title").contains(str(req, "KeyWord")) && skip-- <= 0 && list.size() < size) {
                list.add(OaOffice.copy(t, "MessageItemGuid", "Title", "FromDispName", "GenerateDate", "CanHanle"));
            }
        }
        return OaOffice.ok(OaOffice.list("HandleList", OaOffice.wrap(list, "Handle")));
    }

    private static JsonObject opinions(JsonArray texts) {
        JsonArray list = new JsonArray();
        for (JsonElement text : texts) {
            JsonObject o = new JsonObject();
            o.addProperty("OpinionGuid", UUID.nameUUIDFromBytes(text.getAsString().getBytes(StandardCharsets.UTF_8)).toString());
            o.addProperty("OpinionText", text.getAsString());
            list.add(o);
        }
        return OaOffice.ok(OaOffice.list("OpinionList", OaOffice.wrap(list, "OpinionInfo")));
    }

    private JsonObject workflow(JsonObject t) {
        String guid = str(t, "MessageItemGuid");
        JsonObject wf = new JsonObject();
        wf.addProperty("CanEditZW", str(t, "CanEditZW"));
        wf.addProperty("IsFirst", "0");
        wf.addProperty("ProcessGuid", "p-" + guid);
        wf.addProperty("FormShowUrl", baseUrl + "/platform/h5/form.html?MessageItemGuid=" + guid);
        wf.addProperty("PDFDownloadUrl", "1".equals(str(t, "Pdf")) ? "todo/pdf?MessageItemGuid=" + guid : "");
        JsonObject wait = new JsonObject();
        wait.addProperty("WorkItemGuid", guid);
        wait.addProperty("ProcessVersionInstanceGuid", "pvi-" + guid);
        wait.addProperty("MessageItemGuid", guid);
        wf.add("WaitHandleInfo", wait);
        JsonObject activity = new JsonObject();
        activity.addProperty("ActivityDispName", str(t, "ActivityName"));
        activity.addProperty("ActivityGuid", "act-" + guid);
        activity.addProperty("ActivityName", str(t, "ActivityName"));
        activity.addProperty("SplitType", str(t, "SplitType"));
        activity.addProperty("CanPDFSign", str(t, "CanPDFSign"));
        activity.addProperty("AttachCompetence", str(t, "AttachCompetence"));
        wf.add("ActivityInfo", activity);
        JsonArray materials = new JsonArray();
        for (JsonElement m : t.getAsJsonArray("Materials")) {
            byte[] bytes = files.get(str(m, "Guid"));
            materials.add(material(str(m, "Guid"), str(m, "Name"), "attach",
                    baseUrl + "/oa/api/attach?AttachGuid=" + str(m, "Guid"), bytes == null ? 0 : bytes.length));
        }
        if (t.has("Document")) {
            materials.add(material("doc-" + guid, str(t, "Title") + ".doc", "webflowattach", "todo/doc?MessageItemGuid=" + guid,
                    str(t, "Document").getBytes(StandardCharsets.UTF_8).length));
        }
        wf.add("MaterialList", OaOffice.wrap(materials, "MaterialInfo"));
        JsonArray operations = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("Operations")) {
            JsonObject op = e.getAsJsonObject();
            JsonObject info = OaOffice.copy(op, "OperationGuid", "OperationName", "Is_RequireOpinion", "DefaultOpinion",
                    "IsSongPY", "PYNeedUsers", "OperationType");
            info.addProperty("Is_ShowOperationPage", "1");
            JsonArray targets = new JsonArray();
            for (JsonElement g : op.getAsJsonArray("Targets")) {
                JsonObject target = OaOffice.copy(g.getAsJsonObject(), "ActivityGuid", "ActivityName", "Is_ShowSelectUser");
                target.addProperty("Is_TargetTransactor_Editable", "1");
                target.addProperty("TransactorAllowMaxCount", "0");
                target.add("DefaultTransactorList", transactors(str(g, "Default")));
                target.add("TransactorFilterList", str(g, "Filter").isEmpty() ? new JsonArray() : transactors(str(g, "Filter")));
                JsonObject wrapped = new JsonObject();
                wrapped.add("TargetActivityInfo", target);
                targets.add(wrapped);
            }
            info.add("TargetActivityList", targets);
            JsonObject wrapped = new JsonObject();
            wrapped.add("OperationInfo", info);
            operations.add(wrapped);
        }
        wf.add("OperationList", operations);
        wf.add("FlowInfoLst", OaOffice.wrap(t.getAsJsonArray("Flow"), "FlowInfo"));
        return wf;
    }

    private static JsonObject material(String guid, String name, String type, String url, int length) {
        JsonObject m = new JsonObject();
        m.addProperty("MaterialInstanceGuid", guid);
        m.addProperty("MaterialInstanceName", name);
        m.addProperty("MaterialType", type);
        m.addProperty("DownLoadUrl", url);
        m.addProperty("AttachLength", String.valueOf(length));
        m.addProperty("isBigFile", "0");
        return m;
    }

    /** Users named by ";"-separated guids, as one guid list and one name list. */
    private JsonObject transactors(String guids) {
        StringBuilder names = new StringBuilder();
        for (String guid : guids.split(";")) {
            names.append(names.length() > 0 ? ";" : "").append(userName(guid));
        }
        JsonObject o = new JsonObject();
        o.addProperty("UserGuid", guids);
        o.addProperty("UserName", names.toString());
        return o;
    }

    private String userName(String guid) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (guid.equals(str(u, "UserGuid"))) {
                return str(u, "DisplayName");
            }
        }
        return "";
    }

    /**
     * Handles a to-do: it must be waiting for this user; it goes to the done list with the step in
     * its history, and each handler chosen for a target step gets a to-do of it at that step.
     */
    private JsonObject deal(String me, JsonObject todo, JsonObject req) {
        if (!me.equals(str(todo, "UserGuid")) || !"0".equals(str(todo, "Done"))) {
            return OaServer.envelope(false, "该待办已处理", null);
        }
        JsonObject step = new JsonObject();
        step.addProperty("ActivityName", str(todo, "ActivityName"));
        step.addProperty("UserGuid", me);
        step.addProperty("HandleUserName", userName(me));
        step.addProperty("HandleDateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        step.addProperty("Opinion", str(req, "Opinion"));
        todo.getAsJsonArray("Flow").add(step);
        todo.addProperty("Done", "1");
        for (JsonElement e : req.getAsJsonArray("TargetActivityList")) {
            JsonObject target = e.getAsJsonObject().getAsJsonObject("TargetActivityInfo");
            for (String handler : str(target, "HandlePerson").split(";")) {
                if (handler.isEmpty()) {
                    continue;
                }
                JsonObject next = todo.deepCopy();
                next.addProperty("MessageItemGuid", UUID.randomUUID().toString());
                next.addProperty("UserGuid", handler);
                next.addProperty("FromDispName", userName(me));
                next.addProperty("ActivityName", activityName(todo, str(target, "ActivityGuid")));
                next.addProperty("Done", "0");
                todos.add(next);
            }
        }
        return OaOffice.ok(null);
    }

    private static String activityName(JsonObject todo, String activityGuid) {
        for (JsonElement op : todo.getAsJsonArray("Operations")) {
            for (JsonElement t : op.getAsJsonObject().getAsJsonArray("Targets")) {
                if (activityGuid.equals(str(t, "ActivityGuid"))) {
                    return str(t, "ActivityName");
                }
            }
        }
        return activityGuid;
    }

    JsonObject find(String guid) {
        for (JsonElement e : todos) {
            if (guid.equals(str(e, "MessageItemGuid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A one-page PDF of the to-do's form, naming it. */
    static byte[] formPdf(JsonObject todo) {
        String text = "BT /F1 18 Tf 72 760 Td (Form " + str(todo, "MessageItemGuid") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String str(JsonElement json, String key) {
        return OaOffice.str(json.getAsJsonObject(), key);
    }
}
