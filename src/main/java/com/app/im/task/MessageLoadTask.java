/*
 * With message null, asks the store for the newest messages of the chat, up to pageSize. Otherwise
 * it asks for the messages before the given message, which serves as the paging anchor.
 */
package com.app.im.task;

import com.im.storage.ImChatStore;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.model.IMChatMsgModel;

public class MessageLoadTask extends BaseTask{

	public String chatId, chatType;
	public int pageSize;
	public IMChatMsgModel message;
	
	@Override
	public Object execute() {
		if(message == null){
			return ImChatStore.getRecentMessagesMarkRead(chatId, chatType, pageSize);
		}else
			return ImChatStore.loadMessagesBefore(message, chatId, chatType);
	}

}
