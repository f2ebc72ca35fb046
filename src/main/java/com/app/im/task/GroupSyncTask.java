/*
 * Downloads the current user's group and room lists into the chat store and reports the outcome as
 * a JSON object with ReturnInfo and BusinessInfo codes. Groups are requested first and rooms
 * second. Rooms are fetched only when the groups request returned a non-null reply. syncGroupInfo
 * separately refreshes a single group or room by id and returns whether the server reported
 * errorcode 0.
 */
package com.app.im.task;

import android.text.TextUtils;

import com.im.storage.ApiUrls;
import com.im.storage.ImChatStore;
import com.quaralia.frame.common.bean.XmlBeanParser;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.http.HttpUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.text.XmlUtils;
import com.quaralia.mobileim.model.IMGroupInfoModel;
import com.quaralia.mobileim.model.IMRoomInfoModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class GroupSyncTask extends BaseTask {

	@Override
	public Object execute() {
		// Without a stored sequence id no request is made, and BusinessInfo carries code "1" with
		// a description of why the sync could not run.
		String userId = ConfigManager.getConfigValue("MOAConfigKeys_SequenceId");
		JsonParser parser = new JsonParser();
		JsonObject jsonObject;
		if(!TextUtils.isEmpty(userId)){
			// The stored groups are replaced only by a groups reply without error (clearGroups
			// below); a failed request keeps them.
			String rsp = HttpUtil.request(ApiUrls.buildUserApiUrl("getgroups",userId));
			
			// A null reply to either request yields BusinessInfo code "0" with a server error
			// description. Only a non-null rooms reply yields code "1" with an empty description,
			// and this happens even if either reply carried a non-zero errorcode.
			if(rsp == null){
				jsonObject = parser.parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"0\",\"Description\":\"即时通讯服务器异常!\"}}").getAsJsonObject();
			}else{
				
				if (rsp.contains("errorcode")&&"0".equals(XmlUtils.getElementText(rsp, "errorcode"))&&rsp.contains("<groups>")) {
					ImChatStore.clearGroups();
					List<IMGroupInfoModel> groupList = XmlBeanParser.parseList(XmlUtils.extractElement(rsp, "groups"), IMGroupInfoModel.class);
					ImChatStore.saveGroups(groupList);
				}
				rsp = HttpUtil.request(ApiUrls.buildUserApiUrl("getrooms",userId));
				if(rsp == null){
					jsonObject = parser.parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"0\",\"Description\":\"即时通讯服务器异常!\"}}").getAsJsonObject();
				}else{
					// Rooms are saved on top of the stored ones without clearing them first,
					// unlike groups.
					if (rsp.contains("errorcode")&&"0".equals(XmlUtils.getElementText(rsp, "errorcode"))&&rsp.contains("<rooms>")) {
						List<IMRoomInfoModel> groupList = XmlBeanParser.parseList(XmlUtils.extractElement(rsp, "rooms"), IMRoomInfoModel.class);
						ImChatStore.saveRooms(groupList);
					}
					jsonObject = parser.parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"1\",\"Description\":\"\"}}").getAsJsonObject();
				}
			}
		}else{
			jsonObject = parser.parse("{\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"BusinessInfo\":{\"Code\":\"1\",\"Description\":\"SequenceId获取失败,无法同步群组列表!\"}}").getAsJsonObject();
		}
		return jsonObject;
	}

	public static boolean syncGroupInfo(String groupId, String type) {
		String url;
		if ("1".equals(type)) {
			url = ApiUrls.buildApiUrl("getgroup", "groupid", groupId);
		} else {
			url = ApiUrls.buildApiUrl("getroom", "roomid", groupId);
		}
		String ret = HttpUtil.request(url);
		if (ret != null) {
			if (ret.contains("errorcode") && "0".equals(XmlUtils.getElementText(ret, "errorcode")))
			{
				// The single group or room arrives as the children of the response element. The
				// errorcode element is stripped and the rest is wrapped in one item element, so
				// the same list parser used for the full sync can read it.
				ret = XmlUtils.extractElement(ret, "response");
				ret = ret.replace("<errorcode>0</errorcode>", "");
				ret = "<item>" + ret + "</item>";
				if ("1".equals(type)) {
					ImChatStore.saveGroups(XmlBeanParser.parseList(ret, IMGroupInfoModel.class));
				} else {
					ImChatStore.saveRooms(
							XmlBeanParser.parseList(ret, IMRoomInfoModel.class));
				}
				return true;
			}
		}
		return false;
	}
}
