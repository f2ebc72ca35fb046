/*
 * Searches the chat store for messages matching userId, chatType and chatId, which the caller sets
 * before running, and returns the store's result. If the search throws, the exception is printed
 * and an empty list is returned instead.
 */
package com.app.im.task;

import com.im.storage.ImChatStore;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileim.model.IMChatMsgModel;

import java.util.ArrayList;
import java.util.List;

public class MessageHistoryTask extends BaseCallTask {

	public String userId, chatType, chatId;

	public MessageHistoryTask(int time, Callback2 callback) {
		super(time, callback);
	}

	@Override
	public Object execute() {
		List<IMChatMsgModel> msgList = new ArrayList<IMChatMsgModel>();
		try {
			msgList = ImChatStore.searchMessages(userId, chatType, chatId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgList;
	}
}
