/*
 * Background task that posts the current user's GUID as "ID" to the ActivityCount API at the OA
 * server URL and returns whatever the call yields.
 */
package com.app.account.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class ActivityCountRequest extends BaseTask{
	@Override
	public Object execute()
	{
		JsonObject postData = new JsonObject();
		postData.addProperty("ID", MOABaseInfo.getUserGuid());
		return AvatarAction.callApi(postData, "ActivityCount",
				MOABaseInfo.getOAUrl());
	}
}
