/*
 * Task that asks the OA server whether an account needs an SMS check, sending the login ID, login
 * type, MAC address and a random per-install identifier. The caller sets the three public fields
 * before the task runs, and the result of CheckIsAccountHaveSMSCheck is returned unchanged.
 */
package com.app.account.task;

import android.text.TextUtils;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

import java.util.UUID;

public class CheckSmsRequest extends BaseCallTask{
	public CheckSmsRequest(int what, Callback2 callback) {
		super(what, callback);
	}

	public String loginId;
	public String loginType;
	public String macAddress;
	
	
	@Override
	public Object execute()
	{
		JsonObject postData = new JsonObject();
		// 需要传递当前登录Id和登录Type
		postData.addProperty("LoginID", loginId);
		postData.addProperty("LoginType", loginType);
		postData.addProperty("MacAddress", macAddress);
		// 增加随机数以做唯一区分
		String macAddressRandom;
		// The UUID is made once and kept under MacAddressRandom, so later requests send the same
		// value, including LoginRequest, which reads the same key.
		if (TextUtils.isEmpty(ConfigManager.getConfigValue("MacAddressRandom"))) {
			macAddressRandom = UUID.randomUUID().toString();
			ConfigManager.setConfigValue("MacAddressRandom", macAddressRandom);
		} else {
			macAddressRandom = ConfigManager.getConfigValue("MacAddressRandom");
		}
		postData.addProperty("MacAddressRandom", macAddressRandom);
		return AvatarAction.callApi(postData, "CheckIsAccountHaveSMSCheck",
				MOABaseInfo.getOAUrl());
	}
}
