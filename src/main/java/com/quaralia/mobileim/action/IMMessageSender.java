/*
 * Builds JSON payloads for chat, file, login and receipt messages by filling fixed string
 * templates, publishes them over MQTT to one server topic, and tells the UI about results through
 * local broadcasts. In sendMessage the entity's chattype picks the template family: "1" uses the
 * group templates, "2" the room templates, and any other value the one-to-one templates. Free text
 * and file names go through escapeJson before formatting, while ids and times are inserted as they
 * are. With no live connection, sendMessage stores the message as unsent in ImChatStore and
 * broadcasts that state instead of publishing. Every broadcast uses the UIDataReceiver action and
 * differs only in its extras.
 */
package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.im.storage.ApiUrls;
import com.im.storage.ImChatStore;
import com.app.mqtt.MqttManager;
import com.app.mqtt.PublishRequest;

public class IMMessageSender
{
    /**
     * Used only to send the local broadcasts.
     */
    private Context context;

    /**
     * Templates are filled positionally by String.format, so each argument list must follow its %s
     * order exactly; a swapped argument lands under the wrong key with no error. One-to-one
     * templates start with the message id, while group and room templates start with the group or
     * room id, which callers take from receiver_userid.
     */
    private String sendMessageTemplate = "{\"chat\":{\"sendmessage\":{\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";

    private String sendFileTemplate = "{\"filetrans\":{\"sendfile\":{\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";

    private String uploadSuperObjectTemplate = "{\"chat\":{\"uploadsuperobject\":{\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\"}}}";

    private String groupSendMessageTemplate = "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"%s\",\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";

    private String groupUploadFileTemplate = "{\"groupsharefiles\":{\"uploadfile\":{\"groupid\":\"%s\",\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"memberid\":\"%s\",\"uploadtime\":\"%s\"}}}";

    private String groupUploadSuperObjectTemplate = "{\"groupchat\":{\"uploadsuperobject\":{\"groupid\":\"%s\",\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";

    private String roomSendMessageTemplate = "{\"roomchat\":{\"sendmessage\":{\"roomid\":\"%s\",\"id\":\"%s\",\"content\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";

    private String roomUploadFileTemplate = "{\"roomsharefiles\":{\"uploadfile\":{\"roomid\":\"%s\",\"id\":\"%s\",\"filename\":\"%s\",\"filesize\":\"%s\",\"memberid\":\"%s\",\"uploadtime\":\"%s\"}}}";

    private String roomUploadSuperObjectTemplate = "{\"roomchat\":{\"uploadsuperobject\":{\"roomid\":\"%s\",\"id\":\"%s\",\"superobjectcode\":\"%s\",\"sender\":\"%s\",\"sendtime\":\"%s\"}}}";

    /**
     * Only userid is filled in; devicetype is fixed inside the string.
     */
    private String loginTemplate = "{\"users\":{\"login\":{\"userid\":\"%s\",\"devicetype\":\"2\"}}}";

    /**
     * The one-to-one receipt repeats sender, receiver and sendtime, while the group, room and file
     * receipts carry only the acknowledging user id.
     */
    private String chatReportTemplate = "{\"chat\":{\"reportmessage\":{\"id\":\"%s\",\"sender\":\"%s\",\"receiver\":\"%s\",\"sendtime\":\"%s\",\"ack\":\"%s\"}}}";

    private String groupReportTemplate = "{\"groupchat\":{\"reportmessage\":{\"groupid\":\"%s\",\"id\":\"%s\",\"userid\":\"%s\",\"ack\":\"%s\"}}}";

    private String roomReportTemplate = "{\"roomchat\":{\"reportmessage\":{\"roomid\":\"%s\",\"id\":\"%s\",\"userid\":\"%s\",\"ack\":\"%s\"}}}";

    private String fileReportTemplate = "{\"filetrans\":{\"reportfile\":{\"id\":\"%s\",\"userid\":\"%s\",\"ack\":\"%s\"}}}";

    public IMMessageSender(Context context) {
        this.context = context;
    }

