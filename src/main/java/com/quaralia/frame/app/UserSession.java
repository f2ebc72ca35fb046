/*
 * Stores the logged-in user under four ConfigManager keys, UserGuid, DisplayName, LoginId and Psw;
 * saveUserInfo fills them from a UserAreaInfo (guid from areaField1, name from areaField3) and
 * clearUserInfo blanks the same keys with empty strings.
 */
package com.quaralia.frame.app;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.frame.webapi.LoginRequest;
import com.quaralia.frame.webapi.model.UserAreaInfo;

/**
 * 用户会话
 */
public class UserSession {

    /**
     * 清除用户信息
     */
    public static void clearUserInfo() {
        ConfigManager.setConfigValue("UserGuid", "");
        ConfigManager.setConfigValue("DisplayName", "");
        ConfigManager.setConfigValue("LoginId", "");
        ConfigManager.setConfigValue("Psw", "");
    }

    /**
     * 重新登录
     */
    public static void relogin(BaseCallTask.Callback2 sourceForm, String loginId, String password) {
        // The caller's Callback2 is handed to LoginRequest together with the fixed number, and the
        // request starts as soon as login id and password are set.
        LoginRequest login = new LoginRequest(sourceForm, 524289);
        login.loginId = loginId;
        login.password = password;
        login.start();
    }

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(UserAreaInfo userArea) {
        //保存用户Guid
        ConfigManager.setConfigValue("UserGuid", userArea.areaField1);
        //保存现实名称
        ConfigManager.setConfigValue("DisplayName", userArea.areaField3);
        //保存用户名
        ConfigManager.setConfigValue("LoginId", userArea.loginId);
        //保存密码
        ConfigManager.setConfigValue("Psw", userArea.password);
    }
}
