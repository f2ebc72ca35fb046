package com.quaralia.suqian.fragments;

import android.app.Fragment;

import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileoa.frgs.FrmMessage2AlertsFragment;
import com.quaralia.mobileoa.frgs.FrmMessageAlertsFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * The main screen's "消息" tab: the chat conversations, or without the app's chat the system
 * alerts, as a page or (setting MessageAlertStyle "list") as a list.
 */
public class SQ_MessageFragment extends IMChatFragment {

    public static Fragment create() {
        if (MOABaseInfo.needWXX() == 0) {
            return new SQ_MessageFragment();
        }
        return "list".equals(MOABaseInfo.getSetting("MessageAlertStyle"))
                ? new FrmMessage2AlertsFragment() : new FrmMessageAlertsFragment();
    }
}
