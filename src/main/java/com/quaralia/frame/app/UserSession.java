package com.quaralia.frame.app;

import com.quaralia.frame.util.storage.config.ConfigManager;
import com.quaralia.frame.util.task.RequestOwner;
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
        ConfigManager.putValue("UserGuid", "");
        ConfigManager.putValue("DisplayName", "");
        ConfigManager.putValue("LoginId", "");
        ConfigManager.putValue("Psw", "");
    }

    /**
     * 重新登录
     */
    public static void showInputDialog(RequestOwner sourceForm, String loginId, String password) {
        LoginRequest login = new LoginRequest(sourceForm, 524289);
        login.loginId = loginId;
        login.password = password;
        login.execute();
    }

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(UserAreaInfo userArea) {
        //保存用户Guid
        ConfigManager.putValue("UserGuid", userArea.areaField1);
        //保存现实名称
        ConfigManager.putValue("DisplayName", userArea.areaField3);
        //保存用户名
        ConfigManager.putValue("LoginId", userArea.loginId);
        //保存密码
        ConfigManager.putValue("Psw", userArea.password);
    }
}
