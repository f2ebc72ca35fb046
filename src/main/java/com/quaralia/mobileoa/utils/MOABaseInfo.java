package com.quaralia.mobileoa.utils;

import android.os.Build;
import android.text.TextUtils;

import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * The logged-in user and the servers' addresses: a value saved in ConfigManager wins, else the
 * default from assets/config/settings.properties.
 */
public class MOABaseInfo {
    private static Properties defaults;

    public static String getSetting(String key) {
        String value = ConfigManager.getConfigValue(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        if (defaults == null) {
            Properties p = new Properties();
            try (InputStream in = AppUtil.getApplicationContext().getAssets().open("config/settings.properties")) {
                p.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            defaults = p;
        }
        return defaults.getProperty(key, "");
    }

    public static String getPlatformURL() {
        return getSetting("PlatformURL");
    }

    public static String getPlatformWebservice() {
        return getSetting("PlatformWebservice");
    }

    public static String getOAUrl() {
        return getSetting("OAUrl");
    }

    /** The broker address, as login's platform check saved it (MOA_MQTT_URI). */
    public static String getMQTTserverIP() {
        return getSetting("MOA_MQTT_URI");
    }

    /** The home grid's app config, a file named androidphone.xml; its apps' packages lie beside it under app/. */
    public static String getAppConfigUrl() {
        return getSetting("AppConfigUrl");
    }

    /** The OA server's root, under which OAWebService/ serves workflow attachments. */
    public static String getOAInterfaceURL() {
        return getSetting("OAInterfaceURL");
    }

    public static String getAppGuid() {
        return getSetting("AppGuid");
    }

    public static String getInterfaceFlag() {
        return getSetting("InterfaceFlag");
    }

    public static String getUserType() {
        return getSetting("UserType");
    }

    public static boolean needPlatform() {
        return "1".equals(getSetting("NeedPlatform"));
    }

    public static int isWxxEnable() {
        String v = getSetting("WxxEnable");
        return TextUtils.isEmpty(v) ? 0 : Integer.parseInt(v);
    }

    /** Index of the chat tab on the main screen (the first tab), or -1 without the app's own chat. */
    public static int needWXX() {
        return isWxxEnable() == 1 ? 0 : -1;
    }

    /** Whether attachments open in the preview server's page (PreFileEnable "1"). */
    public static boolean isPreFileEnable() {
        return "1".equals(getSetting("PreFileEnable"));
    }

    public static String getPreFileServer() {
        return getSetting("PreFileServer");
    }

    /** Whether the platform asks this user to sign by hand (needHandwrite at login). */
    public static boolean isUserNeedWriteSign() {
        return "1".equals(ConfigManager.getConfigValue("MOA_Key_WriteSign"));
    }

    /** How a signed form goes back: 0 the PDF itself, 1 the pen strokes (nodes) of an AIP file. */
    public static int getSignWriteType() {
        return "1".equals(getSetting("SignWriteType")) ? 1 : 0;
    }

    /** The signing pad's features, named in one text: areawrite, fullwrite, gaizhang, keycodewrite. */
    public static String getWriteType() {
        return getSetting("WriteType");
    }

    /** The user's account at the seal vendor's licence service; empty: no online licence. */
    public static String getDJUserId() {
        String id = getSetting("DJUserId");
        return id == null ? "" : id;
    }

    public static String getUserGuid() {
        return ConfigManager.getConfigValue("MOA_KEY_UserGuid");
    }

    public static String getOUGuid() {
        return ConfigManager.getConfigValue("MOA_KEY_OUGuid");
    }

    public static String getUserLoginId() {
        return ConfigManager.getConfigValue("MOA_KEY_LoginId");
    }

    public static String getUserDisplayName() {
        return ConfigManager.getConfigValue("MOA_KEY_DisplayName");
    }

    public static String getAppDeviceId() {
        return AppUtils.getDeviceId(AppUtil.getApplicationContext());
    }

    public static String getMobileVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getAppVersionInfo() {
        return AppUtils.getVersionName(AppUtil.getApplicationContext());
    }
}
