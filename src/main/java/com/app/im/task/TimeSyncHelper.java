/*
 * Fetches the server time on a new background thread and stores it together with the device's
 * elapsed-realtime reading taken right after parsing. Storing both pairs a server instant with a
 * clock that counts from boot. The reply must be plain text in yyyy-MM-dd HH:mm:ss form. An empty
 * reply is ignored, and a parse failure stores nothing.
 */
package com.app.im.task;

import android.os.SystemClock;
import android.text.TextUtils;

import com.im.storage.ApiUrls;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.http.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 服务器时间同步
 */
public class TimeSyncHelper {

    public static void syncServerTime(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpUtil.request(ApiUrls.getBaseUrl()+"/admin/getservertime.php");
                if(!TextUtils.isEmpty(response)){
                    //保存服务器时间到本地
                    // This changes the default time zone of the whole process, not only this
                    // parser, which is made after it and so reads the response as GMT+8.
                    TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Date d = null;
                    try {
                        d = f.parse(response);
                        long milliseconds = d.getTime();
                        ConfigManager.setConfigValue("ServerDate",""+milliseconds);
                        // elapsedRealtime counts milliseconds since boot and is not affected by
                        // changes to the device's wall clock.
                        ConfigManager.setConfigValue("CurrentTime",SystemClock.elapsedRealtime()+"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
