/*
 * Hosts the main screen. onCreate fills the shared FrmMainTabbarFragment.tabs with three tabs
 * (messages, home, mine), sets the layout, locks the drawer and hides the progress bar. It then
 * starts the MQTT service, registers for chat broadcasts, syncs the address book when the local
 * MOA_User table is empty and checks for updates. Broadcasts reach receiveMessageAction, which
 * syncs offline messages, shows group notices and refreshes the chat tab's badge. The UI receiver
 * is registered in onCreate and unregistered in onDestroy, and Back goes through a two-second
 * double-press exit.
 */
package com.quaralia.suqian.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.im.storage.ImChatStore;
import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;
import com.quaralia.frame.common.db.AppDatabaseManager;
import com.quaralia.mobileoa.action.OuSyncManager;
import com.quaralia.frame.app.AppUpdater;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.controls.tabbar.TabItem;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.action.ChatUtils;
import com.quaralia.mobileim.action.MessageActionReceiver;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.suqian.fragments.FrmMainTabbarFragment;
import com.quaralia.suqian.fragments.SQ_MainFragment;
import com.quaralia.suqian.fragments.SQ_MessageFragment;
import com.quaralia.suqian.fragments.SQ_MineFragment;

/**
 * 主界面activity
 */
public class SQ_MainActivity extends MOABaseActivity implements MessageActionReceiver {
    @InjectView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;

    @InjectView(R.id.circleProgressbar)
    CircleProgressbar circleProgressbar;

    @InjectView(R.id.circleProgressbarLayout)
    LinearLayout circleProgressbarLayout;

    /**
     * Static handle that onCreate sets to the most recently created main activity.
     */
    public static Activity mainInstance = null;

    /**
     * Passes chat and connection broadcasts to receiveMessageAction. It must be unregistered with
     * this same instance, which onDestroy does before calling super.
     */
    private UIDataReceiver dataReceiver = new UIDataReceiver(this);

    @Override
    protected void onDestroy() {
        ChatUtils.unregisterUiReceiver(dataReceiver, this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 配置tabbar
        TabItem[] tabs = {
                new TabItem("消息", R.drawable.moa_tab_remind_normal, R.drawable.moa_tab_remind_selected, SQ_MessageFragment.create()),
                new TabItem("首页", R.drawable.moa_tab_app_normal, R.drawable.moa_tab_app_selected, new SQ_MainFragment()),
                new TabItem("我的", R.drawable.moa_tabbar_contacts_normal, R.drawable.moa_tabbar_contacts_selected, new SQ_MineFragment())
        };
        // The static tab list is filled before setLayout, so it is already in place when the
        // layout holding the frgTabbar fragment is set. receiveMessageAction later indexes the
        // same array.
        FrmMainTabbarFragment.tabs = tabs;

        mainInstance = this;

        this.setLayout(R.layout.frm_maincontentlayout);

        this.getNbBar().hide();

        FrmMainTabbarFragment f = (FrmMainTabbarFragment) this.getFragmentManager().findFragmentById(R.id.frgTabbar);

        // Locks the right-hand drawer closed so it cannot be swiped open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);
        circleProgressbar.setVisibility(View.GONE);
        circleProgressbarLayout.setVisibility(View.GONE);
        // 启动mqtt service
        FrmMqttService.start(getContext());
        // 聊天消息和连接状态的广播交给本页面(receiveMessageAction)
        ChatUtils.registerUiReceiver(dataReceiver, this);
        // 首次登录本地通讯录为空时同步通讯录
        if (DatabaseUtils.queryNumEntries(AppDatabaseManager.getInstance().getReadableDatabase(), "MOA_User") == 0) {
            new OuSyncManager(this).startSync();
        }
        // 检查更新
        AppUpdater.checkUpdate(getActivity(), new AppUpdater.OnUpdateCallback() {

            @Override
            public void deal() {

            }
        });
    }

    private long lastBackPressTime = 0;

    /**
     * Two presses within 2000 ms exit the screen. Example: a press at 0 ms shows the hint and
     * stores 0. A press at 1500 ms, or at exactly 2000 ms, finishes. A press at 2500 ms shows the
     * hint again and restarts the window.
     */
    public void exitOnDoubleBackPress() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2 * 1000) {
            ToastUtil.showShort(this, "再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the double-press check, and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOnDoubleBackPress();
        }
        return false;
    }

    @Override
    public void receiveMessageAction(Context context, Intent intent) {
        int wxxIndex = MOABaseInfo.needWXX();
        String mqttstate = intent.getStringExtra("MQTTSTATE");
        // Offline messages are synced only when MQTTSTATE is "02"; a missing extra skips the sync.
        if (mqttstate != null && mqttstate.equals("02")) {
            ChatUtils.syncOfflineMessages(context, mqttstate);
        }
        // 关于群组提示信息
        String notificationFlag = intent.getStringExtra("NOTIFI_REFLAG");
        String group_name = intent.getStringExtra("groupname");

        // NOTIFI_REFLAG "03" shows the group-dissolved toast and "04" the removed-from-group
        // toast, each naming the groupname extra.
        if ("03".equals(notificationFlag)) {
            ToastUtil.showShort(context, "群组" + group_name + "已被解散");
        } else if ("04".equals(notificationFlag)) {
            ToastUtil.showShort(context, "您已被移出群组" + group_name);
        }
        // 处理信息数字提示
        if (wxxIndex >= 0) {// 刷新聊天页面
            IMChatFragment chatFragment = (IMChatFragment) FrmMainTabbarFragment.tabs[wxxIndex].fragment;
            chatFragment.receiveMessageAction(mqttstate);
            FrmMainTabbarFragment.instance.setBadge(wxxIndex, ImChatStore.countUnreadMessages() + "");
        }
    }
}