    /**
     * Escapes quotes, backslashes and control characters so a value cannot end the template's
     * string literal early or break the JSON. Null comes back as null, and String.format then
     * writes it as the text null.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * 构建回执消息体
     * 
     * @param model 聊天信息model实体
     * @param userId 回执发送用户
     * @param ackState 回执状态
     * @return 回执报文
     */
    public String buildReportJson(IMChatMsgModel model, String userId, String ackState) {
        // Stays empty for a chattype other than "0", "1" or "2", and that empty string is
        // returned.
        String reportJson = "";
        String ack = ackState;
        // Only for one-to-one chats: when the acknowledging user is the sender and ackState is
        // "1", the ack becomes "3". For example sender "u1", userId "u1", ackState "1" gives "3",
        // while ackState "2" stays "2".
        if (model.sender_userid.equals(userId) && "1".equals(ack) && model.chattype.equals("0")) {
            ack = "3";
        }
        switch (model.chattype) {
            case "0":
                reportJson = String.format(chatReportTemplate, model.msgid,
                        model.sender_userid, model.receiver_userid,
                        model.sendtime, ack);
                break;
            case "1":
                // For group and room chats, receiver_userid is the group or room id, and userId is
                // the member sending the receipt.
                reportJson = String.format(groupReportTemplate,
                        model.receiver_userid, model.msgid, userId, ack);
                break;
            case "2":
                reportJson = String.format(roomReportTemplate,
                        model.receiver_userid, model.msgid, userId, ack);
                break;
            default:
                break;
        }
        return reportJson;
    }

