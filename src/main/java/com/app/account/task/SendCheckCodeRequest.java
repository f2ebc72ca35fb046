/*
 * Task that asks the OA server's SendCheckNum API to send a verification code. It posts the login
 * ID, login type and phone number that the caller sets before running it, and returns the API
 * result.
 */
package com.app.account.task;

import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class SendCheckCodeRequest extends BaseCallTask {

	public SendCheckCodeRequest(int what, Callback2 callback) {
		super(what, callback);
	}

	public String loginId;
	public String loginType;
	public String phone;

	@Override
	public Object execute() {
		JsonObject postData = new JsonObject();
		postData.addProperty("LoginID", loginId);
		postData.addProperty("LoginType", loginType);
		postData.addProperty("Phone", phone);
		return AvatarAction.callApi(postData, "SendCheckNum",
				MOABaseInfo.getOAUrl());
	}
}
