/*
 * Fetches the member list of one group or room from the server and replaces the locally stored
 * members with it. The caller sets id and chatType before running. chatType "1" selects the group
 * endpoint and reply element, and any other value selects the room ones. execute returns true only
 * when the reply has errorcode 0 and contains the expected members element.
 */
package com.app.im.task;

import com.im.storage.ApiUrls;
import com.im.storage.ImChatStore;
import com.quaralia.frame.common.bean.XmlBeanParser;
import com.quaralia.frame.http.HttpUtil;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.text.XmlUtils;
import com.quaralia.mobileim.model.IMGroupMemberModel;

public class GroupMemberSyncTask extends BaseCallTask {

	public String id, chatType;

	public GroupMemberSyncTask(int time, Callback2 callback) {
		super(time, callback);
	}

	@Override
	public Object execute() {
		String url;
		if ("1".equals(chatType)) {
			url = ApiUrls.buildApiUrl("getgroupmembers", "groupid", id);
		} else {
			url = ApiUrls.buildApiUrl("getroommembers", "roomid", id);
		}
		String ret =  HttpUtil.request(url);
		// Stays false on a null reply, a non-zero or missing errorcode, or a missing members
		// element. In each of these cases the stored members are left untouched.
		Boolean isSyncSuc = false;
		if(ret != null)
		{
			if (ret.contains("errorcode")&&"0".equals(XmlUtils.getElementText(ret, "errorcode"))) 
			{
				if("1".equals(chatType)){
					if(ret.contains("groupmembers"))
					{
						ImChatStore.replaceGroupMembers(XmlBeanParser.parseList(XmlUtils.extractElement(ret, "groupmembers"), IMGroupMemberModel.class), id, chatType);
						isSyncSuc = true;
					}
				}else
				{
					if(ret.contains("roommembers"))
					{
						ImChatStore.replaceGroupMembers(XmlBeanParser.parseList(XmlUtils.extractElement(ret, "roommembers"), IMGroupMemberModel.class), id, chatType);
						isSyncSuc = true;
					}
				}
			}
		}
		
		return isSyncSuc;
	}

}