    /**
     * 登录
     */
    public void sendLoginMessage() {
        // The current sequence id serves as the login user id; when it is null or empty, nothing
        // is published.
        String uid = ApiUrls.getSequenceId();
        if (!TextUtils.isEmpty(uid)) {
            String loginJson = String.format(loginTemplate, uid);
            try {
                PublishRequest loginRequest = new PublishRequest(
                        "EpointMsgServerTopic", loginJson);
                FrmMqttService.createClient().publishInBackground(loginRequest);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送ID广播
     */
    public void sendIdBroadcast(int id) {
        // The id and entity broadcasts share the action and differ only in which extra is set.
        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ACTION);
        intent.putExtra("id", id);
        context.sendBroadcast(intent);
    }

    /**
     * 发送实体广播
     */
    public void sendEntityBroadcast(IMChatMsgModel model) {
        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ACTION);
        intent.putExtra("entity", model);
        context.sendBroadcast(intent);
    }

    /**
     * 发送消息
     */
    public void sendMessage(IMChatMsgModel entity, int sendtype) {
        // A sendtype outside 0 to 3 matches no case, so this stays empty and the empty string is
        // still published.
        String bsContent = "";
        MqttManager client = FrmMqttService.createClient();
        // Both the service's connection flag and a non-null client are required; otherwise the
        // else branch marks the message unsent.
        if (FrmMqttService.isConnected() && client != null) {
            switch (sendtype) {
                case 0: // 文本
                    String textContent = escapeJson(entity.content);
                    bsContent = "1".equals(entity.chattype)
                            ? String.format(groupSendMessageTemplate,
                                    entity.receiver_userid, entity.msgid,
                                    textContent, entity.sender_userid,
                                    entity.sendtime)
                            : "2".equals(entity.chattype)
                                    ? String.format(roomSendMessageTemplate,
                                            entity.receiver_userid, entity.msgid,
                                            textContent, entity.sender_userid,
                                            entity.sendtime)
                                    : String.format(sendMessageTemplate,
                                            entity.msgid, textContent, entity.sender_userid,
                                            entity.receiver_userid, entity.sendtime);
                    break;
                case 1: // 图片
                    String fileName = getFileName(entity);
                    // The bare file name from getFileName is wrapped again in the image tags and
                    // then escaped. For a message of type "0" with msgid "ab-cd" and image path
                    // /sd/pic.jpg, the content becomes the image start tag, pic-abcd.jpg, then the
                    // end tag.
                    fileName = escapeJson(MsgTags.imageStart + fileName + MsgTags.imageEnd);
                    bsContent = "1".equals(entity.chattype)
                            ? String.format(groupSendMessageTemplate,
                                    entity.receiver_userid, entity.msgid,
                                    fileName, entity.sender_userid,
                                    entity.sendtime)
                            : "2".equals(entity.chattype)
                                    ? String.format(roomSendMessageTemplate,
                                            entity.receiver_userid, entity.msgid,
                                            fileName, entity.sender_userid,
                                            entity.sendtime)
                                    : String.format(sendMessageTemplate,
                                            entity.msgid, fileName, entity.sender_userid,
                                            entity.receiver_userid, entity.sendtime);
                    break;
                case 2: // 文件
                    String fileUrl = getFileName(entity);
                    // Keeps only the part after the last slash, in case the name still carries a
                    // path.
                    fileUrl = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                    // A duration is put in before the extension, so rec.amr with duration "12"
                    // becomes rec_12.amr.
                    if (!TextUtils.isEmpty(entity.duration)) {
                        int suffixIndex = fileUrl.lastIndexOf(".");
                        fileUrl = fileUrl.substring(0, suffixIndex) + "_"
                                + entity.duration + fileUrl.substring(suffixIndex);
                    }
                    // Replaces the text between the first "]" and the last "[" with the computed
                    // name. For example "[f]/sd/doc.pdf[/f]" becomes "[f]doc.pdf[/f]", keeping the
                    // surrounding markers.
                    String fileContent = escapeJson(entity.content.replace(
                            entity.content.substring(entity.content.indexOf("]") + 1,
                                    entity.content.lastIndexOf("[")),
                            fileUrl));
                    bsContent = "1".equals(entity.chattype)
                            ? String.format(groupUploadFileTemplate,
                                    entity.receiver_userid, entity.msgid,
                                    fileContent, entity.filesize,
                                    entity.sender_userid, entity.sendtime)
                            : "2".equals(entity.chattype)
                                    ? String.format(roomUploadFileTemplate,
                                            entity.receiver_userid, entity.msgid,
                                            fileContent, entity.filesize,
                                            entity.sender_userid, entity.sendtime)
                                    : String.format(sendFileTemplate, entity.msgid,
                                            fileContent, entity.filesize, entity.sender_userid,
                                            entity.receiver_userid, entity.sendtime);
                    break;
                case 3: // 超级对象
                    // Uses the same bracket replacement as file messages, with the getFileName
                    // result and no duration suffix.
                    String superObjectCode = escapeJson(entity.content.replace(
                            entity.content.substring(entity.content.indexOf("]") + 1,
                                    entity.content.lastIndexOf("[")),
                            getFileName(entity)));
                    bsContent = "1".equals(entity.chattype)
                            ? String.format(groupUploadSuperObjectTemplate,
                                    entity.receiver_userid,
                                    entity.msgid,
                                    superObjectCode,
                                    entity.sender_userid,
                                    entity.sendtime)
                            : "2".equals(entity.chattype)
                                    ? String.format(roomUploadSuperObjectTemplate,
                                            entity.receiver_userid,
                                            entity.msgid,
                                            superObjectCode,
                                            entity.sender_userid,
                                            entity.sendtime)
                                    : String.format(uploadSuperObjectTemplate,
                                            entity.msgid,
                                            superObjectCode,
                                            entity.sender_userid,
                                            entity.receiver_userid,
                                            entity.sendtime);
                    break;
            }
            // A publish exception is only printed; unlike the offline branch, the message is not
            // marked unsent.
            try {
                PublishRequest request = new PublishRequest("EpointMsgServerTopic",
                        bsContent);
                client.publishInBackground(request);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // The entity, the store and the UI all get "0", which the store comment marks as
            // unsent.
            entity.issend = "0";
            ImChatStore.updateSendStatus("0", entity.msgid); // 消息发送状态(未发送)
            // 发送状态广播
            broadcastSendState(entity.sender_userid, entity.issend, entity.msgid);
        }
    }

    /**
     * 发送文件回执
     * 
     * @param fileId 文件消息ID
     * @param userId 回执用户
     */
    public void sendReport(String fileId, String userId) {
        MqttManager client = FrmMqttService.createClient();
        if (client != null && client.isConnected()) {
            // Mirrors the own-message rule in buildReportJson: "3" when the receipt user is the
            // logged-in sequence id, otherwise "1".
            String state = ApiUrls.getSequenceId().equals(userId) ? "3" : "1";
            String string = String.format(fileReportTemplate, fileId, userId, state);
            PublishRequest request = new PublishRequest("EpointMsgServerTopic", string);
            client.publishInBackground(request);
        }
    }

    /**
     * 群组变化时,发送广播，删除关联数据,通知界面队列元素变化
     * 
     * @param groupid
     * @param NOTIFI_REFLAG
     * @param tid
     */
    public void broadcastGroupNotification(String groupid, String NOTIFI_REFLAG, String tid) {
        // The display name is read before the group is deleted, so the broadcast can still carry
        // it.
        String groupname = ImChatStore.getDisplayName(groupid, tid);
        ImChatStore.deleteGroup(groupid, tid);
        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ACTION);
        intent.putExtra("NOTIFI_REFLAG", NOTIFI_REFLAG);
        intent.putExtra("groupid", groupid);
        intent.putExtra("groupname", groupname);
        intent.putExtra("type", tid);
        context.sendBroadcast(intent);
    }

    /**
     * 广播通知MQTT连接状态
     */
    public void broadcastMqttState(boolean success) {
        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ACTION);
        // true is sent as "02" and false as "01".
        intent.putExtra("MQTTSTATE", success ? "02" : "01");
        context.sendBroadcast(intent);
    }

