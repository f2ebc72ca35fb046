/*
 * Handles MQTT payloads for the chat client. handleClientTopic runs each client-topic payload on
 * its own thread and picks a branch by the payload's leading JSON prefix; it stores and
 * acknowledges chat messages, updates upload and group state, and raises notifications.
 * onServerMessage and onServerStatus turn server-topic echoes into send states and into login or
 * logout handling. The current user's id is kept in the static sequenceId, read from config when
 * the singleton is built and cleared by reset; every sender or receiver check compares against it.
 * Results reach screens through IMMessageSender broadcasts.
 */
package com.quaralia.mobileim.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.im.storage.ImChatStore;
import com.im.storage.ImMessageParser;
import com.app.im.task.GroupSyncTask;
import com.app.im.task.UserFetcher;
import com.quaralia.frame.R;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.actys.IMChattingActivity;
import com.quaralia.mobileim.model.IMChatMsgModel;
import com.quaralia.mobileoa.action.MOASettingAction;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.suqian.activity.SQ_MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageHandler {
	/**
	 * Time of the last notification attempt in milliseconds; it is per instance, so a rebuilt
	 * instance starts again at 0.
	 */
	private long lastNotifyTime;
	private static String sequenceId;

	private static IMMessageHandler instance;

	private IMMessageHandler() {
		// Runs only when getInstance finds instance null, so after reset the next getInstance
		// rereads the id from config.
		sequenceId = ConfigManager.getConfigValue("MOAConfigKeys_SequenceId");
	}

	/**
	 * Walks three JSON levels: the top key, then a member object, then the fields inside it. The
	 * top key's prefix gives chattype: "group" gives "1", "room" gives "2", anything else "0". On
	 * a JSONException the partly filled model is returned.
	 */
	public static IMChatMsgModel parseMessage(String msg) {
		IMChatMsgModel ret = new IMChatMsgModel();

		String chattype = "0";
		try {
			JSONObject jobj = new JSONObject(msg);
			// 获取对象名称(chat,groupchat等)
			Iterator iterator = jobj.keys();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				if (key.startsWith("group")) {
					chattype = "1";
				}
				else if (key.startsWith("room")) {
					chattype = "2";
				}
				ret.chattype = chattype;
				// 默认收到消息的时候文件状态都为3
				ret.filestate = "3";
				// isshow为1
				ret.isshow = "1";
				JSONObject memberObj = jobj.getJSONObject(key);
				// The single iterator variable is reassigned here and again below, so only the
				// first top-level key and its first member object are read; once the innermost
				// keys run out, all three loops end.
				iterator = memberObj.keys();
				while (iterator.hasNext()) {
					String memKey = iterator.next().toString();
					JSONObject finalObj = memberObj.getJSONObject(memKey);
					iterator = finalObj.keys();
					while (iterator.hasNext()) {
						String contentKey = iterator.next().toString();
						String contentVal = null;

						// Several keys write the same field, and the one iterated last wins:
						// content comes from filename, content or superobjectcode; sender from
						// sender or memberid; sendtime from sendtime or uploadtime; receiver from
						// receiver, groupid or roomid.
						if (contentKey.equals("id")) {
							contentVal = finalObj.getString(contentKey);
							ret.msgid = contentVal;
						}
						else if (contentKey.equals("sendtime")) {
							contentVal = finalObj.getString(contentKey);
							ret.sendtime = contentVal;
						}
						else if (contentKey.equals("sender")) {
							contentVal = finalObj.getString(contentKey);
							ret.sender_userid = contentVal;
						}
						else if (contentKey.equals("receiver")) {
							contentVal = finalObj.getString(contentKey);
							// chat
							ret.receiver_userid = contentVal;
						}
						else if (contentKey.equals("filename")) {
							contentVal = finalObj.getString(contentKey);
							// 文件名称
							ret.content = contentVal;
						}
						else if (contentKey.equals("content")) {
							contentVal = finalObj.getString(contentKey);
							// 消息内容
							ret.content = contentVal;
						}
						else if (contentKey.equals("filesize")) {
							contentVal = finalObj.getString(contentKey);
							// 文件大小
							ret.filesize = contentVal;
						}
						else if (contentKey.equals("superobjectcode")) {
							contentVal = finalObj.getString(contentKey);
							ret.content = contentVal;
						}
						//不同类型消息特有字段
						else if (contentKey.equals("groupid")) {
							//groupchat
							contentVal = finalObj.getString(contentKey);
							ret.receiver_userid = contentVal;
						}
						else if (contentKey.equals("memberid")) {
							contentVal = finalObj.getString(contentKey);
							ret.sender_userid = contentVal;
						}
						else if (contentKey.equals("uploadtime")) {
							contentVal = finalObj.getString(contentKey);
							ret.sendtime = contentVal;
						}
						else if (contentKey.equals("roomid")) {//roomchat
							contentVal = finalObj.getString(contentKey);
							ret.receiver_userid = contentVal;
						}
					}
				}
			}
		}
		catch (JSONException e1) {
			e1.printStackTrace();

		}
		return ret;

	}

	//返回通知内容
	private static String buildNotifyText(IMChatMsgModel chatMsg) {
		// msgtype "1" gives only a voice or file label. Otherwise, an image message shows the text
		// before the image tag plus an image label when the tag starts within the first ten
		// characters: "hi[Msg_Image]..." gives imgEnd 2 and "hi【图片】...". A later tag, or plain
		// text over ten characters, is cut to ten characters plus "...".
		String title = chatMsg.content;
		if ("1".equals(chatMsg.msgtype)) {
			if (ChatUtils.isVoiceMessage(chatMsg.content)) {
				title = "【语音】";
			}
			else {
				title = "【文件】";
			}
		}
		else {
			if (ChatUtils.isImageMessage(chatMsg.content)) {
				int imgEnd = chatMsg.content.indexOf(MsgTags.imageStart);
				if (imgEnd <= 9) {
					title = chatMsg.content.substring(0, imgEnd) + "【图片】...";
				}
				else {
					title = chatMsg.content.substring(0, 10) + "...";
				}
			}
			else {
				if (title.length() > 10) {
					title = chatMsg.content.substring(0, 10) + "...";
				}
			}
		}
		// For any chattype other than "0", the sender's display name and a full-width colon are
		// prepended.
		if (!"0".equals(chatMsg.chattype)) {
			title = ImChatStore.getDisplayName(chatMsg.sender_userid, "0") + "：" + title;
		}

		return title;
	}

	public static void reconnectIm(Throwable cause) {

		// The cause is not used; a false MQTT state is broadcast only when isWxxEnable returns 1.
		if (MOABaseInfo.isWxxEnable() == 1) {
			IMMessageSender pub = new IMMessageSender(AppUtil.getApplicationContext());
			pub.broadcastMqttState(false);
		}
	}

	private static boolean shouldNotify(MOASetMessagePushModel pushModel, IMChatMsgModel chatMsg) {
		boolean notifyEnable = false;
		// Messages from the current user never notify; this call needs sender_userid to be
		// non-null.
		if (chatMsg.sender_userid.equals(sequenceId)) {
			return false;
		}
		String chattype = chatMsg.chattype;
		boolean isBack = (SQ_MainActivity.mainInstance == null);
		// IMConfigKeys_IsChatTo is compared with a person's id for personal chats, and with group
		// id, underscore and chattype for groups, e.g. "25_1" for group 25 of chattype "1".
		boolean isChatToPerson = "0".equals(chattype) && (ConfigManager.getConfigValue("IMConfigKeys_IsChatTo").equals(chatMsg.sender_userid));//正在聊天的个人
		boolean isChatToRoom = !"0".equals(chattype)
				&& (ConfigManager.getConfigValue("IMConfigKeys_IsChatTo").equals(chatMsg.receiver_userid + "_" + chattype));//正在聊天的群组
		// A notification needs push enabled, either background notification allowed or the main
		// activity present, and the message not belonging to the conversation named in config.
		if (pushModel.isNotifyEnable() && (pushModel.isMicroBackEnable() || !isBack)
				&& !isChatToPerson && !isChatToRoom) {
			notifyEnable = true;
		}
		return notifyEnable;
	}

	/**
	 * Clears the user id and the singleton, so the next getInstance builds a new instance that
	 * reads the id again.
	 */
	public static void reset() {
		sequenceId = null;
		instance = null;
	}

	private void showNotification(IMChatMsgModel chatMsg) {

		//避免连续多次接收时短时间内多次显示通知
		if (System.currentTimeMillis() - lastNotifyTime < 1000) {
			return;
		}
		// The time is stored before the settings check, so even a message that is not shown opens
		// a new 1000 ms window. With messages at 0, 600 and 1200 ms, only the first and the third
		// reach shouldNotify.
		lastNotifyTime = System.currentTimeMillis();

		MOASetMessagePushModel pushModel = MOASettingAction.getMessagePushSetting();
		if (!shouldNotify(pushModel, chatMsg)) {
			return;
		}
		Context context = AppUtil.getApplicationContext();
		AppUtils.markNewMessage("1", "0", context);

		// 创建跳转到聊天界面的Intent
		String chattype = chatMsg.chattype;
		Intent intent = new Intent();
		intent.setClass(context, IMChattingActivity.class);
		intent.putExtra("type", chattype);

		String fromName = "";
		String fromSequenceId = "";
		// For a personal chat the conversation is the sender; otherwise it is the group id held in
		// receiver_userid.
		if ("0".equals(chattype)) {
			fromName = ImChatStore.getDisplayName(chatMsg.sender_userid, chattype);
			fromSequenceId = chatMsg.sender_userid;
		}
		else {
			fromName = ImChatStore.getDisplayName(chatMsg.receiver_userid, chattype);
			fromSequenceId = chatMsg.receiver_userid;
		}
		intent.putExtra("fromSequenceId", fromSequenceId);
		intent.putExtra("fromName", fromName);
		// A unique action keeps each Intent distinct, so PendingIntent.getActivity with the same
		// request code 3 and no flags does not return an earlier PendingIntent carrying a previous
		// chat's extras.
		intent.setAction(System.currentTimeMillis() + "");

		// 创建标题及信息
		String title = fromName;
		String text = buildNotifyText(chatMsg);

		// notifyId is the numeric conversation id plus the numeric chattype: group "25" with
		// chattype "1" gives 26, so a newer message replaces that conversation's earlier
		// notification. A non-numeric id leaves it at 1; if only chattype fails to parse, it is
		// the bare id.
		int notifyId = 1;
		try {
			notifyId = Integer.parseInt("0".equals(chatMsg.chattype) ? chatMsg.sender_userid
					: chatMsg.receiver_userid);
			notifyId += Integer.parseInt(chatMsg.chattype);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 3,
				intent, 0);
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
		notifyBuilder.setAutoCancel(true);
		notifyBuilder.setContentTitle(title);
		notifyBuilder.setContentIntent(contentIntent);
		notifyBuilder.setContentText(text);
		notifyBuilder.setTicker(title);
		notifyBuilder.setWhen(System.currentTimeMillis());
		notifyBuilder.setSmallIcon(R.drawable.img_icon_chat);
		notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

		Notification notification = notifyBuilder.build();

		// With neither sound nor vibration enabled, the defaults are left as built.
		if (pushModel.isSoundEnable() && pushModel.isVibrateEnable()) {
			notification.defaults = Notification.DEFAULT_ALL;
		}
		else if (pushModel.isSoundEnable()) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		else if (pushModel.isVibrateEnable()) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notifyId, notification);
	}

	public static void onServerStatus(String topic, String msg) {
		// Only the server topic is handled. Non-user payloads are parsed and marked issend "2"
		// when they carry the chat upload-superobject marker, otherwise "0", then stored and
		// broadcast by msgid. A users logout payload stops the MQTT service.
		if ("EpointMsgServerTopic".equals(topic)) {
			if (!msg.startsWith("{\"users\":")) {
				// 根据上传大文件判断是否发送成功(成功/失败)
				IMChatMsgModel sentMsg = IMMessageHandler.parseMessage(msg);
				if (msg.contains("chat\":{\"uploadsuperobject\":")) {
					sentMsg.issend = "2";
					ImChatStore.updateSendStatus("2", sentMsg.msgid);
				}
				else {
					sentMsg.issend = "0";
					ImChatStore.updateSendStatus("0", sentMsg.msgid);
				}
				IMMessageSender publisher = new IMMessageSender(AppUtil.getApplicationContext());
				publisher.broadcastSendState(sentMsg.sender_userid, sentMsg.issend, sentMsg.msgid);
			}
			else {
				if (msg.startsWith("{\"users\":{\"logout\"")) {
					FrmMqttService.stop(AppUtil.getApplicationContext());
				}
			}
		}
	}

	/**
	 * A login message is sent only while IS_LOGIN_IM is empty; onServerMessage sets it to "1" when
	 * the server reports the login. OFFMSG_STATE is set to "05" when it is empty or "07", and then
	 * a true MQTT state is broadcast.
	 */
	public static void initImState() {
		if (MOABaseInfo.isWxxEnable() == 1) {
			IMMessageSender publisher = new IMMessageSender(AppUtil.getApplicationContext());
			if (TextUtils.isEmpty(ConfigManager.getConfigValue("IS_LOGIN_IM"))) {
				publisher.sendLoginMessage();
			}
			String offMsgState = ConfigManager.getConfigValue("OFFMSG_STATE");
			if (TextUtils.isEmpty(offMsgState) || "07".equals(offMsgState)) {
				ConfigManager.setConfigValue("OFFMSG_STATE", "05");
			}
			publisher.broadcastMqttState(true);
		}
	}

	public static void onServerMessage(String topic, String msg) {
		IMMessageSender pub = new IMMessageSender(AppUtil.getApplicationContext());
		if ("EpointMsgServerTopic".equals(topic)) {
			// Report echoes for messages and files leave the store and broadcasts untouched.
			if (msg.contains("chat\":{\"reportmessage\":")
					|| msg.contains("filetrans\":{\"reportfile\":")) {
				// 报告消息或文件返回 不做处理

			}
			else {
				if (!msg.startsWith("{\"users\":")) {
					// 根据上传大文件判断是否发送成功(成功/失败)
					IMChatMsgModel sentMsg = IMMessageHandler.parseMessage(msg);
					// An image chat echo is rebroadcast as a whole entity instead of a send-state
					// update; every other non-user echo marks the message issend "1".
					if (sentMsg.content.startsWith(MsgTags.imageStart) && msg.contains("chat\":{\"sendmessage\":")) {
						IMMessageSender broadcaster = new IMMessageSender(AppUtil.getApplicationContext());
						broadcaster.sendEntityBroadcast(sentMsg);
					}
					else {
						sentMsg.issend = "1";
						ImChatStore.updateSendStatus("1", sentMsg.msgid);
						pub.broadcastSendState(sentMsg.sender_userid, sentMsg.issend, sentMsg.msgid);
					}
				}
				else {
					// online or offline
					if (msg.startsWith("{\"users\":{\"login\"")) {
						// 当前用户上线
						ConfigManager.setConfigValue("IS_LOGIN_IM", "1");
					}
					else if (msg.startsWith("{\"users\":{\"logout\"")) {
						FrmMqttService.stop(AppUtil.getApplicationContext());
					}
				}
			}
		}
	}

	/**
	 * Creates the singleton on first call. When sequenceId is empty, it only prints a stack trace
	 * and still returns the instance; handleClientTopic calls sequenceId.equals, so the id must be
	 * set before payloads arrive.
	 */
	public static IMMessageHandler getInstance() {
		if (instance == null) {
			instance = new IMMessageHandler();
		}
		if (TextUtils.isEmpty(sequenceId)) {
			try {
				throw new Exception("mySequenceId未初始化");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	public void handleClientTopic(String topic, final String payload) {
		if ("EpointMsgClientTopic".equals(topic)) {
			// Each client-topic payload gets its own new thread, so the three-second sleep and the
			// store writes run off the caller's thread, and several payloads can be processed at
			// once.
			new Thread(new Runnable() {

				@Override
				public void run() {

					IMChatMsgModel chatMsg = null;
					IMMessageSender publisher = new IMMessageSender(AppUtil.getApplicationContext());

					if (payload.startsWith("{\"chat\":{\"sendmessage\":") || payload.startsWith("{\"filetrans\"")) {
						// 个人聊天
						chatMsg = ImMessageParser.parseChatMessage(payload);
						// Only messages to or from the current user are stored; any other message
						// ends the thread.
						if (chatMsg != null
								&& (sequenceId.equals(chatMsg.receiver_userid) || sequenceId.equals(chatMsg.sender_userid))) {
							String title = "";
							// Doubled single quotes are collapsed back to one before saving.
							if (chatMsg.content.contains("''")) {//过滤sql语句中的关键字'
								chatMsg.content = chatMsg.content.replace("''", "'");
							}
							chatMsg.issend = "1";//置为已发送
							if (sequenceId.equals(chatMsg.sender_userid)) {//发送者isshow=1
								chatMsg.isshow = "1";
							}
							else {
								chatMsg.isshow = "0";
							}

							String duration = "";
							if (ChatUtils.isVoiceMessage(chatMsg.content)) {
								title = ChatUtils.getMessageContent(chatMsg.content);
								// The voice duration sits between the last underscore and the last
								// dot of the file name: "rec_12.amr" gives "12", and "_12" is then
								// removed from the content.
								duration = title.substring(title.lastIndexOf("_") + 1, title.lastIndexOf("."));
								chatMsg.duration = duration;
								chatMsg.content = chatMsg.content.replace("_" + duration, "");
							}
							// The message is saved, then reported back with flag "1". Here a voice
							// message is dispatched after saving, whereas the group branch
							// dispatches it before saving.
							ImChatStore.saveMessage(chatMsg, sequenceId);

							//保存的消息,发送报告
							publisher.sendReportMessage(chatMsg, sequenceId, "1");
							if (ChatUtils.isVoiceMessage(chatMsg.content)) {
								ChatUtils.dispatchMessage(chatMsg, AppUtil.getApplicationContext());
							}
							String fromGuid = ImChatStore.getUserGuidBySequenceId(chatMsg.sender_userid);
							// An unknown sender triggers a user fetch; the message is already
							// stored by then.
							if (TextUtils.isEmpty(fromGuid)) {
								UserFetcher.fetchUser(chatMsg.sender_userid);
							}

							// The broadcast key is the sender id for personal chats; the group
							// branch uses the group id.
							publisher.broadcastSendState(chatMsg.sender_userid, null, chatMsg.msgid);
							showNotification(chatMsg);

						}
						else {
							return;
						}

					}
					else if (payload.startsWith("{\"chat\":{\"uploadsuperobject\":")
							|| payload.startsWith("{\"groupchat\":{\"uploadsuperobject\":")
							|| payload.startsWith("{\"roomchat\":{\"uploadsuperobject\":")) {
						IMChatMsgModel uploadMsg = ImMessageParser.parseUploadSuperObject(payload);
						if (uploadMsg == null) {
							return;
						}
						try {
							// Waits 3 s before looking up the row. With no match (-1), or for the
							// user's own message (its file is here already), nothing is updated.
							Thread.sleep(3000);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						int rowid = ImChatStore.getRowIdByMsgId(uploadMsg.msgid,
								uploadMsg.content);
						if (rowid > -1 && !sequenceId.equals(uploadMsg.sender_userid)) {
							// 上传文件成功
							ImChatStore.updateFileStateById(rowid + "", "1");
							publisher.sendIdBroadcast(rowid);
						}
					}
					else if (payload.startsWith("{\"users\"")) {

					}
					else if (payload.startsWith("{\"groupchat\":{\"sendmessage\":") || payload.startsWith("{\"groupsharefiles\"")
							|| payload.startsWith("{\"roomchat\":{\"sendmessage\":") || payload.startsWith("{\"roomsharefiles\"")
							) {
						// 群组聊天
						chatMsg = ImMessageParser.parseChatMessage(payload);
						if (chatMsg == null) {
							return;
						}

						String fromGroupId = chatMsg.receiver_userid;
						String type = chatMsg.chattype;
						// A message for a group the store does not know triggers a group info
						// sync; if the sync fails, the message is dropped unsaved.
						if (!ImChatStore.isGroupExists(fromGroupId, type)) {
							if (!GroupSyncTask.syncGroupInfo(fromGroupId, type)) {
								return;
							}
						}
						if (chatMsg.content.contains("''")) {
							chatMsg.content = chatMsg.content
									.replace("''", "'");
						}
						chatMsg.issend = "1";
						if (sequenceId.equals(chatMsg.sender_userid)) {
							chatMsg.isshow = "1";
						}
						else {
							chatMsg.isshow = "0";
						}

						String duration = "";
						String title = "";
						if (ChatUtils.isVoiceMessage(chatMsg.content)) {
							title = ChatUtils.getMessageContent(chatMsg.content);
							duration = title.substring(title.lastIndexOf("_") + 1, title.lastIndexOf("."));
							chatMsg.duration = duration;
							chatMsg.content = chatMsg.content
									.replace("_" + duration, "");
							ChatUtils.dispatchMessage(chatMsg, AppUtil.getApplicationContext());
						}
						ImChatStore.saveMessage(chatMsg, sequenceId);
						publisher.sendReportMessage(chatMsg, sequenceId, "1");
						String fromGuid = ImChatStore.getUserGuidBySequenceId(chatMsg.sender_userid);
						if (TextUtils.isEmpty(fromGuid)) {
							UserFetcher.fetchUser(chatMsg.sender_userid);
						}

						publisher.broadcastSendState(chatMsg.receiver_userid, null, chatMsg.msgid);
						showNotification(chatMsg);

					}
					else if (payload.startsWith("{\"rooms\"") || payload.startsWith("{\"groups\"")) {
						// Rooms payloads use type "2" and groups payloads "1", matching the
						// chattype values from parseMessage.
						String type = "1";
						if (payload.startsWith("{\"rooms\"")) {
							type = "2";
						}
						if (payload.contains("removegroupmember")
								|| payload.contains("removeroommember")) {
							String[] result = ImMessageParser.parseRemovedMember(payload);
							String fromGroupId = result[0];
							String removedId = result[1];
							// When the removed member is the current user, a group notification
							// with code "04" is broadcast and no member row is deleted; any other
							// removed member is deleted from the store.
							if (sequenceId.equals(removedId)) {
								publisher.broadcastGroupNotification(fromGroupId, "04", type);
							}
							else {
								ImChatStore.deleteGroupMember(fromGroupId, removedId, type);
							}
						}
						else {
							// Any other rooms or groups payload is read for a group id, which is
							// broadcast with code "03".
							String fromGroupId = ImMessageParser.parseRemovedId(payload);
							publisher.broadcastGroupNotification(fromGroupId, "03", type);
						}
					}
				}
			}).start();
		}

	}

}
