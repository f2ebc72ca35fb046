/*
 * Builds open API request URLs that point at the host of the configured MQTT server.
 */
package com.im.storage;

import android.net.Uri;

import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class ApiUrls {
    public static String getBaseUrl() {
        String ip = MOABaseInfo.getMQTTserverIP();
        ip = ip.replace("tcp://", "").split(":")[0];
        return "http://" + ip + ":5880";
    }

    public static String buildUserApiUrl(String action, String fieldvalue) {
        return buildApiUrl(action, "useridorname", fieldvalue);
    }

    public static String buildApiUrl(String action, String paramName, String paramValue) {
        // Only the parameter value is URI-encoded, so a value "a b" becomes "a%20b"; action and
        // paramName go in as given.
        return getBaseUrl() + "/openapi/" + action + ".php?ispost=0&key=" + getApiKey() + "&" + paramName + "=" + Uri.encode(paramValue);
    }

    public static String getApiKey() {
        return "API_KEY_PLACEHOLDER";
    }

    public static String getSequenceId() {
        return ConfigManager.getConfigValue("MOAConfigKeys_SequenceId");
    }
}
