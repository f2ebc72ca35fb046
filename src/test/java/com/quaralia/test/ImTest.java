package com.quaralia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.im.storage.ImChatStore;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.config.store.ConfigManager;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.action.AvatarAction;
import com.quaralia.suqian.activity.SQ_MainActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Instant messaging over MQTT against the stand-in broker.
 */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    @Test
    public void mainScreenConnectsLogsIntoImReceivesAMessageAndLogoutDisconnects() throws Exception {
        com.quaralia.standin.ImBroker broker = StandIns.broker();
        SQ_MainActivity main = StandIns.mainScreen();
        Intent start = shadowOf((Application) AppUtil.getApplicationContext()).getNextStartedService();
        assertEquals(FrmMqttService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(FrmMqttService.class, start).create().startCommand(0, 1);
        StandIns.idleUntil(FrmMqttService::isConnected);
        assertTrue(broker.clients().contains(FrmMqttService.buildClientId()));
        // the IM login goes out, the server's echo marks it, and the screens hear of the connection
        StandIns.idleUntil(() -> "1".equals(ConfigManager.getConfigValue("IS_LOGIN_IM")));
        boolean told = false;
        for (Intent sent : shadowOf((Application) AppUtil.getApplicationContext()).getBroadcastIntents()) {
            told |= UIDataReceiver.ACTION.equals(sent.getAction()) && "02".equals(sent.getStringExtra("MQTTSTATE"));
        }
        assertTrue(told);

        // zhangsan's client sends 李四 (sequence id 1002) a message through the server topic
        MqttClient zhangsan = new MqttClient("tcp://127.0.0.1:" + com.quaralia.standin.ImBroker.DEFAULT_PORT, "zhangsan/1001/test", new MemoryPersistence());
        zhangsan.connect();
        zhangsan.publish("EpointMsgServerTopic", new MqttMessage(("{\"chat\":{\"sendmessage\":{\"id\":\"m-hello\",\"content\":\"你好\","
                + "\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2026/12/17 09:00:00\"}}}").getBytes("UTF-8")));
        StandIns.idleUntil(() -> "你好".equals(ImChatStore.getMessageInfo("m-hello").get("Content")));
        zhangsan.disconnect();
        // the conversation list (the first tab) shows it unread
        com.quaralia.mobileim.frgs.IMChatFragment chats = (com.quaralia.mobileim.frgs.IMChatFragment)
                com.quaralia.suqian.fragments.FrmMainTabbarFragment.tabs[0].fragment;
        android.widget.ListView lv = (android.widget.ListView) chats.findViewById(com.quaralia.frame.R.id.im_lv);
        StandIns.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals(1, ImChatStore.countUnreadMessages());

        // a lost connection is told to the screens and made again
        broker.drop(FrmMqttService.buildClientId());
        StandIns.idleUntil(() -> {
            for (Intent sent : shadowOf((Application) AppUtil.getApplicationContext()).getBroadcastIntents()) {
                if ("01".equals(sent.getStringExtra("MQTTSTATE"))) {
                    return true;
                }
            }
            return false;
        });
        StandIns.idleUntil(() -> FrmMqttService.isConnected() && broker.clients().contains(FrmMqttService.buildClientId()));

        AvatarAction.logout(main);
        StandIns.idleUntil(() -> !FrmMqttService.isConnected());
        StandIns.idleUntil(() -> !broker.clients().contains(FrmMqttService.buildClientId()));
    }
}
