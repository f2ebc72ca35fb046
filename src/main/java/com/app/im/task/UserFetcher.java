/*
 * Fetches one user's details from the server and inserts them into the local MOA_User table.
 * fetchUser first resolves an id or login name to a user guid through the XML open API. It then
 * asks the Address_GetUserDetail_V6 service for that user's details as seen by the signed-in user,
 * and hands the parsed model to saveUserToDb.
 */
package com.app.im.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.im.storage.ApiUrls;
import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.frame.http.HttpUtil;
import com.quaralia.frame.text.XmlUtils;
import com.quaralia.frame.base.util.JsonListParser;
import com.quaralia.frame.base.util.PinyinUtil;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class UserFetcher {

	/**
	 * 获取服务器用户信息，并且存储在本地
	 */
	public static boolean fetchUser(String useridorname) {
		String getuser = ApiUrls.buildUserApiUrl("getuser", useridorname);
		getuser = getuser + "&fields=userguid";
		String getuser_result = HttpUtil.request(getuser);
		String debugInfo = "" + getuser_result;
		// Only a reply whose errorcode element is "0" and that holds a userguid element moves on;
		// anything else, including a null reply, ends in false.
		if (getuser_result != null
				&& getuser_result.contains("errorcode")
				&& "0".equals(XmlUtils.getElementText(getuser_result,
						"errorcode"))
				&& getuser_result.contains("<userguid>")) {
			String userguid_str = XmlUtils.getElementText(getuser_result,
					"userguid");
			if (!TextUtils.isEmpty(userguid_str)) {
				JsonObject param = new JsonObject();
				// The request pairs the signed-in user's guid with the guid being looked up.
				param.addProperty("UserGuid", MOABaseInfo.getUserGuid());
				param.addProperty("ViewUserGuid", userguid_str);
				JsonObject json = AvatarAction.callService(param,
						"Address_GetUserDetail_V6");
				if (AvatarAction.checkResult(json, false,
						AppUtil.getApplicationContext())) {
					JsonObject userArea = json.getAsJsonObject("UserArea");
					if (userArea.has("UserInfo")) {
						MOAUserModel userModel = (MOAUserModel) JsonListParser.parseObject(
								userArea.getAsJsonObject("UserInfo"),
								MOAUserModel.class);
						// 这里存储用户
						saveUserToDb(userModel);
						// True means a user model was parsed and passed to the insert; every other
						// path returns false.
						return true;
					}
				}

			}
		}
		return false;
	}

	private static void saveUserToDb(MOAUserModel user) {
		SQLiteDatabase db = AppDatabaseManager.getInstance()
				.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("UserGuid", user.UserGuid);
		cv.put("LoginID", user.LoginID);
		cv.put("DisplayName", user.DisplayName);
		cv.put("OUGuid", user.OUGuid);
		cv.put("OrderNumber", user.OrderNumber);
		cv.put("Title", user.Title);
		cv.put("TelephoneOffice", user.TelephoneOffice);
		cv.put("TelephoneHome", user.TelephoneHome);
		cv.put("Mobile", user.Mobile);
		cv.put("Email", user.Email);
		cv.put("Sex", user.Sex);
		cv.put("Fax", user.Fax);
		cv.put("PostalAddress", user.PostalAddress);
		cv.put("PostalCode", user.PostalCode);
		cv.put("PhotoUrl", user.PhotoUrl);
		cv.put("Description", user.Description);
		cv.put("ShortMobile", user.ShortMobile);
		cv.put("QQNumber", user.QQNumber);
		cv.put("NTXExtNumber", user.NTXExtNumber);
		// The name initials are computed here rather than read from the server, and are also
		// written back into the model; if the conversion throws, an empty string is stored
		// instead.
		try {
			user.NamePYShou = PinyinUtil.toPinyinShort(user.DisplayName);
		} catch (Exception e) {
			user.NamePYShou = "";
		}
		cv.put("NamePYShou", user.NamePYShou);
		cv.put("SequenceId", user.SequenceId);
		cv.put("Mark", user.Mark);
		db.insert("MOA_User", null, cv);
	}
}
