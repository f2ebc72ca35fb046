package com.app.account.session;

import android.text.TextUtils;

import com.quaralia.frame.base.config.store.ConfigManager;
import com.quaralia.suqian.model.UserInfoModel;
import com.google.gson.JsonObject;

public class UserSessionStore
{
	public JsonObject getUserArea(JsonObject json)
	{
		JsonObject objU = null;
		if (json.has("UserArea"))
		{
			objU = json.getAsJsonObject("UserArea");
		}
		return objU;
	}
	
	public void saveUserInfo(UserInfoModel uim, String json)
	{
		// 把LoginType拼接进要保存的json
		json = json.replace("}}", ",\"LoginType\":\"" + uim.LoginType + "\"}}");

		// 保存info
		ConfigManager.setValue("infodata", json);
		ConfigManager.setValue("MOA_KEY_UserGuid", uim.UserGuid);
		ConfigManager.setValue("MOAConfigKeys_LoginPageUserGuid", uim.PicUrl);// 头像地址
		ConfigManager.setValue("MOA_KEY_DisplayName", uim.DisplayName);
		ConfigManager.setValue("MOA_KEY_OUGuid", uim.OuGuid);
		ConfigManager.setValue("MOA_KEY_OUName", uim.OuName);
		ConfigManager.setValue("MOA_KEY_PHONE", uim.Mobile);
		if (!TextUtils.isEmpty(uim.userToken)) {
			ConfigManager.setValue("MOA_KEY_Token", uim.userToken);
		}
		if (!TextUtils.isEmpty(uim.ValidateType)) {
			ConfigManager.setValue("MOA_KEY_ValidateType",
					uim.ValidateType);
		}
		if (!TextUtils.isEmpty(uim.LoginID)) {
			ConfigManager.setValue("MOA_KEY_LoginId", uim.LoginID);
		}
		if (!TextUtils.isEmpty(uim.LoginType)) {
			ConfigManager.setValue("MOA_KEY_LoginType",
					uim.LoginType);
		}
		if (!TextUtils.isEmpty(uim.Password)) {
			ConfigManager.setValue("MOA_KEY_PSW", uim.Password);
		}
		ConfigManager.setValue("MOA_KEY_ISLogin", "1");
	}

}
