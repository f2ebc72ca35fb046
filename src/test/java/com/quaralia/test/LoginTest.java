/*
 * Runs the account requests that the login screen sends against the OaServer held in oa: the SMS
 * check, sending a code, and logins with and without the platform check. Each request is executed
 * through StandIns.run. Outcomes are judged by AvatarAction.checkResult, whose failure path shows
 * the server's description as a toast, and successes are confirmed through values written to
 * ConfigManager.
 */
package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.account.session.UserSessionStore;
import com.app.account.task.CheckSmsRequest;
import com.app.account.task.LoginRequest;
import com.app.account.task.SendCheckCodeRequest;
import com.google.gson.JsonObject;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.task.BaseCallTask;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.standin.OaServer;
import com.quaralia.suqian.model.UserInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login's requests against the OA stand-in: SMS check, code, login with and without the platform
 * check, and the failures the login screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The OA server object; the SMS test reads the code it issued from here.
     */
    private OaServer oa;

    @Before
    public void setUp() throws Exception {
        oa = StandIns.oa();
    }

    /**
     * Builds a login request with a fixed macAddress; an empty code means none was entered.
     */
    private static LoginRequest login(String id, String type, String password, String code) {
        LoginRequest r = new LoginRequest();
        r.loginId = id;
        r.loginType = type;
        r.password = password;
        r.macAddress = "test";
        r.checkNum = code;
        return r;
    }

    /**
     * Runs the task and casts its answer, so it suits only tasks that answer with a JSON object;
     * any other answer fails the cast.
     */
    private static JsonObject call(BaseCallTask task) throws InterruptedException {
        return (JsonObject) StandIns.run(task);
    }

    @Test
    public void smsCheckedAccountLogsInWithTheSentCodeThroughThePlatform() throws Exception {
        CheckSmsRequest check = new CheckSmsRequest(1, null);
        check.loginId = "zhangsan";
        check.loginType = "DZZ";
        // The check's answer supplies the mobile number that the send request reuses below.
        JsonObject area = new UserSessionStore().getUserArea(call(check));
        assertEquals("0", area.get("IsAccountHaveSMSCheck").getAsString());

        SendCheckCodeRequest send = new SendCheckCodeRequest(2, null);
        send.loginId = "zhangsan";
        send.loginType = "DZZ";
        send.phone = area.get("Mobile").getAsString();
        assertEquals("ok", new UserSessionStore().getUserArea(call(send)).get("ExecuteStatus").getAsString());

        // oa.smsCodeOf returns the code the server issued for this account, so the login carries
        // the code the send step produced.
        Object result = StandIns.run(login("zhangsan", "DZZ", "123456", oa.smsCodeOf("zhangsan")));
        assertTrue(AvatarAction.checkResult(result, true, AppUtil.getApplicationContext()));
        // the platform check ran first and told where the broker is
        assertEquals("tcp://127.0.0.1:1883", ConfigManager.getConfigValue("MOA_MQTT_URI"));
        // The user area of the login answer is parsed into UserInfoModel and saved together with
        // the raw answer; that save is what sets the guid and login flag asserted next.
        UserInfoModel user = new com.google.gson.Gson().fromJson(
                new UserSessionStore().getUserArea((JsonObject) result), UserInfoModel.class);
        new UserSessionStore().saveUserInfo(user, result.toString());
        assertEquals("u-0001", ConfigManager.getConfigValue("MOA_KEY_UserGuid"));
        assertEquals("1", ConfigManager.getConfigValue("MOA_KEY_ISLogin"));
    }

    @Test
    public void failuresShowTheServersDescription() throws Exception {
        // A wrong password for a DY-type id fails, and the toast carries the server's text for it.
        assertFalse(AvatarAction.checkResult(StandIns.run(login("320000199001010011", "DY", "wrong", "")),
                true, AppUtil.getApplicationContext()));
        assertEquals("用户名或密码错误", StandIns.lastToast());

        // The right password with a wrong code fails on the code instead.
        assertFalse(AvatarAction.checkResult(StandIns.run(login("zhangsan", "DZZ", "123456", "000000x")),
                true, AppUtil.getApplicationContext()));
        assertEquals("验证码错误", StandIns.lastToast());

        // the platform check refuses an account it does not know, before any OA login
        assertFalse(AvatarAction.checkResult(StandIns.run(login("nobody", "DZZ", "123456", "")),
                true, AppUtil.getApplicationContext()));
        assertEquals("用户未在平台注册", StandIns.lastToast());
    }

    @Test
    public void withThePlatformCheckOffLoginGoesStraightToTheOaService() throws Exception {
        // The broker address is cleared first so a value left from an earlier login cannot satisfy
        // the empty check below.
        ConfigManager.setConfigValue("NeedPlatform", "0");
        ConfigManager.setConfigValue("MOA_MQTT_URI", "");
        Object result = StandIns.run(login("zhangsan", "DZZ", "123456", ""));
        // no platform answer: the broker address stays unset, and the OA service still asks for the code
        assertEquals("", ConfigManager.getConfigValue("MOA_MQTT_URI"));
        assertFalse(AvatarAction.checkResult(result, true, AppUtil.getApplicationContext()));
        assertEquals("验证码错误", StandIns.lastToast());
    }
}
