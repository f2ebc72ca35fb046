/*
 * Shows the push-notification settings screen, and reads the stored settings into one model when
 * the screen is created. Four switches are set from that model, and the nested items in subSetItem
 * are hidden when notify is off. After that, each switch writes its own boolean back under its own
 * key string as soon as it is toggled. The notify switch also shows or hides subSetItem while the
 * screen is open. The rl_wxx row and its two divider lines are hidden when
 * MOABaseInfo.isWxxEnable() returns 0.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOASettingAction;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 推送消息设置界面
 */
public class MOASettingMessagePushActivity extends MOABaseActivity {

    @InjectView(R.id.switchSound)
    Switch switchSound;
    @InjectView(R.id.switchViba)
    Switch switchVibrate;
    @InjectView(R.id.switchNotify)
    Switch switchNotify;
    @InjectView(R.id.switchMicroBackReceive)
    Switch switchMicroBackReceive;
    @InjectView(R.id.subSetItem)
    LinearLayout subSetItem;

    MOASetMessagePushModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_set_messagepush);
        getNbBar().setNBTitle("推送设置");
        // The model is read only here; later saves through saveMessagePushSetting do not update
        // this object.
        model = MOASettingAction.getMessagePushSetting();
        // Every setChecked call in this method runs before the listeners below are attached, so
        // filling the switches from the model saves nothing back.
        switchNotify.setChecked(model.isNotifyEnable());
        // 通知栏提醒为否， 屏蔽二级设置项
        if (!model.isNotifyEnable())
            subSetItem.setVisibility(View.GONE);

        switchSound.setChecked(model.isSoundEnable());
        switchVibrate.setChecked(model.isVibrateEnable());
        switchMicroBackReceive.setChecked(model.isMicroBackEnable());

        switchNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This keeps the same rule as start-up: notify off hides the group and notify on
                // shows it again, and the change happens at once.
                subSetItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Each toggle is saved at once with no confirm step, and the key string picks
                // which setting changes.
                MOASettingAction.saveMessagePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY", isChecked);

            }
        });

        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOASettingAction.saveMessagePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_SOUND", isChecked);

            }
        });

        switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOASettingAction.saveMessagePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_VIBA", isChecked);
            }
        });

        switchMicroBackReceive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MOASettingAction.saveMessagePushSetting("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE", isChecked);
            }
        });

        // The check is against the int value 0, and three views are hidden together so no stray
        // divider lines are left behind.
        if (MOABaseInfo.isWxxEnable() == 0) {
            findViewById(R.id.rl_wxx).setVisibility(View.GONE);
            findViewById(R.id.iv_line1).setVisibility(View.GONE);
            findViewById(R.id.iv_line2).setVisibility(View.GONE);
        }
    }

}
