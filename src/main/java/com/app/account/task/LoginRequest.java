/*
 * Logs the user in, either straight against the OA server or after first checking the user with a
 * SOAP middle-platform service. execute takes the platform route only when
 * MOABaseInfo.needPlatform() is true and loginType is "DZZ". loginPlatform calls checkLoginInfo,
 * parses the XML reply, stores the handwriting and MQTT settings, and then calls loginNative.
 * Failures on that route become a JSON error object. loginNative posts the credentials, with the
 * password encrypted, to UserLogin_V6.
 */
package com.app.account.task;

import android.text.TextUtils;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.http.SoapClient;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.text.XmlUtils;
import com.quaralia.frame.core.security.PasswordEncryptor;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.mobileoa.model.MOAPlatformLoginModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

import java.util.UUID;

public class LoginRequest extends BaseTask{
	public String loginId;
	public String loginType;
	public String password;
	public String macAddress;
	/**
	 * Sent as CheckNum; it defaults to empty, so a login without an SMS code still sends the
	 * field.
	 */
	public String checkNum = "";// 验证码

	/**
	 * Builds a reply whose ReturnInfo and BusinessInfo sections both hold Code "0" and the given
	 * message, so local failures come back as a JsonObject like the one the error path expects.
	 */
	private JsonObject getErrorJson(String windAppDes)
	{
		JsonObject json = new JsonObject();
		JsonObject return_ = new JsonObject();
		return_.addProperty("Code", "0");
		return_.addProperty("Description", windAppDes);
		json.add("ReturnInfo", return_);
		JsonObject business = new JsonObject();
		business.addProperty("Code", "0");
		business.addProperty("Description", windAppDes);
		json.add("BusinessInfo", business);
		return json;
	}

	private Object loginNative()
	{
		// 登录
		JsonObject postData = new JsonObject();
		// 需要传递当前登录Id和登录Type
		postData.addProperty("LoginID", loginId);
		postData.addProperty("LoginType", loginType);
		// 需要传递
		postData.addProperty("CheckNum", checkNum);
		postData.addProperty("MacAddress", macAddress);
		// 增加随机数以做唯一区分
		String macAddressRandom;
		// Shares the MacAddressRandom key with CheckSmsRequest: whichever request runs first
		// creates the UUID, and both send that same value afterwards.
		if (TextUtils.isEmpty(ConfigManager.getConfigValue("MacAddressRandom"))) {
			macAddressRandom = UUID.randomUUID().toString();
			ConfigManager.setConfigValue("MacAddressRandom", macAddressRandom);
		} else {
			macAddressRandom = ConfigManager.getConfigValue("MacAddressRandom");
		}
		postData.addProperty("MacAddressRandom", macAddressRandom);
		// Only the encrypted form of the password leaves the device; PasswordEncryptor decides the
		// encoding.
		postData.addProperty("Password", PasswordEncryptor.encrypt(password));
		
		return AvatarAction.callApi(postData, "UserLogin_V6",
				MOABaseInfo.getOAUrl());
	}
	
	private Object loginPlatform() {
		String IMEI = MOABaseInfo.getAppDeviceId();
		String mobileVersion = MOABaseInfo.getMobileVersion();
		String interfaceFlag = MOABaseInfo.getInterfaceFlag();
		String appguid = MOABaseInfo.getAppGuid();
		String platformurl = MOABaseInfo.getPlatformWebservice();
		String platformmsg = "中间平台地址：" + platformurl;
		// 用户中间平台验证
		SoapClient soapClient = new SoapClient(platformurl, "checkLoginInfo",
				"http://server.service.axis2");
		soapClient.addParameter("IMEI", IMEI);
		// The middle platform gets the trimmed login ID, while loginNative later sends loginId as
		// it was set.
		soapClient.addParameter("LoginId", loginId.trim());
		soapClient.addParameter("MobileVersion", mobileVersion);
		soapClient.addParameter("InterfaceFlag", interfaceFlag);
		soapClient.addParameter("appguid", appguid);
		soapClient.addParameter("userType", MOABaseInfo.getUserType());
		soapClient.addParameter("VersionName",
				MOABaseInfo.getAppVersionInfo());
		String platformSoapResult = soapClient.callService();
		String platformresult = "返回中间平台系统消息：" + platformSoapResult;

		// A null reply from callService is treated as a platform timeout.
		if (platformSoapResult == null) {
			return getErrorJson("中间平台请求超时");
		}
		String datafromplatform = XmlUtils.getElementText(
				platformSoapResult, "EpointDataBody");
		// An empty EpointDataBody returns null rather than an error object, so the caller gets no
		// result at all.
		if (!datafromplatform.equals("")) {
			String returnInfo = XmlUtils.extractElement(platformSoapResult,
					"ReturnInfo");
			MOAPlatformLoginModel model = new MOAPlatformLoginModel();
			model.Status = XmlUtils.getElementText(returnInfo, "Status");
			model.Description = XmlUtils
					.getElementText(returnInfo, "Description");
			// Status is compared ignoring case, so "True" or "TRUE" also pass; any other value
			// returns the platform's Description as the error.
			if (model.Status.toLowerCase().equals("true")) {
				String userArea = XmlUtils.getElementText(
						platformSoapResult, "UserArea");
				model.BusinessWebServiceUrl = XmlUtils.getElementText(
						userArea, "BusinessWebServiceUrl");
				model.needHandwrite = XmlUtils.getElementText(userArea,
						"needHandwrite");
				model.mqttServer = XmlUtils.getElementText(userArea,
						"mqttServer");
				// needHandwrite is saved as "1" when it equals true in any case, and as "0"
				// otherwise. These settings are written before loginNative runs, so they stay even
				// if the native login then fails.
				ConfigManager.setConfigValue("MOA_Key_WriteSign", model.needHandwrite.toLowerCase().equals("true") ? "1" : "0");
				ConfigManager.setConfigValue("MOA_MQTT_URI", model.mqttServer);
				Object loginResult = loginNative();// 调用接口进行登录
				// A null native result becomes the interface-timeout error object instead of being
				// passed on as null.
				if (loginResult != null) {
					return loginResult;
				}else{
					return getErrorJson("接口请求超时");
				}
			} else {
				return getErrorJson(model.Description);
			}
		} else {
			return null;
		}
	}
	
	@Override
	public Object execute()
	{
		// needPlatform() is checked first, so loginType is only read when the platform is needed.
		if (MOABaseInfo.needPlatform()
				&& loginType.equals("DZZ")) {
			return loginPlatform();//平台登录
		} else {
			return loginNative();//直连登录
		}
	}
}
