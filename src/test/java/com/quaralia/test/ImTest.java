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
import com.quaralia.mobileim.actys.IMChattingActivity;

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

        logout(main);
        StandIns.idleUntil(() -> !broker.clients().contains(FrmMqttService.buildClientId()));
    }

    /** The main screen, its MQTT service connected and the offline sync done, with the given app's task on top. */
    private static SQ_MainActivity connected(String topPackage) throws Exception {
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(topPackage, "Top");
        shadowOf((android.app.ActivityManager) AppUtil.getApplicationContext().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(top));
        SQ_MainActivity main = StandIns.mainScreen();
        Intent start = shadowOf((Application) AppUtil.getApplicationContext()).getNextStartedService();
        Robolectric.buildService(FrmMqttService.class, start).create().startCommand(0, 1);
        StandIns.idleUntil(() -> "07".equals(ConfigManager.getConfigValue("OFFMSG_STATE")));
        return main;
    }

    /** Another user's MQTT client: what it sends goes to the server topic, what it hears is kept. */
    private static MqttClient peer(String clientId, java.util.List<String> heard) throws Exception {
        MqttClient c = new MqttClient("tcp://127.0.0.1:" + com.quaralia.standin.ImBroker.DEFAULT_PORT, clientId, new MemoryPersistence());
        c.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                heard.add(new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8));
            }

            public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
            }
        });
        c.connect();
        c.subscribe("EpointMsgClientTopic", 1);
        return c;
    }

    private static void send(MqttClient c, String json) throws Exception {
        c.publish("EpointMsgServerTopic", new MqttMessage(json.getBytes("UTF-8")));
    }

    private static String heard(java.util.List<String> heard, String part) throws InterruptedException {
        String[] found = new String[1];
        StandIns.idleUntil(() -> {
            for (String h : heard) {
                if (h.contains(part)) {
                    found[0] = h;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The contacts tab of the app started again, once the first start (connected) synced the directory. */
    private static com.quaralia.mobileoa.frgs.FrmContactsFragment contactsTab() throws Exception {
        connected(AppUtil.getApplicationContext().getPackageName()).finish();
        Robolectric.buildActivity(SQ_MainActivity.class).setup();
        com.quaralia.suqian.fragments.FrmMainTabbarFragment.instance.select(2);
        return (com.quaralia.mobileoa.frgs.FrmContactsFragment) com.quaralia.suqian.fragments.FrmMainTabbarFragment.tabs[2].fragment;
    }

    /** A row of the chat screen's menu (the nav bar's right button). */
    private static void chatMenu(IMChattingActivity chat, int row) {
        chat.onNBRight();
        ((com.quaralia.frame.core.controls.ListPopup) org.robolectric.util.ReflectionHelpers.getField(chat, "popupWindow")).onItemClick(null, null, row, row);
    }

    private static void logout(SQ_MainActivity main) throws InterruptedException {
        AvatarAction.logout(main);
        StandIns.idleUntil(() -> !FrmMqttService.isConnected());
    }

    private static String offline(String action, String user) {
        return com.quaralia.frame.http.HttpUtil.request("http://127.0.0.1:5880/openapi/" + action + ".php?useridorname=" + user);
    }

    @Test
    public void messagesSentWhileOfflineArriveBySyncAndTheReportsClearThem() throws Exception {
        StandIns.broker();
        MqttClient zhangsan = peer("zhangsan/1001/test", new java.util.concurrent.CopyOnWriteArrayList<>());
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"m-off\",\"content\":\"今天加班\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2026/12/17 08:00:00\"}}}");
        send(zhangsan, "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"501\",\"id\":\"g-off\",\"content\":\"九点开会\",\"sender\":\"1001\",\"sendtime\":\"2026/12/17 08:01:00\"}}}");
        // kept for 李四, who is not connected; not for the sender
        StandIns.idleUntil(() -> offline("getgroupofflinemessages", "1002").contains("g-off"));
        assertTrue(offline("getofflinemessages", "1002").contains("今天加班"));
        assertTrue(!offline("getgroupofflinemessages", "1001").contains("g-off"));

        // another app is on top, so the arrival is told by a notification
        SQ_MainActivity main = connected("com.android.launcher");
        assertEquals("您有新的未读消息", shadowOf((android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("今天加班", ImChatStore.getMessageInfo("m-off").get("Content"));
        assertEquals("九点开会", ImChatStore.getMessageInfo("g-off").get("Content"));
        assertEquals(2, ImChatStore.countUnreadMessages());
        // the read reports empty what the server kept
        StandIns.idleUntil(() -> !offline("getofflinemessages", "1002").contains("m-off")
                && !offline("getgroupofflinemessages", "1002").contains("g-off"));
        zhangsan.disconnect();
        logout(main);
    }

    @Test
    public void chatFromAContactSendsEmojiTextAndAFileShowsTheReplyAndKeepsRecords() throws Exception {
        StandIns.broker();
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        MqttClient zhangsan = peer("zhangsan/1001/test", heard);
        // contacts: 机关党委 > 办公室 > 张三, and his chat button
        com.quaralia.mobileoa.frgs.FrmContactsFragment contacts = contactsTab();
        SQ_MainActivity main = (SQ_MainActivity) contacts.getActivity();
        android.widget.ListView people = (android.widget.ListView) contacts.findViewById(com.quaralia.frame.R.id.lv);
        contacts.onItemClick(people, null, 0, 0);
        contacts.onItemClick(people, null, 0, 0);
        contacts.onItemClick(people, null, 1, 0);
        com.quaralia.mobileoa.actys.MOAContactsDetailActivity detail = StandIns.next(main, com.quaralia.mobileoa.actys.MOAContactsDetailActivity.class);
        detail.findViewById(com.quaralia.frame.R.id.moa_contact_detail_header_micro_message).performClick();
        IMChattingActivity chat = StandIns.next(detail, IMChattingActivity.class);
        // zhangsan's client is connected from a phone
        StandIns.idleUntil(() -> "张三(手机在线)".equals(chat.getNbBar().nbTitle.getText().toString()));

        // an emoji from the panel, then text
        chat.findViewById(com.quaralia.frame.R.id.iv_emoticons).performClick();
        StandIns.idleUntil(() -> chat.findViewById(com.quaralia.frame.R.id.ll_face_container).getVisibility() == android.view.View.VISIBLE);
        android.widget.GridView emoji = (android.widget.GridView) chat.findViewById(com.quaralia.frame.R.id.emotionbar_gv_display);
        emoji.performItemClick(null, 0, 0);
        emoji.performItemClick(null, 1, 1);
        chat.findViewById(com.quaralia.frame.R.id.emotionbar_iv_delete).performClick();
        android.widget.EditText input = (android.widget.EditText) chat.findViewById(com.quaralia.frame.R.id.imet_sendmessage);
        assertEquals("[EM]1[/EM]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), android.text.style.ImageSpan.class).length);
        input.append("下午开会");
        chat.findViewById(com.quaralia.frame.R.id.btn_send).performClick();
        org.json.JSONObject sent = new org.json.JSONObject(heard(heard, "下午开会")).getJSONObject("chat").getJSONObject("sendmessage");
        assertEquals("[EM]1[/EM]下午开会|1002|1001", sent.getString("content") + "|" + sent.getString("sender") + "|" + sent.getString("receiver"));
        StandIns.idleUntil(() -> "1".equals(ImChatStore.getMessageInfo(sent.optString("id")).get("IsSend")));

        // the reply shows in the open chat, read at once
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"m-reply\",\"content\":\"好的\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2030/01/01 09:00:00\"}}}");
        android.widget.ListView messages = (android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv);
        StandIns.idleUntil(() -> messages.getAdapter().getCount() == 2);
        assertEquals("好的", ((android.widget.TextView) messages.getAdapter().getView(1, null, messages)
                .findViewById(com.quaralia.frame.R.id.tv_chatcontent)).getText().toString());
        assertEquals(0, ImChatStore.countUnreadMessages());

        // a file from the chooser is uploaded, then announced; zhangsan downloads the same bytes
        java.io.File file = new java.io.File(AppUtil.getApplicationContext().getCacheDir(), "周报.txt");
        java.nio.file.Files.write(file.toPath(), "本周完成三项工作".getBytes("UTF-8"));
        chat.findViewById(com.quaralia.frame.R.id.btn_more).performClick();
        StandIns.idleUntil(() -> chat.findViewById(com.quaralia.frame.R.id.ll_btn_container).getVisibility() == android.view.View.VISIBLE);
        chat.findViewById(com.quaralia.frame.R.id.btn_file).performClick();
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(com.briralin.FileChooseActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(chat).receiveResult(choose, android.app.Activity.RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        org.json.JSONObject announced = new org.json.JSONObject(heard(heard, "filetrans")).getJSONObject("filetrans").getJSONObject("sendfile");
        assertEquals("周报.txt", com.quaralia.mobileim.action.ChatUtils.getMessageContent(announced.getString("filename")));
        java.net.URLConnection download = new java.net.URL("http://127.0.0.1:5880/files/user/1002/" + announced.getString("id") + "/"
                + java.net.URLEncoder.encode("周报.txt", "UTF-8")).openConnection();
        try (java.io.InputStream in = download.getInputStream()) {
            assertEquals("本周完成三项工作", new String(in.readAllBytes(), "UTF-8"));
        }

        // records from the menu: one page, and a search finds the text
        chatMenu(chat, 0);
        com.quaralia.mobileim.actys.IMChatRecordActivity records = StandIns.next(chat, com.quaralia.mobileim.actys.IMChatRecordActivity.class);
        assertEquals("1/1", ((android.widget.TextView) records.findViewById(com.quaralia.frame.R.id.tv_pagenum)).getText().toString());
        android.widget.ListView page = (android.widget.ListView) records.findViewById(com.quaralia.frame.R.id.lv);
        assertEquals(3, page.getAdapter().getCount());
        ((android.widget.EditText) records.findViewById(com.quaralia.frame.R.id.searchEdit)).setText("开会");
        StandIns.idleUntil(() -> page.getAdapter().getCount() == 1);
        zhangsan.disconnect();
        logout(main);
    }

    @Test
    public void groupsComeToTheContactsTabAndAGroupChatReachesItsMembers() throws Exception {
        StandIns.broker();
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        MqttClient zhangsan = peer("zhangsan/1001/test", heard);
        com.quaralia.mobileoa.frgs.FrmContactsFragment contacts = contactsTab();
        SQ_MainActivity main = (SQ_MainActivity) contacts.getActivity();
        contacts.segAction(2);
        android.widget.ListView groups = (android.widget.ListView) contacts.findViewById(com.quaralia.frame.R.id.lv);
        // pulled down, the tab syncs from the server: 李四 is in 办公室 and the room 项目讨论组, not in 财务组
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(
                contacts.findViewById(com.quaralia.frame.R.id.swipeRefreshLayout), "mListener")).onRefresh();
        StandIns.idleUntil(() -> groups.getAdapter().getCount() == 2);
        assertEquals("办公室", ((android.widget.TextView) groups.getAdapter().getView(0, null, groups)
                .findViewById(com.quaralia.frame.R.id.tv_title)).getText().toString());
        contacts.onItemClick(groups, null, 0, 0);
        IMChattingActivity chat = StandIns.next(main, IMChattingActivity.class);

        android.widget.EditText input = (android.widget.EditText) chat.findViewById(com.quaralia.frame.R.id.imet_sendmessage);
        input.setText("材料已交");
        chat.findViewById(com.quaralia.frame.R.id.btn_send).performClick();
        org.json.JSONObject sent = new org.json.JSONObject(heard(heard, "材料已交")).getJSONObject("groupchat").getJSONObject("sendmessage");
        assertEquals("501|1002", sent.getString("groupid") + "|" + sent.getString("sender"));
        // 王五 is not connected: the server keeps it for him
        assertTrue(offline("getgroupofflinemessages", "1003").contains("材料已交"));

        send(zhangsan, "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"501\",\"id\":\"g-live\",\"content\":\"收到\",\"sender\":\"1001\",\"sendtime\":\"2030/01/01 09:00:00\"}}}");
        android.widget.ListView messages = (android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv);
        StandIns.idleUntil(() -> messages.getAdapter().getCount() == 2);

        // members from the menu, the manager marked
        chatMenu(chat, 0);
        com.quaralia.mobileim.actys.IMGroupsMemberActivity members = StandIns.next(chat, com.quaralia.mobileim.actys.IMGroupsMemberActivity.class);
        android.widget.ListView lv = (android.widget.ListView) members.findViewById(com.quaralia.frame.R.id.im_lv);
        StandIns.idleUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("张三(管理员)", ((android.widget.TextView) lv.getAdapter().getView(0, null, lv)
                .findViewById(com.quaralia.frame.R.id.tv_title)).getText().toString());
        members.onItemClick(lv, null, 0, 0);
        assertEquals("张三", ((java.util.HashMap<?, ?>) shadowOf(members).getNextStartedActivity().getSerializableExtra("userMap")).get("DisplayName"));
        zhangsan.disconnect();
        logout(main);
    }

    @Test
    public void conversationListMarksReadIgnoresUnreadOpensAndClears() throws Exception {
        StandIns.broker();
        MqttClient zhangsan = peer("zhangsan/1001/test", new java.util.concurrent.CopyOnWriteArrayList<>());
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"m-1\",\"content\":\"在吗\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2026/12/17 08:00:00\"}}}");
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"m-2\",\"content\":\"回个电话\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2026/12/17 08:01:00\"}}}");
        send(zhangsan, "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"501\",\"id\":\"g-1\",\"content\":\"通知\",\"sender\":\"1001\",\"sendtime\":\"2026/12/17 08:02:00\"}}}");
        StandIns.idleUntil(() -> offline("getgroupofflinemessages", "1002").contains("g-1"));
        zhangsan.disconnect();
        SQ_MainActivity main = connected(AppUtil.getApplicationContext().getPackageName());
        com.quaralia.mobileim.frgs.IMChatFragment chats = (com.quaralia.mobileim.frgs.IMChatFragment)
                com.quaralia.suqian.fragments.FrmMainTabbarFragment.tabs[0].fragment;
        com.swipemenulistview.SwipeMenuListView lv = (com.swipemenulistview.SwipeMenuListView) chats.findViewById(com.quaralia.frame.R.id.im_lv);
        StandIns.idleUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals(3, ImChatStore.countUnreadMessages());
        int person = "0".equals(((com.quaralia.mobileim.model.IMChatMsgModel) lv.getAdapter().getItem(0)).chattype) ? 0 : 1;

        // the swipe menu's first item marks the person chat read
        ((com.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener) org.robolectric.util.ReflectionHelpers.getField(lv, "menuItemClickListener"))
                .onMenuItemClick(person, null, 0);
        assertEquals(0, ImChatStore.getUnreadCount("1001", "0"));
        assertEquals(1, ImChatStore.countUnreadMessages());
        // ignore unread, from the menu
        chats.onNBRight();
        com.quaralia.frame.core.controls.ListPopup menu = org.robolectric.util.ReflectionHelpers.getField(chats, "sideMenu");
        menu.onItemClick(null, null, 1, 1);
        assertEquals(0, ImChatStore.countUnreadMessages());
        // a row opens its chat
        chats.onItemClick(lv, null, person, person);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("1001|0|张三", chat.getStringExtra("fromSequenceId") + "|" + chat.getStringExtra("type") + "|" + chat.getStringExtra("fromName"));
        // clearing the list keeps the records
        menu.onItemClick(null, null, 0, 0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> lv.getAdapter().getCount() == 0);
        assertEquals("回个电话", ImChatStore.getMessageInfo("m-2").get("Content"));
        logout(main);
    }
}
