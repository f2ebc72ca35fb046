/*
 * Pulls offline messages from the server in three passes (one-to-one, group and room), saves each
 * pass to the chat store and publishes the ids of the saved messages over MQTT. parseMessages
 * turns a reply into message models and records their ids per conversation key in lastMsgIds.
 * pushMessages then saves the list, publishes the ids in batches and clears the map, so each pass
 * reports only its own ids. A pass whose reply is null or carries a non-zero errorcode ends the
 * run with false. Otherwise the run returns true, and a notification is shown if any message
 * arrived while the app is not in front.
 */
package com.app.im.task;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.im.storage.ApiUrls;
import com.im.storage.ImChatStore;
import com.app.mqtt.MqttManager;
import com.quaralia.frame.http.HttpUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.text.XmlUtils;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.ChatUtils;
import com.quaralia.mobileim.action.IMMessageSender;
import com.quaralia.mobileim.model.IMChatMsgModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class OfflineMessageSyncTask extends BaseTask {

	/**
	 * Maps a conversation key to that conversation's message ids joined by "|". The key is
	 * "sender|receiver" for one-to-one and "contact|group or room id" otherwise; for example, key
	 * "a|b" may map to "m1|m2|m3".
	 */
	private Map<String, String> lastMsgIds = new HashMap<>();
	public String userId;
	/**
	 * Appended to each request as the top parameter; a value of zero or less leaves the parameter
	 * out.
	 */
	public int pageSize = 100;
	/**
	 * Maximum number of message ids joined into one published report.
	 */
	private int batchSize = 50;
	/**
	 * Builds the report payload; it must be set before execute whenever reports can be published.
	 */
	public IMMessageSender imAction;

	@Override
	public Object execute() {
		String type;
		List<IMChatMsgModel> list = new ArrayList<IMChatMsgModel>();
		// The loop index doubles as the chat type (0 one-to-one, 1 group, 2 room) and is passed to
		// parsing and reporting as such.
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				type = "getofflinemessages";
			} else if (i == 1) {
				type = "getgroupofflinemessages";
			} else
				type = "getroomofflinemessages";
			String url = ApiUrls.buildUserApiUrl(type, userId);
			if (pageSize > 0) {
				url += "&top=" + pageSize;
			}
			String ret = HttpUtil.request(url);
			List<IMChatMsgModel> groupList = parseMessages(ret, ""+i, userId);
			// Returning here keeps the messages that earlier passes already saved and reported;
			// the remaining passes are skipped.
			if (groupList == null) {
				return false;
			}
			pushMessages(groupList, i);
			list.addAll(groupList);
		}
		if (list.size() > 0 && !isAppInForeground(AppUtil.getApplicationContext())) {
			ChatUtils.showUnreadNotification();
		}
		return true;
	}

	/**
	 * Compares the package of the top activity in the most recent running task with this app's own
	 * package.
	 */
	private boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ComponentName topActivity = tasks.get(0).topActivity;
		if (!TextUtils.isEmpty(topActivity.getPackageName()) && topActivity.getPackageName().equals(context.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	private List<IMChatMsgModel> parseMessages(String response, String chatType, String currentUserId) {

		if (response == null) {
			return null;
		} else if (response != null) {
			// An errorcode of 0 without a contacts element gives an empty list, which still counts
			// as success. An XML parse error returns whatever messages were collected before it.
			if (response.contains("<errorcode>") && "0".equals(XmlUtils.getElementText(response, "errorcode"))) {
				List<IMChatMsgModel> messageList = new ArrayList<IMChatMsgModel>();
				if (response.contains("<contacts>")) {
					String messagesstr = XmlUtils.extractElement(response, "contacts");
					try {
						Document doc = DocumentHelper.parseText(messagesstr);
						Element rootElement = doc.getRootElement();
						@SuppressWarnings("unchecked")
						List<Element> elements = rootElement.elements();
						for (int i = 0; i < elements.size(); i++) {
							Element msgElement = elements.get(i);
							String theUser = msgElement.elementText("userid");
							String groupid = msgElement.elementText("groupid");
							String roomid = msgElement.elementText("roomid");
							// Each contact element names the other user and a group or room id,
							// and holds a messages element with the individual messages.
							Element messages = msgElement.element("messages");
							if (messages != null) {
								@SuppressWarnings("unchecked")
								List<Element> messageElements = messages.elements();
								for (int j = 0; j < messageElements.size(); j++) {
									IMChatMsgModel message = new IMChatMsgModel();
									Element msgtempElement = messageElements.get(j);
									String sender = msgtempElement.elementText("sender");
									String content = msgtempElement.elementText("content");
									String filesize = msgtempElement.elementText("filesize");
									message.msgid = msgtempElement.elementText("id");
									message.sendtime = msgtempElement.elementText("sendtime");
									message.sender_userid = sender;
									message.content = content;
									message.chattype = ""+chatType;
									message.issend = "1";
									// Messages the current user sent get isshow "1"; all others
									// get "0".
									if (sender.equals(currentUserId)) {
										message.isshow = "1";
									} else {
										message.isshow = "0";
									}
									message.filestate = "1";
									message.msgtype = ChatUtils.getContentCategory(content);
									String loadKey = "";
									if (filesize == null) {
										filesize = "";
									}
									message.filesize = filesize;
									// For one-to-one messages the receiver is the contact when the
									// current user sent the message, and the current user
									// otherwise; the key is then sender|receiver. For group and
									// room messages the receiver is the group or room id, and the
									// key starts with the contact's user id.
									if (chatType.equals("0")) {// 如果是个聊
										if (sender.equals(currentUserId)) {
											message.receiver_userid = theUser; // 该消息是我发给别人的离线消息
										} else
											message.receiver_userid = currentUserId;
										loadKey = message.sender_userid + "|" + message.receiver_userid;
									} else {
										// 如果是群聊
										if (chatType.equals("1"))
											message.receiver_userid = groupid;
										else {// 会议
											message.receiver_userid = roomid;
										}
										loadKey = theUser + "|" + message.receiver_userid;
									}
									// For voice content the duration is read out, and every
									// occurrence of "_" plus that duration is removed from the
									// stored content; for example, with duration "12" the text
									// "_12" goes.
									if (ChatUtils.isVoiceMessage(content)) {
										message.duration = ChatUtils.getVoiceDuration(content);
										message.content = content.replace("_" + message.duration, "");
									}
									messageList.add(message);
									// Ids are appended in reply order, so each key's string lists
									// its messages as the server returned them.
									String lastMsgId = lastMsgIds.get(loadKey);
									if (TextUtils.isEmpty(lastMsgId)) {
										lastMsgIds.put(loadKey, message.msgid);
									} else
										lastMsgIds.put(loadKey, lastMsgId + "|" + message.msgid);
								}
							}
						}
					} catch (DocumentException e) {
						e.printStackTrace();
					}
				}
				return messageList;
			} else {
				return null;
			}
		}
		return null;
	}

	private void pushMessages(List<IMChatMsgModel> channel, int i) {
		int rowNum = 0;
		if (channel.size() > 0)
			rowNum = ImChatStore.saveMessages(channel, userId);
		// Reports go out only when the store saved at least one row and the MQTT client is
		// connected. Otherwise the collected ids are dropped when the map is cleared below.
		if (rowNum > 0) {
			MqttManager mqttClient = FrmMqttService.createClient();
			if (mqttClient != null && mqttClient.isConnected()) {
				for (Map.Entry<String, String> ent : lastMsgIds.entrySet()) {
					String key = ent.getKey();
					String value = ent.getValue();
					String send_userid = key.split("\\|")[0];
					String receiver_userid = key.split("\\|")[1];
					IMChatMsgModel sendMessage = new IMChatMsgModel();
					sendMessage.sender_userid = send_userid;
					sendMessage.receiver_userid = receiver_userid;
					// Each report carries the pass index as its chat type and an empty send time.
					sendMessage.chattype = ""+ i;
					sendMessage.sendtime = "";
					String[] valueArray = value.split("\\|");
					// With 120 ids, sendCount is 2 and x runs from 0 to 2, sending ids 0–49, 50–99
					// and 100–119. With 30 ids, sendCount is 0, so all ids go out in one report.
					int sendCount = valueArray.length / batchSize;
					if (sendCount > 0) {
						for (int x = 0; x <= sendCount; x++) {
							String send_msgid = "";
							for (int j = 0; j < batchSize; j++) {
								if (x * batchSize + j >= valueArray.length) {// 比如第二次循环就只有1
									break;
								} else {
									if ("".equals(send_msgid)) {
										send_msgid = valueArray[x * batchSize + j];
									} else {
										send_msgid += "|" + valueArray[x * batchSize + j];
									}
								}
							}
							sendMessage.msgid = send_msgid;
							sendMessage(sendMessage, mqttClient);
						}
					} else {
						sendMessage.msgid = value;
						sendMessage(sendMessage, mqttClient);
					}
				}
			}

		}
		// Cleared after every pass, even when nothing was saved, so ids never carry over into the
		// next chat type.
		lastMsgIds.clear();
	}

	/**
	 * Builds the report JSON with a fixed "1" argument and publishes it on a fixed server topic.
	 */
	private void sendMessage(IMChatMsgModel message, MqttManager mqttClient) {
		String msg = imAction.buildReportJson(message, userId, "1");
		mqttClient.publishMessage("EpointMsgServerTopic", msg);
	}

}
