/*
 * Exercises the messaging side of the app over MQTT with Robolectric. Each test starts the broker
 * with StandIns.broker() and connects Paho peer clients that publish JSON to the server topic and
 * record what arrives on the client topic. It then brings up the main screen and its
 * FrmMqttService. Results are checked through ImChatStore, ConfigManager values, started
 * activities, broadcasts, and the IM server's HTTP endpoints used by offline, fetch and upload.
 * Most tests run between connected() and logout(): connected() waits for offline sync state 07,
 * and logout() waits out state 06 and then for the disconnect.
 */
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
        // The broker is kept so this test can list and drop connected clients by id.
        com.quaralia.standin.ImBroker broker = StandIns.broker();
        // the machine's own zone, as a new process has it (an earlier sync set GMT+8)
        java.util.TimeZone.setDefault(null);
        SQ_MainActivity main = StandIns.mainScreen();
        // the server's time (sent as GMT+8) is read as GMT+8
        StandIns.idleUntil(() -> !ConfigManager.getConfigValue("ServerDate").isEmpty());
        // The stored server date must be within a minute of the local clock; a zone read wrongly
        // would put it off by whole hours.
        assertTrue(Math.abs(Long.parseLong(ConfigManager.getConfigValue("ServerDate")) - System.currentTimeMillis()) < 60000);
        // The main screen asks the application to start the MQTT service; Robolectric does not run
        // it, so it is built from that same intent and startCommand is called with flags 0 and
        // start id 1.
        Intent start = shadowOf((Application) AppUtil.getApplicationContext()).getNextStartedService();
        assertEquals(FrmMqttService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(FrmMqttService.class, start).create().startCommand(0, 1);
        StandIns.idleUntil(FrmMqttService::isConnected);
        // The broker must list exactly the id that buildClientId produces.
        assertTrue(broker.clients().contains(FrmMqttService.buildClientId()));
        // the IM login goes out, the server's echo marks it, and the screens hear of the connection
        StandIns.idleUntil(() -> "1".equals(ConfigManager.getConfigValue("IS_LOGIN_IM")));
        // Every broadcast sent so far is scanned; at least one must carry UIDataReceiver.ACTION
        // with MQTTSTATE 02.
        boolean told = false;
        for (Intent sent : shadowOf((Application) AppUtil.getApplicationContext()).getBroadcastIntents()) {
            told |= UIDataReceiver.ACTION.equals(sent.getAction()) && "02".equals(sent.getStringExtra("MQTTSTATE"));
        }
        assertTrue(told);

        // zhangsan's client sends 李四 (sequence id 1002) a message through the server topic
        MqttClient zhangsan = peer("zhangsan/1001/test", new java.util.concurrent.CopyOnWriteArrayList<>());
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"m-hello\",\"content\":\"你好\","
                + "\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2026/12/17 09:00:00\"}}}");
        // The peer's message is stored under its JSON id, m-hello, with its content.
        StandIns.idleUntil(() -> "你好".equals(ImChatStore.getMessageInfo("m-hello").get("Content")));
        zhangsan.disconnect();
        // the conversation list (the first tab) shows it unread
        com.quaralia.mobileim.frgs.IMChatFragment chats = (com.quaralia.mobileim.frgs.IMChatFragment)
                com.quaralia.suqian.fragments.FrmMainTabbarFragment.tabs[0].fragment;
        android.widget.ListView lv = (android.widget.ListView) chats.findViewById(com.quaralia.frame.R.id.im_lv);
        // The first tab's conversation list fills later; it must show one conversation holding one
        // unread message.
        StandIns.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals(1, ImChatStore.countUnreadMessages());

        // a lost connection is told to the screens and made again
        broker.drop(FrmMqttService.buildClientId());
        // Any broadcast with MQTTSTATE 01 counts, whatever its action.
        StandIns.idleUntil(() -> {
            for (Intent sent : shadowOf((Application) AppUtil.getApplicationContext()).getBroadcastIntents()) {
                if ("01".equals(sent.getStringExtra("MQTTSTATE"))) {
                    return true;
                }
            }
            return false;
        });
        // Reconnection is checked both by the service's flag and by the broker's client list.
        StandIns.idleUntil(() -> FrmMqttService.isConnected() && broker.clients().contains(FrmMqttService.buildClientId()));

        logout(main);
        // Logout must remove the client from the broker, not just clear the service's flag.
        StandIns.idleUntil(() -> !broker.clients().contains(FrmMqttService.buildClientId()));
        // the next login sends the IM login again
        assertEquals("", ConfigManager.getConfigValue("IS_LOGIN_IM"));
        // The app's own package is on top, so this login runs as a foreground start.
        SQ_MainActivity again = connected(AppUtil.getApplicationContext().getPackageName());
        StandIns.idleUntil(() -> "1".equals(ConfigManager.getConfigValue("IS_LOGIN_IM")));
        logout(again);
    }

    /** The main screen, its MQTT service connected and the offline sync done, with the given app's task on top. */
    private static SQ_MainActivity connected(String topPackage) throws Exception {
        // Fakes the running task list so that topPackage is the foreground task. With another
        // package on top, arrivals are notified, as the offline test shows. The service is then
        // started by hand as in the first test, and the method waits until it is connected and
        // OFFMSG_STATE reads 07.
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(topPackage, "Top");
        shadowOf((android.app.ActivityManager) AppUtil.getApplicationContext().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(top));
        SQ_MainActivity main = StandIns.mainScreen();
        Intent start = shadowOf((Application) AppUtil.getApplicationContext()).getNextStartedService();
        Robolectric.buildService(FrmMqttService.class, start).create().startCommand(0, 1);
        StandIns.idleUntil(() -> FrmMqttService.isConnected() && "07".equals(ConfigManager.getConfigValue("OFFMSG_STATE")));
        return main;
    }

    /** Another user's MQTT client: what it sends goes to the server topic, what it hears is kept. */
    private static MqttClient peer(String clientId, java.util.List<String> heard) throws Exception {
        // Connects with in-memory persistence to the broker's default port on the local host. Each
        // payload heard is decoded as UTF-8 and appended to heard; the tests pass thread-safe
        // lists because the callback runs on Paho's thread.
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
        org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
        // Raises Paho's default limit of ten unacknowledged QoS 1 publishes, which the 70-message
        // test would exceed.
        options.setMaxInflight(100);
        // Moquette 0.17 marks a client connected only once it has sent the CONNACK, and closes one whose
        // SUBSCRIBE is read before that (seen on a loaded machine): such a client connects again
        for (int tries = 1; ; tries++) {
            try {
                c.connect(options);
                c.subscribe("EpointMsgClientTopic", 1);
                return c;
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                // Five tries at most; a failure while still connected is not the early close
                // described above, so it is rethrown at once.
                if (tries == 5 || c.isConnected()) {
                    throw e;
                }
            }
        }
    }

    private static void send(MqttClient c, String json) throws Exception {
        // Uses MqttMessage's defaults, QoS 1 and not retained.
        c.publish("EpointMsgServerTopic", new MqttMessage(json.getBytes("UTF-8")));
    }

    /**
     * Waits until some payload in heard contains part and returns the first such one, handed out
     * of the lambda through the one-element array. Matching is by substring, so callers pass a
     * message id, a file name or a quoted JSON field.
     */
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
        // The first start is finished once connected and synced; a second SQ_MainActivity is then
        // built, tab 2 is selected through the static tab bar instance, and that start's contacts
        // fragment is returned.
        connected(AppUtil.getApplicationContext().getPackageName()).finish();
        Robolectric.buildActivity(SQ_MainActivity.class).setup();
        com.quaralia.suqian.fragments.FrmMainTabbarFragment.instance.select(2);
        return (com.quaralia.mobileoa.frgs.FrmContactsFragment) com.quaralia.suqian.fragments.FrmMainTabbarFragment.tabs[2].fragment;
    }

    /** A row of the chat screen's menu (the nav bar's right button). */
    private static void chatMenu(IMChattingActivity chat, int row) {
        // The popup is a private field, so its onItemClick is called directly. Row 0 is the
        // records entry in a person chat and the members entry in a group chat, as the tests use
        // it.
        chat.onNBRight();
        ((com.quaralia.frame.core.controls.ListPopup) org.robolectric.util.ReflectionHelpers.getField(chat, "popupWindow")).onItemClick(null, null, row, row);
    }

    /** The chat with 张三, opened as his contact card opens it. */
    private static IMChattingActivity chatWithZhangsan(SQ_MainActivity main) {
        // The card carries only the guid u-0001 and a display name; openChatWithSender starts the
        // chat from main, and that screen is returned.
        java.util.HashMap<String, Object> card = new java.util.HashMap<>();
        card.put("UserGuid", "u-0001");
        card.put("DisplayName", "张三");
        com.quaralia.mobileim.action.ChatUtils.openChatWithSender(main, main.getIntent(), card);
        return StandIns.next(main, IMChattingActivity.class);
    }

    /** The chat list's row for the i-th message, once laid out. */
    private static android.view.View row(IMChattingActivity chat, int i) throws InterruptedException {
        // Child views are indexed from the first visible position, so i is offset by it; the wait
        // lasts until that row has been laid out.
        android.widget.ListView lv = (android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv);
        StandIns.idleUntil(() -> lv.getChildAt(i - lv.getFirstVisiblePosition()) != null);
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    private static String first(android.widget.ListView page) {
        // The oldest message on show: with the newest 20 of 70 shown, this is 第50条.
        return ((com.quaralia.mobileim.model.IMChatMsgModel) page.getAdapter().getItem(0)).content;
    }

    /** A button of the long-press menu on the i-th message. */
    private static void messageMenu(IMChattingActivity chat, int i, int button) throws InterruptedException {
        // the long press is the row's alone: no click follows it
        assertTrue(row(chat, i).findViewById(com.quaralia.frame.R.id.tv_chatcontent).performLongClick());
        // The popup belongs to the list's adapter, not to the chat, so it is read from the adapter
        // after the long press has shown it; button is a view id inside it.
        android.widget.PopupWindow pop = org.robolectric.util.ReflectionHelpers.getField(
                ((android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv)).getAdapter(), "popupWindow");
        pop.getContentView().findViewById(button).performClick();
    }

    private static void logout(SQ_MainActivity main) throws InterruptedException {
        // a sync under way ends first
        StandIns.idleUntil(() -> !"06".equals(ConfigManager.getConfigValue("OFFMSG_STATE")));
        // The app's own logout path; the wait below needs the service to report itself
        // disconnected.
        AvatarAction.logout(main);
        StandIns.idleUntil(() -> !FrmMqttService.isConnected());
    }

    private static String offline(String action, String user) {
        // Asks the IM server's HTTP API what it keeps for user and returns the raw body, which the
        // tests search with contains.
        return com.quaralia.frame.http.HttpUtil.request("http://127.0.0.1:5880/openapi/" + action + ".php?useridorname=" + user);
    }

    @Test
    public void messagesSentWhileOfflineArriveBySyncAndTheReportsClearThem() throws Exception {
        StandIns.broker();
        // The peer sends before the app has connected, so the server must hold both messages for
        // the receiver.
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
        // Both the person and the group message count as unread, giving 2.
        assertEquals(2, ImChatStore.countUnreadMessages());
        // the read reports empty what the server kept
        StandIns.idleUntil(() -> !offline("getofflinemessages", "1002").contains("m-off")
                && !offline("getgroupofflinemessages", "1002").contains("g-off"));
        zhangsan.disconnect();
        logout(main);
    }

    @Test
    public void chatFromAContactSendsEmojiTextAndFilesShowsTheReplyAndKeepsRecords() throws Exception {
        StandIns.broker();
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // heard collects what the peer receives on the client topic, which includes the app's own
        // outgoing messages.
        MqttClient zhangsan = peer("zhangsan/1001/test", heard);
        // contacts: 机关党委 > 办公室 > 张三, and his chat button
        com.quaralia.mobileoa.frgs.FrmContactsFragment contacts = contactsTab();
        SQ_MainActivity main = (SQ_MainActivity) contacts.getActivity();
        android.widget.ListView people = (android.widget.ListView) contacts.findViewById(com.quaralia.frame.R.id.lv);
        // The same list view is clicked three times, each click one level deeper; the third
        // click's row 1 is the person.
        contacts.onItemClick(people, null, 0, 0);
        contacts.onItemClick(people, null, 0, 0);
        contacts.onItemClick(people, null, 1, 0);
        // The detail screen is started from main, and its chat button starts the chat from the
        // detail screen.
        com.quaralia.mobileoa.actys.MOAContactsDetailActivity detail = StandIns.next(main, com.quaralia.mobileoa.actys.MOAContactsDetailActivity.class);
        detail.findViewById(com.quaralia.frame.R.id.moa_contact_detail_header_micro_message).performClick();
        IMChattingActivity chat = StandIns.next(detail, IMChattingActivity.class);
        // zhangsan's client is connected from a phone
        StandIns.idleUntil(() -> "张三(手机在线)".equals(chat.getNbBar().nbTitle.getText().toString()));

        // an emoji from the panel, then text
        chat.findViewById(com.quaralia.frame.R.id.iv_emoticons).performClick();
        // Two emoji are tapped and the delete key removes the last; the input keeps the first
        // emoji's code, [EM]1[/EM], drawn as one ImageSpan.
        StandIns.idleUntil(() -> chat.findViewById(com.quaralia.frame.R.id.ll_face_container).getVisibility() == android.view.View.VISIBLE);
        android.widget.GridView emoji = (android.widget.GridView) chat.findViewById(com.quaralia.frame.R.id.emotionbar_gv_display);
        emoji.performItemClick(null, 0, 0);
        emoji.performItemClick(null, 1, 1);
        chat.findViewById(com.quaralia.frame.R.id.emotionbar_iv_delete).performClick();
        android.widget.EditText input = (android.widget.EditText) chat.findViewById(com.quaralia.frame.R.id.imet_sendmessage);
        assertEquals("[EM]1[/EM]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), android.text.style.ImageSpan.class).length);
        // Quotes in the text must survive the JSON sent and the stored record.
        input.append("下午开会\"准时\"");
        chat.findViewById(com.quaralia.frame.R.id.btn_send).performClick();
        org.json.JSONObject sent = new org.json.JSONObject(heard(heard, "下午开会")).getJSONObject("chat").getJSONObject("sendmessage");
        // Content, sender 1002 and receiver 1001 are compared as one joined string.
        assertEquals("[EM]1[/EM]下午开会\"准时\"|1002|1001", sent.getString("content") + "|" + sent.getString("sender") + "|" + sent.getString("receiver"));
        // the sender's own row keeps the quotes as typed
        assertEquals("[EM]1[/EM]下午开会\"准时\"", ImChatStore.getMessageInfo(sent.optString("id")).get("Content"));
        // IsSend must turn 1 after the publish; it is polled because it changes after the send
        // returns.
        StandIns.idleUntil(() -> "1".equals(ImChatStore.getMessageInfo(sent.optString("id")).get("IsSend")));

        // the reply shows in the open chat, read at once
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"m-reply\",\"content\":\"好的\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2030/01/01 09:00:00\"}}}");
        // The reply goes into the open chat as row 1 and leaves no unread count.
        android.widget.ListView messages = (android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv);
        StandIns.idleUntil(() -> messages.getAdapter().getCount() == 2);
        assertEquals("好的", ((android.widget.TextView) messages.getAdapter().getView(1, null, messages)
                .findViewById(com.quaralia.frame.R.id.tv_chatcontent)).getText().toString());
        assertEquals(0, ImChatStore.countUnreadMessages());

        // a file from the chooser is uploaded, then announced; zhangsan downloads the same bytes
        java.io.File file = file("周报.txt", "本周完成三项工作");
        // The more button shows the extra buttons; the file button starts the chooser for a
        // result, answered below with a path extra.
        chat.findViewById(com.quaralia.frame.R.id.btn_more).performClick();
        StandIns.idleUntil(() -> chat.findViewById(com.quaralia.frame.R.id.ll_btn_container).getVisibility() == android.view.View.VISIBLE);
        chat.findViewById(com.quaralia.frame.R.id.btn_file).performClick();
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(com.briralin.FileChooseActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(chat).receiveResult(choose, android.app.Activity.RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        // The announcement, on the filetrans key, carries the wrapped file name and the message
        // id. The server serves the upload under the sender's id 1002 and that message id, with
        // the name URL-encoded.
        org.json.JSONObject announced = new org.json.JSONObject(heard(heard, "filetrans")).getJSONObject("filetrans").getJSONObject("sendfile");
        assertEquals("周报.txt", com.quaralia.mobileim.action.ChatUtils.getMessageContent(announced.getString("filename")));
        assertEquals("本周完成三项工作", fetch("/files/user/1002/" + announced.getString("id") + "/"
                + java.net.URLEncoder.encode("周报.txt", "UTF-8")));

        // a file downloaded before, picked in the download manager, goes out too
        AttachmentsTest.download();
        // The attach button starts the download manager for a result. The manager, the folder's
        // list and their results are chained by hand: each screen is built from the intent its
        // caller started, and each result intent is passed one level up with receiveResult.
        chat.findViewById(com.quaralia.frame.R.id.btn_attach).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity manager = Robolectric.buildActivity(
                com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity.class, pick).setup().get();
        // The folder is found by its title in the manager's private titles list rather than by a
        // fixed position.
        java.util.List<String> folders = org.robolectric.util.ReflectionHelpers.getField(manager, "titles");
        manager.onItemClick(null, null, folders.indexOf("分类信息"), 0);
        Intent folder = shadowOf(manager).getNextStartedActivityForResult().intent;
        android.app.Activity files = Robolectric.buildActivity(com.quaralia.mobileoa.actys.MOADownloadAttachListActivity.class, folder).setup().get();
        ((android.widget.ListView) files.findViewById(com.quaralia.frame.R.id.moa_attach_manager_listview)).performItemClick(null, 0, 0);
        shadowOf(manager).receiveResult(folder, android.app.Activity.RESULT_OK, shadowOf(files).getResultIntent());
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        // A filetrans message naming 考勤管理办法.txt must reach the peer.
        assertTrue(heard(heard, "考勤管理办法.txt").contains("filetrans"));

        // records from the menu: one page, and a search finds the text
        chatMenu(chat, 0);
        // One page holds all four of this chat's messages: the typed text, the reply and the two
        // files.
        com.quaralia.mobileim.actys.IMChatRecordActivity records = StandIns.next(chat, com.quaralia.mobileim.actys.IMChatRecordActivity.class);
        assertEquals("1/1", ((android.widget.TextView) records.findViewById(com.quaralia.frame.R.id.tv_pagenum)).getText().toString());
        android.widget.ListView page = (android.widget.ListView) records.findViewById(com.quaralia.frame.R.id.lv);
        assertEquals(4, page.getAdapter().getCount());
        ((android.widget.EditText) records.findViewById(com.quaralia.frame.R.id.searchEdit)).setText("开会");
        // The search for 开会 leaves one hit, the typed text.
        StandIns.idleUntil(() -> page.getAdapter().getCount() == 1);
        // the hit opens its page, whose rows are messages, not hits
        page.performItemClick(null, 0, 0);
        assertEquals(4, page.getAdapter().getCount());
        page.performItemClick(null, 1, 1);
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
        // Segment 2 switches the contacts tab to groups, shown in the same list view.
        contacts.segAction(2);
        android.widget.ListView groups = (android.widget.ListView) contacts.findViewById(com.quaralia.frame.R.id.lv);
        // pulled down, the tab syncs from the server: 李四 is in 办公室 and the room 项目讨论组, not in 财务组
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(
                contacts.findViewById(com.quaralia.frame.R.id.swipeRefreshLayout), "mListener")).onRefresh();
        // Two rows: the office group and the discussion room; row 0's title is 办公室.
        StandIns.idleUntil(() -> groups.getAdapter().getCount() == 2);
        assertEquals("办公室", ((android.widget.TextView) groups.getAdapter().getView(0, null, groups)
                .findViewById(com.quaralia.frame.R.id.tv_title)).getText().toString());
        contacts.onItemClick(groups, null, 0, 0);
        IMChattingActivity chat = StandIns.next(main, IMChattingActivity.class);

        android.widget.EditText input = (android.widget.EditText) chat.findViewById(com.quaralia.frame.R.id.imet_sendmessage);
        input.setText("材料已交");
        chat.findViewById(com.quaralia.frame.R.id.btn_send).performClick();
        // A group message goes on the groupchat key with groupid 501 and sender 1002, and has no
        // receiver.
        org.json.JSONObject sent = new org.json.JSONObject(heard(heard, "材料已交")).getJSONObject("groupchat").getJSONObject("sendmessage");
        assertEquals("501|1002", sent.getString("groupid") + "|" + sent.getString("sender"));
        // 王五 is not connected: the server keeps it for him
        assertTrue(offline("getgroupofflinemessages", "1003").contains("材料已交"));

        // The peer's message to group 501 shows live as the chat's second row.
        send(zhangsan, "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"501\",\"id\":\"g-live\",\"content\":\"收到\",\"sender\":\"1001\",\"sendtime\":\"2030/01/01 09:00:00\"}}}");
        android.widget.ListView messages = (android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv);
        StandIns.idleUntil(() -> messages.getAdapter().getCount() == 2);

        // members from the menu, the manager marked
        chatMenu(chat, 0);
        com.quaralia.mobileim.actys.IMGroupsMemberActivity members = StandIns.next(chat, com.quaralia.mobileim.actys.IMGroupsMemberActivity.class);
        android.widget.ListView lv = (android.widget.ListView) members.findViewById(com.quaralia.frame.R.id.im_lv);
        // Three members; the manager is listed first, marked in its title.
        StandIns.idleUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("张三(管理员)", ((android.widget.TextView) lv.getAdapter().getView(0, null, lv)
                .findViewById(com.quaralia.frame.R.id.tv_title)).getText().toString());
        members.onItemClick(lv, null, 0, 0);
        // A member row starts his card with the member map in the userMap extra.
        assertEquals("张三", ((java.util.HashMap<?, ?>) shadowOf(members).getNextStartedActivity().getSerializableExtra("userMap")).get("DisplayName"));

        // a user asked for by name, which the address carries encoded
        assertTrue(com.quaralia.frame.http.HttpUtil.request(com.im.storage.ApiUrls.buildUserApiUrl("getuser", "王五")).contains("<userid>1003</userid>"));
        // a sync that cannot reach the IM service keeps the groups
        ConfigManager.setConfigValue("MOA_MQTT_URI", "tcp://127.0.0.2:1883");
        // GroupSyncTask runs once with the IM address pointing at a host it cannot reach, and the
        // address is put back right after for the rest of the test.
        StandIns.run(new com.app.im.task.GroupSyncTask());
        ConfigManager.setConfigValue("MOA_MQTT_URI", "tcp://127.0.0.1:1883");
        // Types 1 and 2 together still hold both groups after the failed sync.
        assertEquals(2, ImChatStore.getGroupsByType("1").size() + ImChatStore.getGroupsByType("2").size());

        // the screen turned to a chat with a person: its menu is that chat's
        java.util.HashMap<String, Object> card = new java.util.HashMap<>();
        card.put("UserGuid", "u-0001");
        card.put("DisplayName", "张三");
        com.quaralia.mobileim.action.ChatUtils.openChatWithSender(main, main.getIntent(), card);
        // The new chat intent that main started is delivered to the already open chat through
        // onNewIntent, turning it into a person chat.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(chat, "onNewIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(main).getNextStartedActivity()));
        chat.onNBRight();
        // The popup's private labels array: a person chat offers only viewing records and deleting
        // records.
        String[] menu = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(chat, "popupWindow"), "labels");
        assertEquals("查看记录|删除记录", String.join("|", menu));
        zhangsan.disconnect();
        logout(main);
    }

    @Test
    public void conversationListMarksReadIgnoresUnreadOpensRemovesAndClears() throws Exception {
        StandIns.broker();
        MqttClient zhangsan = peer("zhangsan/1001/test", new java.util.concurrent.CopyOnWriteArrayList<>());
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"m-1\",\"content\":\"在吗\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2026/12/17 08:00:00\"}}}");
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"m-2\",\"content\":\"回个电话\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2026/12/17 08:01:00\"}}}");
        send(zhangsan, "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"501\",\"id\":\"g-1\",\"content\":\"通知\",\"sender\":\"1001\",\"sendtime\":\"2026/12/17 08:02:00\"}}}");
        // Two person messages and one group message wait on the server; the group query is awaited
        // because that message was sent last.
        StandIns.idleUntil(() -> offline("getgroupofflinemessages", "1002").contains("g-1"));
        zhangsan.disconnect();
        SQ_MainActivity main = connected(AppUtil.getApplicationContext().getPackageName());
        com.quaralia.mobileim.frgs.IMChatFragment chats = (com.quaralia.mobileim.frgs.IMChatFragment)
                com.quaralia.suqian.fragments.FrmMainTabbarFragment.tabs[0].fragment;
        com.swipemenulistview.SwipeMenuListView lv = (com.swipemenulistview.SwipeMenuListView) chats.findViewById(com.quaralia.frame.R.id.im_lv);
        StandIns.idleUntil(() -> lv.getAdapter().getCount() == 2);
        // Two conversations holding three unread messages.
        assertEquals(3, ImChatStore.countUnreadMessages());
        // The row order is not fixed, so person is the row whose chattype is 0 and 1 - person is
        // the group's row; if row 0 is the group, person is 1 and the group row is 0.
        int person = "0".equals(((com.quaralia.mobileim.model.IMChatMsgModel) lv.getAdapter().getItem(0)).chattype) ? 0 : 1;

        // the swipe menu's first item marks the person chat read
        com.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener swipeMenu = org.robolectric.util.ReflectionHelpers.getField(lv, "menuItemClickListener");
        swipeMenu.onMenuItemClick(person, null, 0);
        assertEquals(0, ImChatStore.getUnreadCount("1001", "0"));
        // The person chat's two unread messages are cleared, so 3 - 2 = 1 unread remains: the
        // group's.
        assertEquals(1, ImChatStore.countUnreadMessages());
        // ignore unread, from the menu
        chats.onNBRight();
        com.quaralia.frame.core.controls.ListPopup menu = org.robolectric.util.ReflectionHelpers.getField(chats, "sideMenu");
        // Menu row 1 ignores all remaining unread messages.
        menu.onItemClick(null, null, 1, 1);
        assertEquals(0, ImChatStore.countUnreadMessages());
        // a row opens its chat
        chats.onItemClick(lv, null, person, person);
        Intent chat = shadowOf(main).getNextStartedActivity();
        // The opened chat's extras give sequence id 1001, type 0 and the sender's name.
        assertEquals("1001|0|张三", chat.getStringExtra("fromSequenceId") + "|" + chat.getStringExtra("type") + "|" + chat.getStringExtra("fromName"));
        // its second item removes the group's conversation, not its records
        swipeMenu.onMenuItemClick(1 - person, null, 1);
        assertEquals(1, lv.getAdapter().getCount());
        // The group's conversation has left the list, but its message is still stored.
        assertEquals("通知", ImChatStore.getMessageInfo("g-1").get("Content"));
        // clearing the list keeps the records
        menu.onItemClick(null, null, 0, 0);
        // The confirm dialog must be accepted before the list is cleared.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> lv.getAdapter().getCount() == 0);
        assertEquals("回个电话", ImChatStore.getMessageInfo("m-2").get("Content"));
        logout(main);
    }

    @Test
    public void anUnsentMessageIsResentAndTheLongPressMenuCopiesForwardsAndDeletes() throws Exception {
        StandIns.broker();
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        MqttClient zhangsan = peer("zhangsan/1001/test", heard);
        // the chat opens before the MQTT service has connected: the text is kept unsent, marked
        SQ_MainActivity main = StandIns.mainScreen();
        // The chat opens while no MQTT service has been started, so the send below cannot go out.
        IMChattingActivity chat = chatWithZhangsan(main);
        android.widget.EditText input = (android.widget.EditText) chat.findViewById(com.quaralia.frame.R.id.imet_sendmessage);
        input.setText("明天见");
        chat.findViewById(com.quaralia.frame.R.id.btn_send).performClick();
        com.quaralia.mobileim.model.IMChatMsgModel sent = (com.quaralia.mobileim.model.IMChatMsgModel)
                ((android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv)).getAdapter().getItem(0);
        // The model in the adapter is changed in place; issend 0 marks it unsent, and the row
        // shows the status mark.
        StandIns.idleUntil(() -> "0".equals(sent.issend));
        assertEquals(android.view.View.VISIBLE, row(chat, 0).findViewById(com.quaralia.frame.R.id.msg_status).getVisibility());
        assertEquals("0", ImChatStore.getMessageInfo(sent.msgid).get("IsSend"));

        // once connected, a tap on the mark sends it again
        Intent start = shadowOf((Application) AppUtil.getApplicationContext()).getNextStartedService();
        // The service starts only now, from the intent the main screen queued.
        Robolectric.buildService(FrmMqttService.class, start).create().startCommand(0, 1);
        StandIns.idleUntil(FrmMqttService::isConnected);
        // Tapping the mark resends the message under the same msgid, which the peer hears with its
        // text.
        row(chat, 0).findViewById(com.quaralia.frame.R.id.msg_status).performClick();
        assertTrue(heard(heard, sent.msgid).contains("明天见"));
        StandIns.idleUntil(() -> "1".equals(ImChatStore.getMessageInfo(sent.msgid).get("IsSend")));

        // a paste with nothing copied adds nothing
        input.setText("");
        input.onTextContextMenuItem(android.R.id.paste);
        assertEquals("", input.getText().toString());
        // copy
        messageMenu(chat, 0, com.quaralia.frame.R.id.pop_copy);
        // The copy item puts the text into the primary clip.
        assertEquals("明天见", ((android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        // forward to 王五 through the person picker: sent and kept for him, not shown in this chat
        messageMenu(chat, 0, com.quaralia.frame.R.id.pop_forward);
        com.quaralia.mobileoa.actys.MOAChoosePersonActivity picker = StandIns.next(chat, com.quaralia.mobileoa.actys.MOAChoosePersonActivity.class);
        android.widget.ListView people = (android.widget.ListView) picker.findViewById(com.quaralia.frame.R.id.moa_chooseperson_listview);
        // Three taps on row 0 walk the picker down to the person; the last opens a confirm dialog
        // titled with the target's name.
        people.performItemClick(null, 0, 0);
        people.performItemClick(null, 0, 0);
        people.performItemClick(null, 0, 0);
        android.app.AlertDialog sure = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("发送到: 王五", shadowOf(sure).getTitle().toString());
        // On this dialog the negative button is the one that sends.
        sure.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The forward is found by its receiver field, 1003, which the original message does not
        // have.
        org.json.JSONObject forwarded = new org.json.JSONObject(heard(heard, "\"receiver\":\"1003\"")).getJSONObject("chat").getJSONObject("sendmessage");
        assertEquals("明天见|1002", forwarded.getString("content") + "|" + forwarded.getString("sender"));
        // User 1003 is not connected, so the server keeps the forward for him.
        StandIns.idleUntil(() -> offline("getofflinemessages", "1003").contains("明天见"));
        // delete: gone from the chat and from the records
        messageMenu(chat, 0, com.quaralia.frame.R.id.pop_delete);
        // The delete item empties the chat's list and removes the stored record, so getMessageInfo
        // returns an empty map.
        assertEquals(0, ((android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv)).getAdapter().getCount());
        assertTrue(ImChatStore.getMessageInfo(sent.msgid).isEmpty());
        zhangsan.disconnect();
        logout(main);
    }

    /** A file as another user's client uploads it to the chat's upload address. */
    private static void upload(String sid, String uid, java.io.File file) throws Exception {
        // Posts file as multipart to the upload endpoint, with sid as the message id. With a uid
        // the form has uptype 1, as for a file; without one it has uptype 0, as for a picture. The
        // server must answer 0.
        java.util.Map<String, String> form = new java.util.HashMap<>();
        form.put("sid", sid);
        form.put("uptype", uid == null ? "0" : "1");
        if (uid != null) {
            form.put("uid", uid);
        }
        assertEquals("0", com.quaralia.mobileim.action.ChatUtils.postMultipart("http://127.0.0.1:5880/upload/user/", form, file));
    }

    /** A chat file's text as the IM service serves it. */
    private static String fetch(String path) {
        return com.quaralia.frame.http.HttpUtil.request("http://127.0.0.1:5880" + path);
    }

    private static java.io.File file(String name, String text) throws Exception {
        // Writes text as UTF-8 into the cache directory under name, replacing any earlier file of
        // that name.
        java.io.File f = new java.io.File(AppUtil.getApplicationContext().getCacheDir(), name);
        java.nio.file.Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void aPhotoGoesOutAfterItsUploadAndReceivedPicturesAndFilesDownloadAndOpen() throws Exception {
        StandIns.broker();
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        MqttClient zhangsan = peer("zhangsan/1001/test", heard);
        SQ_MainActivity main = connected(AppUtil.getApplicationContext().getPackageName());
        IMChattingActivity chat = chatWithZhangsan(main);
        // a picture from the gallery: announced, uploaded, then its upload told to zhangsan
        java.io.File photo = file("会场.png", "会场照片");
        chat.findViewById(com.quaralia.frame.R.id.btn_more).performClick();
        StandIns.idleUntil(() -> chat.findViewById(com.quaralia.frame.R.id.ll_btn_container).getVisibility() == android.view.View.VISIBLE);
        chat.findViewById(com.quaralia.frame.R.id.btn_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The gallery pick is answered with a file URI to the photo written above.
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        org.json.JSONObject told = new org.json.JSONObject(heard(heard, "uploadsuperobject")).getJSONObject("chat").getJSONObject("uploadsuperobject");
        String code = told.getString("superobjectcode");
        String name = com.quaralia.mobileim.action.ChatUtils.getMessageContent(code);
        // The picture is renamed to its base name, a hyphen and 32 hex digits before the
        // extension, for example 会场-<32 hex digits>.png.
        assertTrue(name, name.matches("会场-[0-9a-f]{32}\\.png"));
        // The uploaded bytes are served under the photos path by that URL-encoded name.
        assertEquals("会场照片", fetch("/photos/user/" + java.net.URLEncoder.encode(name, "UTF-8")));

        // zhangsan uploads a picture, then sends it and tells its upload
        upload("p1", null, file("照片.png", "他的照片"));
        // The picture was uploaded without a uid, so with uptype 0; the chat message and the
        // upload notice share the id p1.
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"p1\",\"content\":\"[Msg_Image]照片-p1.png[/Msg_Image]\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2030/01/01 09:00:00\"}}}");
        send(zhangsan, "{\"chat\":{\"uploadsuperobject\":{\"id\":\"p1\",\"superobjectcode\":\"[Msg_Image]照片-p1.png[/Msg_Image]\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2030/01/01 09:00:00\"}}}");
        java.io.File got = new java.io.File(com.quaralia.mobileim.action.ChatUtils.getImageCachePath(), "照片-p1.png");
        // FileState reaches 3 once the picture is in the image cache, and only then is the cached
        // file read.
        StandIns.idleUntil(() -> "3".equals(ImChatStore.getMessageInfo("p1").get("FileState")));
        assertEquals("他的照片", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));
        // the sender's own picture, told back to him too, stays shown from his file
        assertEquals("3", ImChatStore.getMessageInfo(told.getString("id")).get("FileState"));
        // tapped, it opens in the preview beside the sent one
        row(chat, 1).findViewById(com.quaralia.frame.R.id.iv_sendPicture).performClick();
        // The preview is built from the intent the tap started; 2/2 says the tapped picture is the
        // second of the chat's two.
        org.robolectric.android.controller.ActivityController<com.quaralia.mobileoa.utils.FrmGalleryPreviewActivity> preview = Robolectric.buildActivity(
                com.quaralia.mobileoa.utils.FrmGalleryPreviewActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        assertEquals("2/2", ((android.widget.TextView) preview.get().findViewById(com.quaralia.frame.R.id.tv_count)).getText().toString());
        // closed, it lets go of the pictures
        preview.pause().stop().destroy();
        // selectedImages is read from the class, so it outlives the preview; destroying the
        // preview must empty it.
        assertEquals(0, com.photopicker.cache.ImagePickerCache.selectedImages.size());
        // the sender's head opens his contact card
        row(chat, 1).findViewById(com.quaralia.frame.R.id.iv_userhead).performClick();
        // The head on the received row opens the card for guid u-0001.
        assertEquals("u-0001", shadowOf(chat).getNextStartedActivity().getStringExtra("userguid"));

        // a received file waits for a tap, then downloads and opens
        upload("f1", "1001", file("议程.txt", "九点签到"));
        // The file was uploaded with uid 1001, so with uptype 1; filesize 12 is what the row shows
        // as 12B.
        send(zhangsan, "{\"filetrans\":{\"sendfile\":{\"id\":\"f1\",\"filename\":\"[Msg_File]议程.txt[/Msg_File]\",\"filesize\":\"12\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2030/01/01 09:02:00\"}}}");
        StandIns.idleUntil(() -> ((android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv)).getAdapter().getCount() == 3);
        android.widget.TextView state = (android.widget.TextView) row(chat, 2).findViewById(com.quaralia.frame.R.id.tv_file_state);
        // Not downloaded yet; the label begins with a full-width space.
        assertEquals("　未下载", state.getText().toString());
        assertEquals("12B", ((android.widget.TextView) row(chat, 2).findViewById(com.quaralia.frame.R.id.tv_file_size)).getText().toString());
        // The first tap downloads into the image cache path; once the state reads 下载成功, a second
        // tap starts an ACTION_VIEW intent.
        row(chat, 2).findViewById(com.quaralia.frame.R.id.ll_file_container).performClick();
        StandIns.idleUntil(() -> "下载成功".equals(state.getText().toString()));
        assertEquals("九点签到", new String(java.nio.file.Files.readAllBytes(
                new java.io.File(com.quaralia.mobileim.action.ChatUtils.getImageCachePath(), "议程.txt").toPath()), "UTF-8"));
        row(chat, 2).findViewById(com.quaralia.frame.R.id.ll_file_container).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(chat).getNextStartedActivity().getAction());

        // a camera photo goes out the same way
        chat.findViewById(com.quaralia.frame.R.id.btn_takephoto).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The path the camera result is read from comes from the private photoSelector; the test
        // writes bytes there before answering with no data.
        String shot = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(chat, "photoSelector"), "photoPath");
        java.nio.file.Files.write(new java.io.File(shot).toPath(), "现场".getBytes("UTF-8"));
        shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        // The photo's row is adapter item 3, after the two pictures and the file; its msgid picks
        // its own upload notice out of the earlier ones.
        String taken = com.quaralia.mobileim.action.ChatUtils.getMessageContent(new org.json.JSONObject(heard(heard, "uploadsuperobject\":{\"id\":\"" + ((com.quaralia.mobileim.model.IMChatMsgModel)
                ((android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv)).getAdapter().getItem(3)).msgid))
                .getJSONObject("chat").getJSONObject("uploadsuperobject").getString("superobjectcode"));
        // The code's file name is fetched back from the photos path unencoded, and its bytes must
        // match.
        assertEquals("现场", fetch("/photos/user/" + taken));
        zhangsan.disconnect();
        logout(main);
    }

    @Test
    public void aVoiceClipIsRecordedAndSentAndAReceivedOnePlays() throws Exception {
        StandIns.broker();
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        MqttClient zhangsan = peer("zhangsan/1001/test", heard);
        SQ_MainActivity main = connected(AppUtil.getApplicationContext().getPackageName());
        IMChattingActivity chat = chatWithZhangsan(main);
        // held for two seconds, then let go
        chat.findViewById(com.quaralia.frame.R.id.btn_set_mode_voice).performClick();
        // Voice mode shows the press-to-speak button; the long press starts a recording named by
        // the private voiceFileName, into which the test writes bytes.
        android.view.View speak = chat.findViewById(com.quaralia.frame.R.id.btn_press_to_speak);
        speak.performLongClick();
        String clip = org.robolectric.util.ReflectionHelpers.getField(chat, "voiceFileName");
        java.nio.file.Files.write(new java.io.File(com.quaralia.mobileim.action.ChatUtils.getImageCachePath(), clip).toPath(), "录音".getBytes("UTF-8"));
        // 2.1 seconds of wall clock must pass before the raw ACTION_UP ends the hold.
        long held = System.currentTimeMillis() + 2100;
        StandIns.idleUntil(() -> System.currentTimeMillis() > held);
        speak.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        org.json.JSONObject sent = new org.json.JSONObject(heard(heard, "Msg_Record")).getJSONObject("filetrans").getJSONObject("sendfile");
        // the name carries the whole seconds held
        assertTrue(sent.getString("filename"), sent.getString("filename").matches("\\[Msg_Record]" + clip.replace(".amr", "_[2-9]\\.amr") + "\\[/Msg_Record]"));
        // The filename must match the clip's name with _2 to _9 inserted before .amr; for a clip
        // x.amr held 2.1 s this gives x_2.amr. The server serves it under the bare clip name,
        // without the seconds.
        assertEquals("录音", fetch("/files/user/1002/" + sent.getString("id") + "/" + clip));

        // zhangsan's clip of 3 seconds downloads on arrival and plays when tapped
        upload("v1", "1001", file("问候.amr", "他的录音"));
        // The announced name 问候_3.amr carries 3 seconds; the cached file is 问候.amr without the
        // suffix, and the row shows 3".
        send(zhangsan, "{\"filetrans\":{\"sendfile\":{\"id\":\"v1\",\"filename\":\"[Msg_Record]问候_3.amr[/Msg_Record]\",\"filesize\":\"12\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2030/01/01 09:00:00\"}}}");
        StandIns.idleUntil(() -> "3".equals(ImChatStore.getMessageInfo("v1").get("FileState")));
        java.io.File got = new java.io.File(com.quaralia.mobileim.action.ChatUtils.getImageCachePath(), "问候.amr");
        assertEquals("他的录音", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));
        android.view.View received = row(chat, 1);
        assertEquals("3\"", ((android.widget.TextView) received.findViewById(com.quaralia.frame.R.id.tv_length)).getText().toString());
        // The media player shadow needs info for this path before it can play; 3000 is the
        // duration in milliseconds and 0 the preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(got.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        android.widget.ImageView voice = (android.widget.ImageView) received.findViewById(com.quaralia.frame.R.id.iv_voice);
        // While playing, the icon's animation runs and the icon is not clickable; idling the main
        // looper 3.1 s, past the 3 s duration, lets completion make it clickable again.
        voice.performClick();
        assertTrue(((android.graphics.drawable.AnimationDrawable) voice.getDrawable()).isRunning());
        assertTrue(!voice.isClickable());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        assertTrue(voice.isClickable());
        zhangsan.disconnect();
        logout(main);
    }

    @Test
    public void liveMessagesNotifyExceptThoseOfTheOpenChat() throws Exception {
        StandIns.broker();
        MqttClient zhangsan = peer("zhangsan/1001/test", new java.util.concurrent.CopyOnWriteArrayList<>());
        SQ_MainActivity main = connected(AppUtil.getApplicationContext().getPackageName());
        // The chat with sender 1001 stays open while the messages below arrive.
        chatWithZhangsan(main);
        org.robolectric.shadows.ShadowNotificationManager notes = shadowOf((android.app.NotificationManager)
                main.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // the open chat's message is shown there, not notified
        send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"m-open\",\"content\":\"在看吗\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2030/01/01 09:00:00\"}}}");
        StandIns.idleUntil(() -> !ImChatStore.getMessageInfo("m-open").isEmpty());
        // a second later, a group message is notified under the group's name
        long later = System.currentTimeMillis() + 1100;
        StandIns.idleUntil(() -> System.currentTimeMillis() > later);
        // No notification has come from the open chat's message.
        assertEquals(0, notes.getAllNotifications().size());
        send(zhangsan, "{\"groupchat\":{\"sendmessage\":{\"groupid\":\"501\",\"id\":\"g-note\",\"content\":\"九点开会\",\"sender\":\"1001\",\"sendtime\":\"2030/01/01 09:01:00\"}}}");
        StandIns.idleUntil(() -> notes.getAllNotifications().size() == 1);
        // The group message is read from notification id 502: the title is the group's name and
        // the text is sender, full-width colon, content.
        android.os.Bundle note = notes.getNotification(502).extras;
        assertEquals("办公室|张三：九点开会", note.getString(android.app.Notification.EXTRA_TITLE) + "|" + note.getCharSequence(android.app.Notification.EXTRA_TEXT));
        zhangsan.disconnect();
        logout(main);
    }

    @Test
    public void offlineMessagesAreReportedInBatchesOfFiftyAndPagedInTheChatAndTheRecords() throws Exception {
        StandIns.broker();
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        MqttClient zhangsan = peer("zhangsan/1001/test", heard);
        // The peer stops hearing the client topic while it sends, so its list stays free of the 70
        // messages.
        zhangsan.unsubscribe("EpointMsgClientTopic");
        // Seventy messages, b0 to b69, all to user 1002 while he is offline.
        for (int i = 0; i < 70; i++) {
            send(zhangsan, "{\"chat\":{\"sendmessage\":{\"id\":\"b" + i + "\",\"content\":\"第" + i + "条\",\"sender\":\"1001\",\"receiver\":\"1002\",\"sendtime\":\"2026/12/17 08:00:00\"}}}");
        }
        // b69 is sent last, so finding it means the server holds all 70.
        StandIns.idleUntil(() -> offline("getofflinemessages", "1002").contains("<id>b69</id>"));
        // what 李四's client reports to the server
        zhangsan.subscribe("EpointMsgServerTopic", 1);
        SQ_MainActivity main = connected(AppUtil.getApplicationContext().getPackageName());
        // After the app connects and syncs, the server's offline list holds no <id> at all.
        StandIns.idleUntil(() -> !offline("getofflinemessages", "1002").contains("<id>"));
        java.util.List<Integer> batches = new java.util.ArrayList<>();
        // (the client publishes retained: a subscriber also gets the last report of before)
        java.util.function.Predicate<String> report = h -> h.contains("reportmessage") && h.contains("\"id\":\"b");
        // Exactly two reports naming b ids are expected. Each report's ids are joined by |, so the
        // number of split parts is the batch size: 70 messages give 50 and then 20.
        StandIns.idleUntil(() -> heard.stream().filter(report).count() == 2);
        for (String h : heard) {
            if (report.test(h)) {
                batches.add(new org.json.JSONObject(h).getJSONObject("chat").getJSONObject("reportmessage").getString("id").split("\\|").length);
            }
        }
        assertEquals("[50, 20]", batches.toString());
        // All 70 synced messages are unread.
        assertEquals(70, ImChatStore.countUnreadMessages());

        // the chat shows the newest 20, and 20 more each time it is pulled down
        IMChattingActivity chat = chatWithZhangsan(main);
        android.widget.ListView shown = (android.widget.ListView) chat.findViewById(com.quaralia.frame.R.id.lv);
        StandIns.idleUntil(() -> shown.getAdapter().getCount() == 20);
        // The newest 20 of 70 are b50 to b69, so the first shown is 第50条; a pull-down adds 20
        // older ones, starting at 第30条.
        assertEquals("第50条", first(shown));
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(
                chat.findViewById(com.quaralia.frame.R.id.swipeRefreshLayout), "mListener")).onRefresh();
        StandIns.idleUntil(() -> shown.getAdapter().getCount() == 40);
        assertEquals("第30条", first(shown));
        // the records show them 30 to a page, the newest page first
        chatMenu(chat, 0);
        com.quaralia.mobileim.actys.IMChatRecordActivity records = StandIns.next(chat, com.quaralia.mobileim.actys.IMChatRecordActivity.class);
        android.widget.TextView pageNum = (android.widget.TextView) records.findViewById(com.quaralia.frame.R.id.tv_pagenum);
        android.widget.ListView page = (android.widget.ListView) records.findViewById(com.quaralia.frame.R.id.lv);
        // Thirty records a page over 70 gives pages 0–29, 30–59 and 60–69, so page 3 of 3 opens
        // first with 10 rows starting at 第60条.
        assertEquals("3/3|10|第60条", pageNum.getText() + "|" + page.getAdapter().getCount() + "|" + first(page));
        records.findViewById(com.quaralia.frame.R.id.ib_leftArrows).performClick();
        assertEquals("2/3|30|第30条", pageNum.getText() + "|" + page.getAdapter().getCount() + "|" + first(page));
        ((android.widget.EditText) records.findViewById(com.quaralia.frame.R.id.et_pagenum)).setText("1");
        records.findViewById(com.quaralia.frame.R.id.btn_gotopage).performClick();
        // Going to page 1 by number shows 第0条 first, with 30 rows.
        assertEquals("1/3|30|第0条", pageNum.getText() + "|" + page.getAdapter().getCount() + "|" + first(page));
        // On the first page the left arrow is disabled; the right arrow goes back to page 2.
        assertTrue(!records.findViewById(com.quaralia.frame.R.id.ib_leftArrows).isEnabled());
        records.findViewById(com.quaralia.frame.R.id.ib_rightArrows).performClick();
        assertEquals("2/3|30|第30条", pageNum.getText() + "|" + page.getAdapter().getCount() + "|" + first(page));
        zhangsan.disconnect();
        logout(main);
    }

    @Test
    public void theGroupsScreenSyncsOpensAChatAndDropsGroupsTheServerDissolvesOrLeaves() throws Exception {
        StandIns.broker();
        MqttClient server = peer("zhangsan/1001/test", new java.util.concurrent.CopyOnWriteArrayList<>());
        SQ_MainActivity main = connected(AppUtil.getApplicationContext().getPackageName());
        // The groups screen is opened from the home grid by its module name.
        HomeTest.tap(HomeTest.home(main), "群组");
        com.quaralia.mobileim.actys.IMGroupsActivity groups = StandIns.next(main, com.quaralia.mobileim.actys.IMGroupsActivity.class);
        android.widget.ListView groupList = (android.widget.ListView) groups.findViewById(com.quaralia.frame.R.id.im_group_lv);
        android.widget.ListView roomList = (android.widget.ListView) groups.findViewById(com.quaralia.frame.R.id.im_room_lv);
        // the refresh button syncs: 办公室 among the groups, 项目讨论组 among the discussion groups
        groups.onNBRight();
        // After the refresh sync, each of the two lists holds one row.
        StandIns.idleUntil(() -> groupList.getAdapter().getCount() == 1 && roomList.getAdapter().getCount() == 1);
        groups.segAction(1);
        assertEquals(android.view.View.VISIBLE, roomList.getVisibility());
        groups.onItemClick(roomList, null, 0, 0);
        IMChattingActivity chat = StandIns.next(groups, IMChattingActivity.class);
        // Segment 1 shows the room list; the room's chat is opened with type 2 and the room's
        // name.
        assertEquals("项目讨论组|2", chat.getIntent().getStringExtra("fromName") + "|" + chat.getIntent().getStringExtra("type"));

        // the server dissolves the room: its chat closes and the main screen tells it
        send(server, "{\"rooms\":{\"removeroom\":{\"roomid\":\"801\"}}}");
        // The removeroom message for room 801 must finish the open chat; the main screen's toast
        // names the dissolved group.
        StandIns.idleUntil(chat::isFinishing);
        assertEquals("群组项目讨论组已被解散", StandIns.lastToast());
        // its stale row only says so and leaves the list
        groups.onItemClick(roomList, null, 0, 0);
        assertEquals("该群组已被解散!", StandIns.lastToast());
        // The stale row only shows 该群组已被解散! and is then dropped, leaving the room list empty.
        assertEquals(0, roomList.getAdapter().getCount());
        // removed from 办公室, the user is told and the group goes
        send(server, "{\"groups\":{\"removegroupmember\":{\"groupid\":\"501\",\"memberid\":\"1002\"}}}");
        StandIns.idleUntil(() -> "您已被移出群组办公室".equals(StandIns.lastToast()));
        // Once the user is removed from group 501, it is no longer stored as a type 1 group.
        assertTrue(!ImChatStore.isGroupExists("501", "1"));
        server.disconnect();
        logout(main);
    }
}
