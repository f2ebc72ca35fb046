/* Stand-in for the OA service's net disk (a server that can't be had here): in memory. */
package com.quaralia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The net disk: each item has a Guid, Name, IsFolder, Parent ("user" at the top of its Owner's
 * files), Owner and ShareType ("" none, "0" the owner's department, "1" everyone). The root
 * folders are "user", "myshare" and "public". Uploads go through an applied ClientGuid, or
 * straight into a folder guid.
 */
class OaDisk {
    private final JsonObject data;
    private final String baseUrl;
    private final Map<String, byte[]> files;
    /** Applied uploads: ClientGuid to {Parent, Name}. */
    private final Map<String, JsonObject> applied = new HashMap<>();

    OaDisk(JsonObject data, String baseUrl, Map<String, byte[]> files) {
        this.data = data;
        this.baseUrl = baseUrl;
        this.files = files;
    }

    synchronized JsonObject handle(String action, JsonObject req) {
        String me = OaOffice.str(req, "UserGuid");
        JsonArray items = data.getAsJsonArray("disk");
        JsonObject item = find(OaOffice.str(req, "FileGuid"));
        switch (action) {
            case "NetHardDisk_GetRootFolder_V6":
                JsonArray roots = new JsonArray();
                String[][] names = {{"user", "我的文件"}, {"myshare", "我的共享"}, {"public", "共享文件"}};
                for (String[] n : names) {
                    JsonObject f = new JsonObject();
                    f.addProperty("FolderID", n[0]);
                    f.addProperty("FolderName", n[1]);
                    roots.add(f);
                }
                return OaOffice.ok(OaOffice.list("FolderList", OaOffice.wrap(roots, "FolderInfo")));
            case "NetHardDisk_GetFileList_V6":
                String parent = OaOffice.str(req, "ParentGuid");
                JsonObject user = find("users", "UserGuid", me);
                JsonArray listed = new JsonArray();
                for (JsonElement e : items) {
                    JsonObject f = e.getAsJsonObject();
                    boolean mine = me.equals(OaOffice.str(f, "Owner"));
                    String share = OaOffice.str(f, "ShareType");
                    boolean in;
                    if ("user".equals(parent)) {
                        in = mine && "user".equals(OaOffice.str(f, "Parent"));
                    } else if ("myshare".equals(parent)) {
                        in = mine && !share.isEmpty();
                    } else if ("public".equals(parent)) {
                        in = !mine && ("1".equals(share) || "0".equals(share) && user != null
                                && OaOffice.str(user, "OuGuid").equals(OaOffice.str(f, "ShareOu")));
                    } else {
                        in = parent.equals(OaOffice.str(f, "Parent"));
                    }
                    if (in) {
                        listed.add(f);
                    }
                }
                return OaOffice.ok(OaOffice.list("FileList", OaOffice.wrap(listed, "FileInfo")));
            case "NetHardDisk_AddFolder_V6":
                String name = OaOffice.str(req, "FolderName").trim();
                if (name.isEmpty() || name.length() > 50) {
                    return OaServer.envelope(false, "文件夹名称须为1到50个字符", null);
                }
                items.add(newItem(name, "1", OaOffice.str(req, "ParentGuid"), me, ""));
                return OaOffice.ok(null);
            case "NetHardDisk_ApplyUpload_V6":
                JsonObject place = new JsonObject();
                place.addProperty("Parent", OaOffice.str(req, "ParentGuid"));
                place.addProperty("Name", OaOffice.str(req, "FileName"));
                String client = UUID.randomUUID().toString();
                applied.put(client, place);
                JsonObject area = new JsonObject();
                area.addProperty("ClientGuid", client);
                area.addProperty("AttachGuid", UUID.randomUUID().toString());
                return OaOffice.ok(area);
            case "Attach_Upload_V6":
                if (!"NetHardDisk".equals(OaOffice.str(req, "TableName"))) {
                    return null;
                }
                JsonObject target = applied.remove(OaOffice.str(req, "OutboxGuid"));
                String folder = target == null ? OaOffice.str(req, "OutboxGuid") : OaOffice.str(target, "Parent");
                for (JsonElement e : req.getAsJsonArray("AttachFiles")) {
                    JsonObject f = e.getAsJsonObject();
                    JsonObject stored = newItem(OaOffice.str(f, "AttachFileName"), "0", folder, me, "");
                    byte[] content = Base64.getDecoder().decode(OaOffice.str(f, "Content"));
                    files.put(OaOffice.str(stored, "Guid"), content);
                    stored.addProperty("FileSize", String.valueOf(content.length));
                    stored.addProperty("DownLoadUrl", baseUrl + "/oa/api/attach?AttachGuid=" + OaOffice.str(stored, "Guid"));
                    items.add(stored);
                }
                return OaOffice.ok(null);
            default:
                break;
        }
        if (!action.startsWith("NetHardDisk_")) {
            return null;
        }
        if (item == null || !me.equals(OaOffice.str(item, "Owner"))) {
            return OaServer.envelope(false, "文件不存在", null);
        }
        switch (action) {
            case "NetHardDisk_DeleteFile_V6":
                removeTree(OaOffice.str(item, "Guid"));
                return OaOffice.ok(null);
            case "NetHardDisk_SettingShare_V6":
                item.addProperty("ShareType", OaOffice.str(req, "FileType"));
                item.addProperty("ShareOu", OaOffice.str(req, "OuGuidList"));
                return OaOffice.ok(null);
            case "NetHardDisk_CancelShare_V6":
                item.addProperty("ShareType", "");
                return OaOffice.ok(null);
            default:
                return null;
        }
    }

    private JsonObject newItem(String name, String isFolder, String parent, String owner, String share) {
        JsonObject f = new JsonObject();
        f.addProperty("Guid", UUID.randomUUID().toString());
        f.addProperty("Name", name);
        f.addProperty("IsFolder", isFolder);
        f.addProperty("Parent", parent);
        f.addProperty("Owner", owner);
        f.addProperty("ShareType", share);
        return f;
    }

    private void removeTree(String guid) {
        JsonArray items = data.getAsJsonArray("disk");
        for (int i = items.size() - 1; i >= 0; i--) {
            JsonObject f = items.get(i).getAsJsonObject();
            if (guid.equals(OaOffice.str(f, "Guid"))) {
                items.remove(i);
            } else if (guid.equals(OaOffice.str(f, "Parent"))) {
                removeTree(OaOffice.str(f, "Guid"));
                i = Math.min(i, items.size());
            }
        }
    }

    private JsonObject find(String guid) {
        return find("disk", "Guid", guid);
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (value.equals(OaOffice.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
