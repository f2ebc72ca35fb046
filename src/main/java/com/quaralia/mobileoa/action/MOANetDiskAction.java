/*
 * Serves the net disk screen. Static helpers turn dip into pixels and byte counts into text, and
 * the icon lookup picks a drawable by file extension. Most requests go through call, which adds
 * UserGuid and posts in a BaseCallTask; sharing and uploading use their own request classes with
 * the same id scheme. The parse methods read FolderList and FileList from a reply's UserArea. An
 * upload takes two steps: applyUpload under id 9, then uploadFile under id 8 with the ClientGuid
 * from that reply.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.mail.task.UploadAttachRequest;
import com.app.moa.request.HardDiskShareRequest;
import com.google.gson.JsonObject;
import com.quaralia.frame.R;
import com.quaralia.frame.base.util.JsonListParser;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOANetDiskCreateFolderActivity;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sizes on screen, the icon of a file by its extension, and the net disk's requests for a screen
 * (each reply goes to the screen's refresh: 1 root folders, 2 a folder's files, 3 new folder,
 * 5 delete, 6 share, 7 cancel share, 8 upload, 9 upload applied).
 */
public class MOANetDiskAction {
    private final MOABaseActivity activity;

    public MOANetDiskAction(MOABaseActivity activity) {
        this.activity = activity;
    }

    public static int dip2px(float dip, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatFileSize(long bytes) {
        // Uses FileOpener's units: 1536 bytes is at least 1024 and below 1024 * 1024, so 1536 /
        // 1024.0 = 1.5 gives "1.50KB".
        return com.quaralia.frame.file.FileOpener.formatSize(bytes);
    }

    /** The attachment icon for a file name. */
    public Bitmap getFileIcon(String fileName) {
        return BitmapFactory.decodeResource(activity.getResources(), getFileIconId(fileName));
    }

    private static int getFileIconId(String fileName) {
        // Null becomes an empty name, which matches neither pattern and gets the generic icon;
        // lower-casing lets "PHOTO.JPG" match.
        String name = fileName == null ? "" : fileName.toLowerCase();
        // matches needs the whole name to fit, so the listed extension must come last: "a.pdf.zip"
        // falls through to the generic icon.
        if (name.matches(".*\\.(jpg|jpeg|png|gif|bmp)$")) {
            return R.drawable.moa_attach_icon_img;
        } else if (name.matches(".*\\.(doc|docx|xls|xlsx|ppt|pptx|pdf|txt)$")) {
            return R.drawable.moa_attach_icon_doc;
        }
        return R.drawable.moa_attach_icon_other;
    }
    private void call(int what, final String action, final JsonObject json) {
        json.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        // As in the other actions, the activity must implement BaseCallTask.Callback2 or the cast
        // throws ClassCastException.
        new BaseCallTask(what, (BaseCallTask.Callback2) activity) {
            @Override
            public Object execute() {
                return AvatarAction.callService(json, action);
            }
        }.start();
    }

    public void getRootFolders(String parentGuid) {
        call(1, "NetHardDisk_GetRootFolder_V6", new JsonObject());
    }

    public List<MOANetDiskFolderInfoModel> parseFolderList(JsonObject response) {
        // Each FolderList item holds its model under the key FolderInfo, which is passed to the
        // parser with the model class.
        return JsonListParser.parseList(response.getAsJsonObject("UserArea").getAsJsonArray("FolderList"),
                MOANetDiskFolderInfoModel.class, "FolderInfo");
    }

    public void getFiles(String parentGuid) {
        JsonObject json = new JsonObject();
        json.addProperty("ParentGuid", parentGuid);
        call(2, "NetHardDisk_GetFileList_V6", json);
    }

    public List<MOANetDiskFileInfoModel> parseFileList(JsonObject response) {
        // Same shape as the folder list, with items under the key FileInfo inside FileList.
        return JsonListParser.parseList(response.getAsJsonObject("UserArea").getAsJsonArray("FileList"),
                MOANetDiskFileInfoModel.class, "FileInfo");
    }

    /** Opens the new-folder screen; its result comes back under request code 14. */
    public void openCreateFolder(String parentGuid) {
        // The new-folder screen gets the parent guid under "parentguid", and the screen's
        // onActivityResult must look for request code 14.
        activity.startActivityForResult(new Intent(activity, MOANetDiskCreateFolderActivity.class)
                .putExtra("parentguid", parentGuid), 14);
    }

    public void createFolder(String parentGuid, String name) {
        JsonObject json = new JsonObject();
        json.addProperty("ParentGuid", parentGuid);
        json.addProperty("FolderName", name);
        call(3, "NetHardDisk_AddFolder_V6", json);
    }

    public void deleteFile(String guid) {
        JsonObject json = new JsonObject();
        json.addProperty("FileGuid", guid);
        call(5, "NetHardDisk_DeleteFile_V6", json);
    }

    /** Shares with everyone, or with the user's own department only. */
    public void shareFile(String guid, boolean toAll) {
        HardDiskShareRequest request = new HardDiskShareRequest(6, (BaseCallTask.Callback2) activity);
        request.fileGuid = guid;
        // Sharing with everyone sends type "1" and an empty unit list; otherwise type "0" with the
        // user's own unit guid as the only entry.
        request.fileType = toAll ? "1" : "0";
        request.ouGuidList = toAll ? "" : MOABaseInfo.getOUGuid();
        request.start();
    }

    public void cancelShare(String guid) {
        JsonObject json = new JsonObject();
        json.addProperty("FileGuid", guid);
        call(7, "NetHardDisk_CancelShare_V6", json);
    }

    /** Asks for a place for a file; the reply's ClientGuid then takes the upload. */
    public void applyUpload(String name, long size, String parentGuid) {
        JsonObject json = new JsonObject();
        json.addProperty("FileName", name);
        // The service takes the size as a string, as it does the paging numbers.
        json.addProperty("FileSize", String.valueOf(size));
        json.addProperty("ParentGuid", parentGuid);
        call(9, "NetHardDisk_ApplyUpload_V6", json);
    }

    /** Uploads a file (name, path, attachGuid) into the place a ClientGuid (or folder guid) names. */
    public void uploadFile(String clientGuid, HashMap<String, Object> file) {
        UploadAttachRequest request = new UploadAttachRequest(8, (BaseCallTask.Callback2) activity);
        request.attachList = new ArrayList<HashMap<String, Object>>();
        // A single-entry list: the attachment request carries just this file, with the ClientGuid
        // sent in outboxGuid and NetHardDisk as the table name.
        request.attachList.add(file);
        request.outboxGuid = clientGuid;
        request.tableName = "NetHardDisk";
        request.start();
    }

    /** Where the camera puts a photo to upload. */
    public String getCameraFilePath() {
        // The path is fixed, so each new photo overwrites the one before it.
        return AppUtil.getStoragePath() + "/netdisk/camera.jpg";
    }
}
