package com.app.moa.request;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.action.TodoAction;
import com.google.gson.JsonObject;

public class HandleListRequest extends BaseCallTask{
	public HandleListRequest(int what, Callback2 callback) {
		super(what, callback);
	}

	public String HandleType;
	public String CurrentPageIndex;
	public String PageSize;
	public String KeyWord;
	
	
	@Override
	public Object execute()
	{
		JsonObject postData = new JsonObject();
		// The GUID comes from the key that UserSessionStore.saveUserInfo writes, so a saved login
		// must exist first.
		postData.addProperty("UserGuid",
				ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
		postData.addProperty("KeyWord", KeyWord);
		postData.addProperty("HandleType", HandleType);
		postData.addProperty("CurrentPageIndex", CurrentPageIndex);
		postData.addProperty("PageSize", PageSize);
		return AvatarAction.callApi(postData,"Handle_GetHandleList_YiBan_V6",
				TodoAction.getCustomUrl());
	}
}
