/*
 * Saves a logged-in user's profile into the app's key-value config store, and pulls the UserArea
 * object out of a response JSON. saveUserInfo stores the raw response string, with LoginType
 * spliced in, under one key and the single fields under their own keys. Optional fields that are
 * empty are skipped, so any value stored earlier stays in place. getUserArea stands alone and
 * returns null when the key is absent.
 */
package com.app.account.session;

import android.text.TextUtils;

import com.quaralia.frame.core.config.store.ConfigManager;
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
	
	/**
	 * The replace changes every "}}" in the string, so LoginType is added before each doubled
	 * closing brace; for example {"A":{"B":"1"}} becomes {"A":{"B":"1","LoginType":"X"}}, and a
	 * string with no "}}" is saved unchanged.
	 */
	public void saveUserInfo(UserInfoModel uim, String json)
	{
		// 把LoginType拼接进要保存的json
		json = json.replace("}}", ",\"LoginType\":\"" + uim.LoginType + "\"}}");

		// 保存info
		ConfigManager.setConfigValue("infodata", json);
		ConfigManager.setConfigValue("MOA_KEY_UserGuid", uim.UserGuid);
		// The picture URL is stored under the key named LoginPageUserGuid, so code reading the
		// avatar must use this key.
		ConfigManager.setConfigValue("MOAConfigKeys_LoginPageUserGuid", uim.PicUrl);// 头像地址
		ConfigManager.setConfigValue("MOA_KEY_DisplayName", uim.DisplayName);
		ConfigManager.setConfigValue("MOA_KEY_OUGuid", uim.OuGuid);
		ConfigManager.setConfigValue("MOA_KEY_OUName", uim.OuName);
		ConfigManager.setConfigValue("MOA_KEY_PHONE", uim.Mobile);
		if (!TextUtils.isEmpty(uim.userToken)) {
			ConfigManager.setConfigValue("MOA_KEY_Token", uim.userToken);
		}
		if (!TextUtils.isEmpty(uim.ValidateType)) {
			ConfigManager.setConfigValue("MOA_KEY_ValidateType",
					uim.ValidateType);
		}
		if (!TextUtils.isEmpty(uim.SequenceId)) {
			ConfigManager.setConfigValue("MOAConfigKeys_SequenceId", uim.SequenceId);
		}
		if (!TextUtils.isEmpty(uim.LoginID)) {
			ConfigManager.setConfigValue("MOA_KEY_LoginId", uim.LoginID);
		}
		if (!TextUtils.isEmpty(uim.LoginType)) {
			ConfigManager.setConfigValue("MOA_KEY_LoginType",
					uim.LoginType);
		}
		if (!TextUtils.isEmpty(uim.Password)) {
			ConfigManager.setConfigValue("MOA_KEY_PSW", uim.Password);
		}
		// Written after every profile value above, so the logged-in flag is set last.
		ConfigManager.setConfigValue("MOA_KEY_ISLogin", "1");
	}

}
