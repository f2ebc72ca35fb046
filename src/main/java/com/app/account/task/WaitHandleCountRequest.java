/*
 * Task that gets the current user's pending-item count by posting the user GUID to
 * GetCommonWaitHandleCount on the OA server, and returns the raw result.
 */
package com.app.account.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class WaitHandleCountRequest extends BaseTask{
	@Override
	public Object execute()
	{
		JsonObject postData = new JsonObject();
		postData.addProperty("UserGuid", MOABaseInfo.getUserGuid());
		return AvatarAction.callApi(postData, "GetCommonWaitHandleCount",
				MOABaseInfo.getOAUrl());
	}
}
