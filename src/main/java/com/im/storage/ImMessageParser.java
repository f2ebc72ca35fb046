/*
 * Turns raw JSON push messages into chat models or removed ids. Each method picks its branch by
 * the exact opening text of the message, such as {"chat":, so leading whitespace or a different
 * first key is not recognised. The chat parsers fill an IMChatMsgModel with chattype "0", "1" or
 * "2" for the chat, group and room families, and set msgtype to "1" for files and "0" otherwise.
 * JSON errors are caught, and null or empty values come back.
 */
package com.im.storage;

import com.quaralia.mobileim.model.IMChatMsgModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ImMessageParser {
    /**
     * 将接收到的消息封装为IMChatMsgModel
     */
    public static IMChatMsgModel parseChatMessage(String msgStr) {
        IMChatMsgModel imChatMsgModel = new IMChatMsgModel();
        try {
            JSONObject jsonObject = new JSONObject(msgStr);
            JSONObject senMsg = jsonObject;
            // The wrapper key selects the inner object and the field names for receiver, sender
            // and time: one-to-one chats use receiver, groups use groupid and rooms use roomid.
            if (msgStr.startsWith("{\"chat\":")) {
                senMsg = jsonObject.getJSONObject("chat");
                // Text messages sit under sendmessage, file transfers under sendfile and shared
                // files under uploadfile.
                senMsg = senMsg.getJSONObject("sendmessage");
                imChatMsgModel.content = senMsg.getString("content");
                imChatMsgModel.receiver_userid = senMsg.getString("receiver");
                imChatMsgModel.sender_userid = senMsg.getString("sender");
                imChatMsgModel.sendtime = senMsg.getString("sendtime");
                imChatMsgModel.chattype = "0";
                imChatMsgModel.msgtype = "0";
            } else if (msgStr.startsWith("{\"filetrans\":")) {
                senMsg = jsonObject.getJSONObject("filetrans");
                senMsg = senMsg.getJSONObject("sendfile");
                // For files the file name goes into content, and filestate starts at "1".
                imChatMsgModel.content = senMsg.getString("filename");
                imChatMsgModel.receiver_userid = senMsg.getString("receiver");
                imChatMsgModel.filesize = senMsg.getString("filesize");
                imChatMsgModel.sender_userid = senMsg.getString("sender");
                imChatMsgModel.sendtime = senMsg.getString("sendtime");

                imChatMsgModel.filestate = "1";
                imChatMsgModel.msgtype = "1";
                imChatMsgModel.chattype = "0";
            } else if (msgStr.startsWith("{\"groupchat\":")) {
                senMsg = jsonObject.getJSONObject("groupchat");
                senMsg = senMsg.getJSONObject("sendmessage");
                imChatMsgModel.content = senMsg.getString("content");
                imChatMsgModel.receiver_userid = senMsg.getString("groupid");
                imChatMsgModel.sender_userid = senMsg.getString("sender");
                imChatMsgModel.sendtime = senMsg.getString("sendtime");

                imChatMsgModel.msgtype = "0";
                imChatMsgModel.chattype = "1";
            } else if (msgStr.startsWith("{\"roomchat\":")) {
                senMsg = jsonObject.getJSONObject("roomchat");
                senMsg = senMsg.getJSONObject("sendmessage");
                imChatMsgModel.content = senMsg.getString("content");
                imChatMsgModel.receiver_userid = senMsg.getString("roomid");
                imChatMsgModel.sender_userid = senMsg.getString("sender");
                imChatMsgModel.sendtime = senMsg.getString("sendtime");

                imChatMsgModel.msgtype = "0";
                imChatMsgModel.chattype = "2";
            } else if (msgStr.startsWith("{\"groupsharefiles\":")) {
                senMsg = jsonObject.getJSONObject("groupsharefiles");
                senMsg = senMsg.getJSONObject("uploadfile");
                imChatMsgModel.content = senMsg.getString("filename");
                imChatMsgModel.receiver_userid = senMsg.getString("groupid");
                imChatMsgModel.filesize = senMsg.getString("filesize");
                // Shared file uploads name the sender memberid and the time uploadtime.
                imChatMsgModel.sender_userid = senMsg.getString("memberid");
                imChatMsgModel.sendtime = senMsg.getString("uploadtime");

                imChatMsgModel.filestate = "1";

                imChatMsgModel.msgtype = "1";
                imChatMsgModel.chattype = "1";
            } else if (msgStr.startsWith("{\"roomsharefiles\":")) {
                senMsg = jsonObject.getJSONObject("roomsharefiles");
                senMsg = senMsg.getJSONObject("uploadfile");
                imChatMsgModel.content = senMsg.getString("filename");
                imChatMsgModel.receiver_userid = senMsg.getString("roomid");
                imChatMsgModel.filesize = senMsg.getString("filesize");
                imChatMsgModel.sender_userid = senMsg.getString("memberid");
                imChatMsgModel.sendtime = senMsg.getString("uploadtime");

                imChatMsgModel.filestate = "1";

                imChatMsgModel.msgtype = "1";
                imChatMsgModel.chattype = "2";
            }

            // When no prefix matched, senMsg is still the whole message, so the id is read from
            // the top level.
            imChatMsgModel.msgid = senMsg.getString("id");
            // Slashes become dashes, so a time in the form yyyy/MM/dd HH:mm:ss turns into
            // yyyy-MM-dd HH:mm:ss.
            if (imChatMsgModel.sendtime.contains("/")) {
                imChatMsgModel.sendtime = imChatMsgModel.sendtime.replace("/", "-");
            }
            return imChatMsgModel;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 解析 removegroup ，removeroom 消息中被删除的id
     */
    public static String parseRemovedId(String msgStr) {
        String id = "";
        try {
            JSONObject jsonObject = new JSONObject(msgStr);
            JSONObject senMsg = null;
            // Returns the roomid of a removeroom message or the groupid of a removegroup message;
            // an unknown prefix or a parse error gives an empty string.
            if (msgStr.startsWith("{\"rooms\":")) {
                senMsg = jsonObject.getJSONObject("rooms");
                senMsg = senMsg.getJSONObject("removeroom");
                id = senMsg.getString("roomid");
            } else if (msgStr.startsWith("{\"groups\":")) {
                senMsg = jsonObject.getJSONObject("groups");
                senMsg = senMsg.getJSONObject("removegroup");
                id = senMsg.getString("groupid");
            } else {
                return id;
            }
            id = id.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Returns a two-element array of chat id and member id for removeroommember and
     * removegroupmember messages. Unrecognised input gives two empty strings. If memberid is
     * missing after the chat id was read, the chat id is kept and the member id stays empty.
     */
    public static String[] parseRemovedMember(String msgStr) {
        String chatId = "";
        String userId = "";
        try {
            JSONObject jsonObject = new JSONObject(msgStr);
            if (msgStr.startsWith("{\"rooms\":")) {
                JSONObject senMsg = jsonObject.getJSONObject("rooms");
                senMsg = senMsg.getJSONObject("removeroommember");
                chatId = senMsg.getString("roomid");
                userId = senMsg.getString("memberid");
            } else if (msgStr.startsWith("{\"groups\":")) {
                JSONObject senMsg = jsonObject.getJSONObject("groups");
                senMsg = senMsg.getJSONObject("removegroupmember");
                chatId = senMsg.getString("groupid");
                userId = senMsg.getString("memberid");
            } else {
                return new String[]{chatId, userId};
            }
            chatId = chatId.toString();
            userId = userId.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new String[]{chatId, userId};
    }

    /**
     * 将接收到的消息封装为IMChatMsgModel
     */
    public static IMChatMsgModel parseUploadSuperObject(String msgStr) {
        // Parses uploadsuperobject messages: content holds the superobjectcode, msgtype is always
        // "0", and the receiver key follows the same chat, group and room split as
        // parseChatMessage.
        IMChatMsgModel imChatMsgModel = new IMChatMsgModel();
        try {
            JSONObject jsonObject = new JSONObject(msgStr);
            JSONObject senMsg = jsonObject;
            if (msgStr.startsWith("{\"chat\":")) {
                senMsg = jsonObject.getJSONObject("chat");
                senMsg = senMsg.getJSONObject("uploadsuperobject");
                imChatMsgModel.receiver_userid = senMsg.getString("receiver");
                imChatMsgModel.chattype = "0";
            } else if (msgStr.startsWith("{\"groupchat\":")) {
                senMsg = jsonObject.getJSONObject("groupchat");
                senMsg = senMsg.getJSONObject("uploadsuperobject");
                imChatMsgModel.receiver_userid = senMsg.getString("groupid");
                imChatMsgModel.chattype = "1";
            } else if (msgStr.startsWith("{\"roomchat\":")) {
                senMsg = jsonObject.getJSONObject("roomchat");
                senMsg = senMsg.getJSONObject("uploadsuperobject");
                imChatMsgModel.receiver_userid = senMsg.getString("roomid");
                imChatMsgModel.chattype = "2";
            }
            // These four fields have the same names in every family, so they are read once after
            // the branch.
            imChatMsgModel.msgid = senMsg.getString("id");
            imChatMsgModel.content = senMsg.getString("superobjectcode");
            imChatMsgModel.sender_userid = senMsg.getString("sender");
            imChatMsgModel.sendtime = senMsg.getString("sendtime");
            imChatMsgModel.msgtype = "0";

            if (imChatMsgModel.sendtime.contains("/")) {
                imChatMsgModel.sendtime = imChatMsgModel.sendtime.replace("/", "-");
            }
            // Parsing and reformatting normalises the time to yyyy-MM-dd HH:mm:ss in the default
            // locale; parse stops after the seconds, so trailing text such as ".123" is dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date sendTimeDate = null;
            try {
                sendTimeDate = sdf.parse(imChatMsgModel.sendtime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If the time could not be parsed the date is null, formatting it throws, and the
            // outer catch makes the method return null.
            imChatMsgModel.sendtime = sdf.format(sendTimeDate);
            imChatMsgModel.filestate = "1";
            return imChatMsgModel;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
