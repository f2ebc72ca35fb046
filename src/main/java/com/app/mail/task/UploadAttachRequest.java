package com.app.mail.task;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads attachments (Attach_Upload_V6) for the record they belong to: a mail being written
 * (outboxGuid, tableName) or a to-do's document (messageItemGuid, processVersionGuid, attachType).
 * Each entry of attachList has name, path and attachGuid; an entry with no path is one that the
 * server has already (a forwarded attachment) and goes by its attachGuid alone. The result is
 * true when the server stored them.
 */
public class UploadAttachRequest extends BaseCallTask {
    public List<HashMap<String, Object>> attachList;
    public String outboxGuid = "";
    public String tableName = "";
    public String messageItemGuid = "";
    public String processVersionGuid = "";
    public String attachType = "";

    public UploadAttachRequest(int what, Callback2 callback) {
        super(what, callback);
    }

    @Override
    public Object execute() {
        JsonObject json = new JsonObject();
        json.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        json.addProperty("OutboxGuid", outboxGuid);
        json.addProperty("TableName", tableName);
        json.addProperty("MessageItemGuid", messageItemGuid);
        json.addProperty("ProcessVersionGuid", processVersionGuid);
        json.addProperty("AttachType", attachType);
        JsonArray files = new JsonArray();
        for (HashMap<String, Object> attach : attachList) {
            JsonObject file = new JsonObject();
            file.addProperty("AttachGuid", String.valueOf(attach.get("attachGuid")));
            file.addProperty("AttachFileName", String.valueOf(attach.get("name")));
            String path = String.valueOf(attach.get("path"));
            if (!path.isEmpty()) {
                try {
                    file.addProperty("Content", Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP));
                } catch (IOException e) {
                    return false;
                }
            }
            files.add(file);
        }
        json.add("AttachFiles", files);
        return AvatarAction.checkResult(AvatarAction.callService(json, "Attach_Upload_V6"), false, null);
    }
}
