/*
 * Holds a static list of framework interface names, filled once by a static initializer when the
 * class loads. The entries cover address book ranges, login, message box alerts, opinion lookup
 * and personal detail editing.
 */
package com.quaralia.mobileoa.utils;

import java.util.ArrayList;

/**
 * Lookups have to use the exact names below. ArrayList keeps duplicates, so adding a name a second
 * time stores it twice.
 */
public class FrmInterfaceList {
	/**
	 * 框架中的接口
	 */
	public static ArrayList<String> frameIntefaceArray = new ArrayList<>();

	static {
		// 通信录-部门/人员范围
		frameIntefaceArray.add("Address_GetAllOUList_V6");
		frameIntefaceArray.add("Address_GetAllUserList_V6");

		// 基础数据
		frameIntefaceArray.add("UserLogin_V6");// 用户登录
		frameIntefaceArray.add("Frame_MyAddressBookList_V6");
		frameIntefaceArray.add("Frame_MyAddressGroupList_V6");

		// 消息箱-服务提醒列表/消息箱提醒数
		frameIntefaceArray.add("OnlineMessage_GetSysAlertMessageList_V6");
		frameIntefaceArray.add("OnlineMessage_GetSysAlertNum_V6");
		frameIntefaceArray.add("OnlineMessage_NoRemind_V6");

		// 意见征询-意见参考
		frameIntefaceArray.add("Opinion_GetComm_V6");
		frameIntefaceArray.add("Opinion_GetUserOpinion_V6");

		frameIntefaceArray.add("PersonalPasswod_Edit_V6");
		frameIntefaceArray.add("PersonalMobile_Edit_V6");
		frameIntefaceArray.add("PersonalTelephoneOffice_Edit_V6");
		frameIntefaceArray.add("PersonalTelephoneHome_Edit_V6");
		frameIntefaceArray.add("PersonalEmail_Edit_V6");
		frameIntefaceArray.add("Personal_GetDetail_V6");
		frameIntefaceArray.add("PersonalPhoto_Edit_V6");
	}

}