    /**
     * 获取消息文件名
     */
    public String getFileName(IMChatMsgModel entity) {
        // Strips every known image, record, file and shared-file tag, leaving the bare path or
        // URL.
        String content = entity.content.replace(MsgTags.imageStart, "")
                .replace(MsgTags.imageEnd, "")
                .replace(MsgTags.recordStart, "")
                .replace(MsgTags.recordEnd, "")
                .replace(MsgTags.fileStart, "")
                .replace(MsgTags.fileEnd, "")
                .replace(MsgTags.shareFileStart, "")
                .replace(MsgTags.shareFileEnd, "");
        // The name starts after the last slash, or is the whole string when there is none.
        String url = content.substring(content.lastIndexOf("/") + 1);
        // Splits at the last dot, so archive.tar.gz gives archive.tar and .gz; with no dot the
        // suffix is empty.
        int suffixIndex = url.contains(".") ? url.lastIndexOf(".") : url.length();
        String newFileName = url.substring(0, suffixIndex);
        String suffix = url.substring(suffixIndex);
        // For message type "0" the msgid, with its dashes removed, is added before the suffix, so
        // pic.jpg with msgid "ab-cd" becomes pic-abcd.jpg; other types keep the plain name.
        if ("0".equals(entity.msgtype)) {
            return newFileName + "-" + entity.msgid.replace("-", "") + suffix;
        }
        return newFileName + suffix;
    }

    public void sendReportMessage(IMChatMsgModel entity, String userId,
            String ackState) {
        MqttManager client = FrmMqttService.createClient();
        if (client != null && client.isConnected()) {
            // An unknown chattype yields an empty string, and that is still published.
            String string = buildReportJson(entity, userId, ackState);
            PublishRequest request = new PublishRequest("EpointMsgServerTopic", string);
            client.publishInBackground(request);
        }
    }

    /**
     * 更新消息发送状态，并发送广播通知界面发送状态
     * 
     * @param msgid
     * @param success
     */
    public void updateSendState(String msgid, String success) {
        // An incoming "0" is stored and broadcast as "2"; any other value, null included, becomes
        // "0", the same value sendMessage stores for an unsent message.
        success = "0".equals(success) ? "2" : "0";
        ImChatStore.updateSendStatus(success, msgid);
        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ACTION);
        intent.putExtra("msgId", msgid);
        intent.putExtra("sendState", success);
        context.sendBroadcast(intent);
    }

    /**
     * fromSequenceId carries the sender id passed by the caller, so the UI can match the state to
     * its sender as well as to the message id.
     */
    public void broadcastSendState(String id, String sendState,
            String msgId) {
        Intent intent = new Intent();
        intent.setAction(UIDataReceiver.ACTION);
        intent.putExtra("sendState", sendState);
        intent.putExtra("fromSequenceId", id);
        intent.putExtra("msgId", msgId);
        context.sendBroadcast(intent);
    }
}
