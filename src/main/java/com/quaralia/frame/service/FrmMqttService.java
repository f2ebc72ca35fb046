/*
 * Runs an Android service that keeps one MQTT connection for the logged-in user, plus static
 * helpers that start, stop and query it. createClient gets the shared MqttManager from
 * MqttManager.getInstance, keyed by the server address and a client id that buildClientId makes
 * from the login id, an optional sequence id and a short hash of the device id. onStartCommand
 * picks one or two topics from the isWxxEnable flag and connects only when the client is not yet
 * connected. stop stops the service, disconnects the same client and, when the flag is 1, resets
 * states in the chat store.
 */
package com.quaralia.frame.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quaralia.frame.app.MqttMessageDispatcher;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.security.SecurityUtil;
import com.quaralia.frame.base.util.AppUtils;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.app.mqtt.ConnectParams;
import com.app.mqtt.MqttManager;
import com.im.storage.ImChatStore;

import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttClient;

/**
 * mqtt连接服务
 */
public class FrmMqttService extends Service
{
    /**
     * 获取一个mqtt服务的实例
     */
    public static MqttManager createClient()
    {
        // Stays null if MqttManager.getInstance throws, so callers must check for null before use.
        MqttManager client = null;
        try
        {
            String clientID = buildClientId();
            String mqttServerIP = MOABaseInfo.getMQTTserverIP();
            client = MqttManager.getInstance(mqttServerIP, clientID);
            if (null != client)
            {
                // An empty client id means no user is logged in, and an empty server address means
                // nothing to connect to; either way the instance is disconnected and gets no
                // listener.
                if ("".equals(clientID) || "".equals(mqttServerIP))
                {
                    client.disconnectAsync();
                }
                else
                {
                    // The dispatcher is attached only when both the client id and the server
                    // address are present.
                    client.setListener(new MqttMessageDispatcher());
                }
            }
        }
        catch (Exception ex)
        {
            // Exceptions are only printed; whatever was assigned to client so far is still
            // returned.
            ex.printStackTrace();
        }
        return client;
    }

    //启动服务
    public static void start(Context context)
    {
        Intent startIntent = new Intent(context, FrmMqttService.class);
        context.startService(startIntent);
    }

    //创建一个用户id的server目录+设备唯一码的短哈希值
    public static String buildClientId()
    {
        // The login id is lower-cased, so ids that differ only by case give the same client id.
        String LoginID = MOABaseInfo.getUserLoginId().toLowerCase();
        if (LoginID.equals(""))
        {
            return "";
        }
        String serial = ConfigManager.getConfigValue("MOAConfigKeys_SequenceId");
        String deviceID = "";
        try
        {
            Context context = AppUtil.getApplicationContext();
            deviceID = AppUtils.getDeviceId(context);
            if (deviceID == null)
            {
                // When the device id is null, a new random UUID is drawn on each call, so the hash
                // part of the id then differs from call to call.
                deviceID = UUID.randomUUID().toString();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        //短hash 5个字符
        String longClient = SecurityUtil.hash(deviceID);
        // Needs a hash of at least five characters, or substring throws.
        String shortClient = longClient.substring(0, 5);
        StringBuilder builder = new StringBuilder();
        builder.append(LoginID);
        if (serial.trim().length() > 0)
        {
            // Example: login "abc", serial "7" and hash prefix "3f9a1" give "abc/7/3f9a1", which
            // is 11 characters.
            builder.append("/").append(serial);
        }
        builder.append("/");
        builder.append(shortClient);

        // Mqtt服务器限制ClientID长度最大23个字符
        if (builder.length() > 23)
        {
            try
            {
                throw new Exception("mqtt clientid长度超过23个字符");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return builder.toString();
    }

    //停止服务，同时断开连接
    public static void stop(Context context)
    {
        Intent stopIntent = new Intent(context, FrmMqttService.class);
        context.stopService(stopIntent);

        // Gets the instance through createClient, so it disconnects the same client that
        // onStartCommand connected.
        MqttManager client = FrmMqttService.createClient();
        if (null != client)
            client.disconnectAsync();
        if (MOABaseInfo.isWxxEnable() == 1)
        {
            // Runs only when isWxxEnable is 1, the same case in which onStartCommand also
            // subscribes the second topic.
            ImChatStore.updateSendStatus("0", null);
            ImChatStore.updateAllFileStates("", "2");
        }
    }

    //检查连接状态
    public static boolean isConnected()
    {
        boolean result = false;
        try
        {
            // MqttManager is assigned to an MqttClient variable here, so it must be a subtype of
            // Paho's MqttClient.
            MqttClient client = FrmMqttService.createClient();
            if (null != client)
            {
                result = client.isConnected();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is driven only by start and stop.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            //topic
            String[] topic = new String[]{"EpointAllClientTopic", "EpointMsgClientTopic"};
            //topic对应的qos
            int[] qos = new int[]{1, 1};
            // The topic and qos arrays must stay the same length, one qos per topic, in both
            // branches.
            if (MOABaseInfo.isWxxEnable() == 0)
            {
                topic = new String[]{"EpointAllClientTopic"};
                qos = new int[]{1};
            }
            ConnectParams connectParams = new ConnectParams(topic, qos,
                    20, 30, true);
            // The retry interval is set after construction because the constructor does not take
            // it.
            connectParams.retryInterval = 100;
            MqttManager client = FrmMqttService.createClient();
            if (null == client)
            {
                System.out.println("mqtt连接失败");
                // START_STICKY asks Android to recreate the service after it is killed, so the
                // connection attempt is repeated even when it fails here.
                return START_STICKY;
            }
            if (!client.isConnected())
            {
                // Skipping connected clients means repeated start calls don't open a second
                // connection.
                client.startConnection(connectParams);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return START_STICKY;
    }
}
